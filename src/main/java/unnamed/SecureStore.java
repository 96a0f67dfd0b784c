package unnamed;

/** A store read through its latest entry: put replaces the entry, latest reads it (null until the first put). */
public final class SecureStore {
    private volatile Object latest;

    public final Object latest() {
        return this.latest;
    }

    public final void put(Object value) {
        this.latest = value;
    }
}
