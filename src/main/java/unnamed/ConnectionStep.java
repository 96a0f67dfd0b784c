package unnamed;

/**
 * A timed step on a relay connection. Mode 1 is the step of a connection without a secure
 * session: its legacy connection must be open and READY.
 */
public final class ConnectionStep implements Task {
    public final int mode;
    public final RelayConnection connection;

    public ConnectionStep(int mode, RelayConnection connection) {
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 1:
                this.connection.legacyConnection.ensureReady();
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("ConnectionStep mode " + this.mode);
        }
    }
}
