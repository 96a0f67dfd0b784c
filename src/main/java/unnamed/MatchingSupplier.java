package unnamed;

/**
 * Every kind runs the same test. The result is true only while the session's current handle is
 * this exact target object, compared by identity rather than equals.
 */
public final class MatchingSupplier implements Task {
    public final int kind;
    public final AppSession owner;
    public final LiveTableHandle target;

    @Override
    public final Object invoke() {
        int n2 = this.kind;
        boolean result = false;
        LiveTableHandle liveTableHandle = this.target;
        AppSession appSession = this.owner;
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
    }
}
