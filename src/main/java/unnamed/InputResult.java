package unnamed;

/** The value an input produced, or null with the error that stopped it. */
public final class InputResult {
    public final Object value;
    public final Throwable error;

    public InputResult(Object value, Throwable error) {
        this.value = value;
        this.error = error;
    }
}
