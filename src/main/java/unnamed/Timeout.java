package unnamed;

/**
 * Timed steps of a notify relay session, picked by mode. Modes 0, 1, 2, 4 and 6 run the
 * session's key refresh (at the window, once activated, after the limiter's delay, on the next
 * poll, and on the rotation timer); mode 5 tells a running key derivation whether the session
 * still wants its result.
 */
public final class Timeout implements Task {
    public final RelaySession session;
    public final int mode;

    public Timeout(RelaySession session, int mode) {
        this.session = session;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:
                this.session.refresh();
                return Unit.INSTANCE;
            case 5:
                return Boolean.valueOf(this.session.isReady() && this.session.active);
            default:
                throw new IllegalStateException("No timed step for mode " + this.mode);
        }
    }
}
