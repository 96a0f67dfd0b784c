package unnamed;

/** The live backend attached to a live table, holding the table's peer sessions. */
public final class LiveTableBackend {
    public final TableOrigin tableOrigin;

    public LiveTableBackend(TableOrigin tableOrigin) {
        this.tableOrigin = tableOrigin;
    }
}
