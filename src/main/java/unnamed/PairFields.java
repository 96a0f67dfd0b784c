package unnamed;

/**
 * A pair: S is the first value, T the second.
 */
public final class PairFields extends Pair {
    public final Object S;
    public final Object T;

    public PairFields(Object first, Object second) {
        super(first, second);
        this.S = first;
        this.T = second;
    }

    /** The pair [value] holds, read as a PairFields whether it was built as one or as a Pair. */
    public static PairFields of(Object value) {
        if (value instanceof PairFields) {
            return (PairFields) value;
        }
        Pair pair = (Pair) value;
        return new PairFields(pair.first, pair.second);
    }
}
