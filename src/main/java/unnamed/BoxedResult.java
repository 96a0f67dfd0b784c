package unnamed;

/**
 * A Result box: S holds a value or a Failure.
 */
public final class BoxedResult {
    public final Object S;

    public BoxedResult(Object value) {
        this.S = value;
    }

    /** The failure's exception, or null for a value. */
    public static Throwable a(Object value) {
        return Result.exceptionOrNull(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BoxedResult && Objects2.areEqual(this.S, ((BoxedResult) other).S);
    }

    @Override
    public int hashCode() {
        return this.S == null ? 0 : this.S.hashCode();
    }

    @Override
    public String toString() {
        return this.S instanceof Failure ? this.S.toString() : "Success(" + this.S + ")";
    }
}
