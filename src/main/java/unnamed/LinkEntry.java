package unnamed;

/**
 * A table a restored account was linked to: the table's id and the relay it resolves to, or null
 * when the table names no relay this device serves.
 */
public final class LinkEntry {
    public final String tableId;
    public final String resolvedName;

    public LinkEntry(String tableId, String resolvedName) {
        this.tableId = tableId;
        this.resolvedName = resolvedName;
    }

    @Override
    public final String toString() {
        return "LinkEntry(" + tableId + ")";
    }
}
