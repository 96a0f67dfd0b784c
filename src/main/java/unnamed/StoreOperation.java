package unnamed;

/**
 * One operation on the recovery kit store, run under runExclusive: the store operations of
 * MultiTask under the same kinds (0 drops the given replacement entries and gives the status,
 * 2 makes a new account with the given name and gives its words and recovery file, 3 confirms
 * a pending kit), to which it hands on.
 */
public final class StoreOperation implements Task {
    public final RecoveryKitStore store;
    public final Object argument;
    public final int mode;

    public StoreOperation(RecoveryKitStore store, Object argument, int mode) {
        this.store = store;
        this.argument = argument;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return new MultiTask(store, argument, mode).get();
    }
}
