package unnamed;

/**
 * A lease action: the flow opened under this ticket was granted and may be dispatched.
 */
public final class GrantEvent implements LifecycleEvent {
    public final Key5 key;

    public GrantEvent(Key5 key) {
        key.getClass();
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GrantEvent && this.key.equals(((GrantEvent) other).key);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return "GrantEvent(key=" + this.key + ")";
    }
}
