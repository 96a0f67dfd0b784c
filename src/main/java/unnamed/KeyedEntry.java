package unnamed;

/** A value with the numeric key it is ordered by. */
public final class KeyedEntry {
    public final long key;
    public final Object value;

    public KeyedEntry(long key, Object value) {
        this.key = key;
        this.value = value;
    }
}
