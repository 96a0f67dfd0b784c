package unnamed;

/**
 * Runs once the recovery supervisor has accepted a pairing request: the account record the
 * request was checked against is committed to the kit store again, so its generation moves on.
 */
public final class Callback2 implements KotlinFunction0 {
    public final AccountRecord record;
    public final RecoveryKitStore store;

    public Callback2(AccountRecord record, RecoveryKitStore store) {
        this.record = record;
        this.store = store;
    }

    @Override
    public final Object a() {
        store.commitState(record, null);
        return UnitType.a;
    }
}
