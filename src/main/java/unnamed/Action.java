package unnamed;

/**
 * Liveness checks of the live group dispatcher (a decompiled lambda; mode picks the case):
 * 13 the caller's own check while the held content window is still open; 14 a peer's liveness
 * check while the request's content window, if any, is still open.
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
        switch (this.mode) {
            case 13:
                return Boolean.valueOf(((Boolean) this.check.invoke()).booleanValue() && ((Deadline) this.window).isOpen());
            default: {
                Extras extras = (Extras) this.window;
                Deadline window = extras != null ? extras.window : null;
                return Boolean.valueOf(((Boolean) this.check.invoke()).booleanValue() && (window == null || window.isOpen()));
            }
        }
    }
}
