package unnamed;

/** A pending input paired with the value it produced; the value is null when it failed. */
public final class InputOutcome {
    public final PendingInput input;
    public final Object value;

    public InputOutcome(PendingInput input, Object value) {
        this.input = input;
        this.value = value;
    }
}
