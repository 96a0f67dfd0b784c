package unnamed;

/**
 * A meeting connection's step run on one of its executors, picked by mode. Mode 3 is the
 * reconnect timer: it reads the meeting's mailbox, then reloads the meeting through the regular
 * connect path. Mode 0 follows a
 * change of the trusted devices: the current service is dropped if it is no longer allowed.
 */
public final class ConnectionTask implements Runnable {
    public final PersonaConnection connection;
    public final int mode;

    public ConnectionTask(PersonaConnection connection, int mode) {
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.connection.reconcileService();
                return;
            case 3:
                this.connection.pollMeeting();
                this.connection.refreshLocal();
                return;
            default:
                throw new IllegalStateException("No connection step for mode " + this.mode);
        }
    }
}
