package unnamed;

/**
 * A pair under its short name: S is the first value, T the second.
 */
public final class n01 extends Pair {
    public final Object S;
    public final Object T;

    public n01(Object first, Object second) {
        super(first, second);
        this.S = first;
        this.T = second;
    }

    /** The pair [value] holds, read as an n01 whether it was built as one or as a Pair. */
    public static n01 of(Object value) {
        if (value instanceof n01) {
            return (n01) value;
        }
        Pair pair = (Pair) value;
        return new n01(pair.first, pair.second);
    }
}
