/*
 * A deferred check that is true only while the owner's current handle is the very same object as
 * the target. It uses reference identity, not equals. The owner is either an application session
 * or a client context, chosen by the constructor used. The session constructor leaves the context
 * null and the context constructor leaves the session null, so invoke branches on whether the
 * session is null. Every kind value gives the same test.
 */
package unnamed;

public final class MatchingSupplier implements Task {
    public final int kind;
    public final AppSession owner;
    public final LiveTableHandle target;
    /** The client context whose current handle is tested, when made for one instead of a session. */
    public final ClientContext context;

    @Override
    public final Object invoke() {
        int n2 = this.kind;
        boolean result = false;
        LiveTableHandle liveTableHandle = this.target;
        AppSession appSession = this.owner;
        if (appSession == null) {
            // Only the context constructor leaves the session null, so this branch serves tasks
            // built for a client context.
            return this.context.currentHandle() == liveTableHandle;
        }
        switch (n2) {
            case 0:
                return appSession.currentHandle() == liveTableHandle ? true : result;
            case 1:
                return appSession.currentHandle() == liveTableHandle ? true : result;
            default:
                return appSession.currentHandle() == liveTableHandle ? true : result;
        }
    }

    public MatchingSupplier(AppSession owner, LiveTableHandle target, int n2) {
        this.kind = n2;
        this.owner = owner;
        this.target = target;
        this.context = null;
    }

    public MatchingSupplier(ClientContext context, LiveTableHandle target, int n2) {
        this.kind = n2;
        this.owner = null;
        this.target = target;
        this.context = context;
    }
}
