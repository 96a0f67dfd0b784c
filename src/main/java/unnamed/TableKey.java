package unnamed;

/**
 * The key a table's stored records are filed under: the proposal digest of the table's
 * controller. Record sweeps match it against the table key they are given.
 */
public final class TableKey {
    public final String key;

    public TableKey(String key) {
        this.key = key;
    }

    @Override
    public final String toString() {
        return "TableKey(" + key + ")";
    }
}
