package unnamed;

/**
 * The outcome of a call run inside a vault, boxed so that a failure travels back as a value: value
 * is either the result or a Failure, and the caller rethrows it.
 */
public final class ResultBox {
    public final Object value;

    public ResultBox(Object value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value instanceof Failure ? "ResultBox(failure)" : "ResultBox(REDACTED)";
    }
}
