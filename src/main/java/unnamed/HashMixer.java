package unnamed;

/** Steps of a generated hashCode: (accumulated + hash of the value) * multiplier. */
public final class HashMixer {
    private HashMixer() {
    }

    public static int mixBoolean(int accumulated, int multiplier, boolean value) {
        return HashUtil.hashBoolean(accumulated, multiplier, value);
    }

    public static int mixInt(int value, int accumulated, int multiplier) {
        return (accumulated + value) * multiplier;
    }
}
