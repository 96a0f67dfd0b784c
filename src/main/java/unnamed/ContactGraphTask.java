package unnamed;

/**
 * Run under the contact graph's lock (mode 0): abandons an unfinished account setup, as
 * DispatchTask6 kind 0 does, and gives the account status after it.
 */
public final class ContactGraphTask implements Task {
    public final int mode;
    public final RecoveryKitStore store;

    public ContactGraphTask(int mode, RecoveryKitStore store) {
        this.mode = mode;
        this.store = store;
    }

    @Override
    public Object invoke() {
        return new DispatchTask6(0, this.store).get();
    }
}
