package unnamed;

/**
 * The hash and toString steps of data classes, under another name; see HashUtil.
 */
public final class DataClassSupport {
    private DataClassSupport() {
    }

    public static int hashInt(int value, int accumulated, int multiplier) {
        return HashUtil.hashInts(value, accumulated, multiplier);
    }

    public static int hashLong(int accumulated, int multiplier, long value) {
        return HashUtil.hashLong(accumulated, multiplier, value);
    }

    public static int hashWithLong(int accumulated, int multiplier, long value) {
        return HashUtil.hashLong(accumulated, multiplier, value);
    }

    public static int hashString(int accumulated, int multiplier, String value) {
        return HashUtil.hashString(accumulated, multiplier, value);
    }

    public static int hashWithString(int accumulated, int multiplier, String value) {
        return HashUtil.hashString(accumulated, multiplier, value);
    }

    public static void appendLong(StringBuilder builder, String a, long value, String b) {
        HashUtil.appendLongPart(builder, a, value, b);
    }

    public static void appendPair(StringBuilder builder, String a, String b, String c, String d) {
        HashUtil.appendAllParts(builder, a, b, c, d);
    }
}
