package unnamed;

import java.util.Set;

/**
 * One operation on the recovery kit store, run under runExclusive, picked by mode: 0 gives the
 * status counting the given entries as contacts, 2 looks a contact up by name, 3 imports an
 * encoded account record and makes it the current one.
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
        switch (mode) {
            case 0:
                return store.buildStatus(((Set) argument).size());
            case 2: {
                String name = (String) argument;
                return new LookupResult(name, store.findContact(name));
            }
            case 3: {
                // The record is decoded (format and digest checked) before anything is written.
                AccountRecord next = RecoveryKitStore.decode((byte[]) argument);
                store.commitState(next, null);
                return store.getStatus(null);
            }
            default:
                throw new IllegalStateException("No store operation for mode " + mode);
        }
    }
}
