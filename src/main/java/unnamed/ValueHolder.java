package unnamed;

/**
 * A mutable reference that a lambda shares with its enclosing code.
 */
public final class ValueHolder {
    public Object value;

    public Object get() {
        return this.value;
    }
}
