package unnamed;

/**
 * The commit gate that a recovery store hands to its encrypted store: a write (mode 1) or a
 * removal (mode 2) may commit only while the store is open, its lock check still passes and the
 * caller's own check returns true. Any failing part stops the commit.
 */
public final class DerivationClosure implements Supplier {
    public final RecoveryStore store;
    public final Supplier check;
    public final int mode;

    public DerivationClosure(RecoveryStore store, Supplier check, int mode) {
        this.store = store;
        this.check = check;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        // Both modes guard the same store; the mode only records which operation asked.
        return this.store.open
                && ((Boolean) this.store.lockCheck.call()).booleanValue()
                && ((Boolean) this.check.invoke()).booleanValue();
    }
}
