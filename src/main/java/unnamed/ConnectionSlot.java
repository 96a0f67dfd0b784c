package unnamed;

/** Which live table a peer's key is serving, over which connection. */
public final class ConnectionSlot {
    public final LiveTableHandle table;
    public final ConnectionRef connection;

    public ConnectionSlot(LiveTableHandle table, ConnectionRef connection) {
        this.table = table;
        this.connection = connection;
    }
}
