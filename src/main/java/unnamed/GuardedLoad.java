package unnamed;

/**
 * The load step of an account-screen operation (kind 5), run on the application's worker with the
 * account store. Once the load has returned, the slot it shares with the operation runner is
 * marked committed, so the runner hands the result on; a load that throws leaves the slot as it
 * was. dispose is the operation's disposer, which releases a result that is not taken.
 */
public final class GuardedLoad implements Transform {
    public final int kind;
    public final Transform load;
    public final RegexPattern slot;
    public final Transform dispose;

    public GuardedLoad(Transform load, RegexPattern slot, Transform dispose, int kind) {
        this.kind = kind;
        this.load = load;
        this.slot = slot;
        this.dispose = dispose;
    }

    @Override
    public final Object invoke(Object store) {
        Object result = this.load.invoke(store);
        this.slot.pattern = Boolean.TRUE;
        return result;
    }
}
