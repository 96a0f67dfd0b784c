package unnamed;

/**
 * The channel a live table's backend runs over, as the binding checks read it: its state is the
 * table proposal the backend was opened for, whose members give each device epoch.
 */
public final class BackendChannel {
    public final Controller table;

    public BackendChannel(Controller table) {
        this.table = table;
    }

    public final Controller state() {
        return this.table;
    }
}
