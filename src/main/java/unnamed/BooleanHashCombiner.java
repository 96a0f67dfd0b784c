package unnamed;

/** A hashCode step over a boolean: (accumulated + its hash) * multiplier. */
public final class BooleanHashCombiner {
    private BooleanHashCombiner() {
    }

    public static int combine(int accumulated, int multiplier, boolean value) {
        return HashUtil.hashBoolean(accumulated, multiplier, value);
    }
}
