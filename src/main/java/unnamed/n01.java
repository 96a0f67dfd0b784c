package unnamed;

import java.io.Serializable;

/**
 * A pair under its short name: S is the first value, T the second.
 */
public final class n01 implements Serializable {
    public final Object S;
    public final Object T;

    public n01(Object first, Object second) {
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

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof n01)) {
            return false;
        }
        n01 pair = (n01) other;
        return Objects2.areEqual(this.S, pair.S) && Objects2.areEqual(this.T, pair.T);
    }

    @Override
    public int hashCode() {
        return (this.S == null ? 0 : this.S.hashCode()) * 31 + (this.T == null ? 0 : this.T.hashCode());
    }

    @Override
    public String toString() {
        return "(" + this.S + ", " + this.T + ")";
    }
}
