/*
 * Boolean task that is true only when the session is ready and the wrapped condition returns true;
 * both mode values take identical paths.
 */
package unnamed;

public final class SessionReadyCondition implements Task {

    public final int mode;

    public final AppSession session;

    public final Task condition;

    public SessionReadyCondition(AppSession session, Task condition, int mode) {
        this.mode = mode;
        this.session = session;
        this.condition = condition;
    }

    @Override
    public final Object call() {
        int i = this.mode;
        boolean ready = false;
        Task condition = this.condition;
        AppSession session = this.session;
        switch (i) {
            case 0:
                // Short-circuit: the wrapped condition runs only when the session is ready.
                if (session.isReady() && ((Boolean) condition.call()).booleanValue()) {
                    ready = true;
                }
                return Boolean.valueOf(ready);
            default:
                if (session.isReady() && ((Boolean) condition.call()).booleanValue()) {
                    ready = true;
                }
                return Boolean.valueOf(ready);
        }
    }
}
