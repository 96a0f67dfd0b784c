package unnamed;

/** Holds the latest value of a piece of screen state; readers take value as it is now. */
public final class StateHolder {
    public volatile Object value;

    public StateHolder(Object value) {
        this.value = value;
    }
}
