package unnamed;

/**
 * A meeting connection's step run under its timing log, chosen by mode. Mode 4 reads the meeting
 * connections stored for the services, as the reload does; with no service store yet, the list
 * the page already shows is kept.
 */
public final class ConnectionAction implements Task {
    public final PersonaConnection connection;
    public final int mode;

    public ConnectionAction(PersonaConnection connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode != 4) {
            throw new IllegalStateException("No connection action for mode " + this.mode);
        }
        Basis store = connection.serviceStore;
        if (store == null) {
            return connection.state.tables;
        }
        IndexHost host = new IndexHost(connection.app, connection.requireAccount(), connection.eventLog);
        java.util.ArrayList tables;
        try {
            tables = host.collectConnections(store);
        } catch (Throwable e) {
            Objects2.closeWithSuppressed(host, e);
            throw e;
        }
        Objects2.closeWithSuppressed(host, null);
        return tables;
    }
}
