package unnamed;

/**
 * The outcome of an operation that finished with a value; the relays screen's background work
 * hands its result over in one, and anything else it hands over counts as not finished.
 */
public final class Success {
    public final Object value;

    public Success(Object value) {
        this.value = value;
    }
}
