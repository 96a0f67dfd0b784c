package unnamed;

/**
 * The hash steps of data classes, under another name; see HashUtil.
 */
public final class HashCodes {
    private HashCodes() {
    }

    public static int combine(int accumulated, int multiplier, String value) {
        return HashUtil.hashString(accumulated, multiplier, value);
    }

    public static int mix(int accumulated, int multiplier, String value) {
        return HashUtil.hashString(accumulated, multiplier, value);
    }

    public static int mixString(int accumulated, int multiplier, String value) {
        return HashUtil.hashString(accumulated, multiplier, value);
    }

    public static int mix(int accumulated, int multiplier, boolean value) {
        return HashUtil.hashBoolean(accumulated, multiplier, value);
    }

    public static int mixBoolean(int accumulated, int multiplier, boolean value) {
        return HashUtil.hashBoolean(accumulated, multiplier, value);
    }

    public static int mixArray(byte[] value, int accumulated, int multiplier) {
        return HashUtil.hashBytes(value, accumulated, multiplier);
    }

    public static int mixInt(int value, int accumulated, int multiplier) {
        return HashUtil.hashInts(value, accumulated, multiplier);
    }

    public static int mixLong(int accumulated, int multiplier, long value) {
        return HashUtil.hashLong(accumulated, multiplier, value);
    }
}
