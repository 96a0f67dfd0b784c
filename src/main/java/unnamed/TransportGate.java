package unnamed;

/**
 * Serialises changes of the connection a session's transport uses: guarded work runs under the
 * gate's monitor, and a handoff is taken only from the connection the gate currently holds.
 */
public final class TransportGate {
    public ConnectionRef current;

    public final synchronized Object runGuarded(Task task) {
        return task.invoke();
    }

    /** Moves the gate onto to when handoff leaves the current connection (or none is held yet). */
    public final synchronized boolean handOff(ConnectionRef to, Handoff handoff) {
        if (this.current != null && this.current != handoff.from) {
            return false;
        }
        this.current = to;
        return true;
    }
}
