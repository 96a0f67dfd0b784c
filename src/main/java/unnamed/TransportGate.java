package unnamed;

/**
 * Serialises changes of the connection a session's transport runs over: guarded work runs under
 * the gate's monitor, and a connection is admitted only under the lease ticket the gate serves.
 */
public final class TransportGate {
    /** The lease ticket the transport serves, once one was admitted, and its connection. */
    public Key5 lease;
    public ConnectionRef current;

    public final synchronized Object runGuarded(Task task) {
        return task.invoke();
    }

    /** Admits connection when it was opened under the gate's lease (or the gate has none yet). */
    public final synchronized boolean admit(ConnectionRef connection, Key5 lease) {
        if (this.lease != null && !this.lease.equals(lease)) {
            return false;
        }
        this.lease = lease;
        this.current = connection;
        return true;
    }
}
