package unnamed;

/** The handle RelayProtocol2.openSession returns once a SessionState is prepared and completed (lambda mode 27). */
public final class OpenedSession {
    public final int mode;

    public OpenedSession(int mode) {
        this.mode = mode;
    }
}
