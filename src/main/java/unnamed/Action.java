package unnamed;

/**
 * Liveness checks of the live group dispatcher (a decompiled lambda; mode picks the case):
 * 12 a reply may go back while the peer is still live and the reply's own liveness check holds;
 * 13 the caller's own check while the held content window is still open; 14 a peer's liveness
 * check while the request's content window, if any, is still open; 15 the service's validity
 * while the client (window, a Task) is still open.
 */
public final class Action implements Task {
    public final Task check;
    public final Object window;
    public final int mode;

    public Action(Task check, Object window, int mode) {
        this.check = check;
        this.window = window;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        boolean live = ((Boolean) this.check.invoke()).booleanValue();
        switch (this.mode) {
            case 12: {
                Task replyCheck = ((ReplyFrame) this.window).live;
                return Boolean.valueOf(live && (replyCheck == null || ((Boolean) replyCheck.invoke()).booleanValue()));
            }
            case 13:
                return Boolean.valueOf(live && ((LocalDeadlineWindow) this.window).isOpen());
            case 15:
                // A proof-of-work search goes on while the service is valid and the client (window) open.
                return Boolean.valueOf(live && ((Boolean) ((Task) this.window).invoke()).booleanValue());
            case 14: {
                RequestPolicy extras = (RequestPolicy) this.window;
                LocalDeadlineWindow window = extras != null ? extras.payload : null;
                return Boolean.valueOf(live && (window == null || window.isOpen()));
            }
            default:
                throw new IllegalStateException("Action mode " + this.mode);
        }
    }
}
