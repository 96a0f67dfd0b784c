/*
 * A Task that runs one of four operations on the vault's recovery kit store, holding the store's
 * monitor for the whole body. Kind 0 reports the commit state for the binding, and kind 2 runs the
 * commit-state check only for its effect. Kinds 1 and 3 run a StepRunner through runExclusive and
 * return the resulting AccountSnapshot.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.LinkedHashMap;

public final class StorageTask implements Task {
    public final SecureVault vault;
    public final ContactRenewalBinding binding;
    public final int kind;

    public StorageTask(SecureVault vault, ContactRenewalBinding binding, int kind) {
        this.kind = kind;
        this.vault = vault;
        this.binding = binding;
    }

    @Override // unnamed.Task
    public final Object run() {
        switch (this.kind) {
            case 0: {
                ContactRenewalBinding renewalBinding = this.binding;
                RecoveryKitStore store = this.vault.store;
                CommitState commitState;
                synchronized (store) {
                    RegexPattern pattern = RecoveryKitStore.PATTERN;
                    store.ensureLoaded(null);
                    AccountRecord accountRecord = store.state;
                    if (accountRecord != null) {
                        // With no loaded state or no journal map, the answer is ABSENT.
                        LinkedHashMap map = RecoveryKitStore.parseJournalMap(accountRecord);
                        if (map != null) {
                            // The stored binding bytes are compared with MessageDigest.isEqual,
                            // which takes the same time wherever the bytes differ. A mismatch
                            // gives ABSENT. Returning from inside the synchronized block still
                            // releases the store's monitor.
                            if (!MessageDigest.isEqual(PayloadCodec.bytesField(map, "binding"), renewalBinding.encode())) {
                                return CommitState.ABSENT;
                            }
                            return RecoveryKitStore.checkCommitState(store, renewalBinding, null, 6);
                        }
                    }
                    commitState = CommitState.ABSENT;
                }
                return commitState;
            }
            case 1: {
                ContactRenewalBinding renewalBinding = this.binding;
                RecoveryKitStore store = this.vault.store;
                AccountSnapshot accountSnapshot;
                synchronized (store) {
                    StepRunner action = new StepRunner(store, renewalBinding, 0);
                    RegexPattern pattern = RecoveryKitStore.PATTERN;
                    accountSnapshot = (AccountSnapshot) store.runExclusive(null, action);
                }
                return accountSnapshot;
            }
            case 2: {
                ContactRenewalBinding renewalBinding = this.binding;
                RecoveryKitStore store = this.vault.store;
                synchronized (store) {
                    renewalBinding.getClass();
                    RegexPattern pattern = RecoveryKitStore.PATTERN;
                    store.ensureLoaded(null);
                    // The check's result is discarded, and the task returns Unit.INSTANCE.
                    RecoveryKitStore.checkCommitState(store, renewalBinding, null, 4);
                }
                return Unit.INSTANCE;
            }
            default: {
                ContactRenewalBinding renewalBinding = this.binding;
                RecoveryKitStore store = this.vault.store;
                AccountSnapshot accountSnapshot;
                synchronized (store) {
                    renewalBinding.getClass();
                    // Same as kind 1, except that StepRunner gets kind 1 and the binding is
                    // null-checked first.
                    StepRunner action = new StepRunner(store, renewalBinding, 1);
                    RegexPattern pattern = RecoveryKitStore.PATTERN;
                    accountSnapshot = (AccountSnapshot) store.runExclusive(null, action);
                }
                return accountSnapshot;
            }
        }
    }
}
