/*
 * Runs one of two operations on a vault's RecoveryKitStore, chosen by mode, and does each one
 * while holding that store's monitor. Mode 0 takes a bounded copy of the input, decrypts a phrase
 * from it and wipes the copy afterwards. Every other mode hands the blob and the passphrase to an
 * exclusive restore action. Both branches lock the same store object, so tasks on one vault never
 * run these sections at the same time.
 */
package unnamed;

import java.util.Arrays;

/**
 * Mode 0 decrypts a phrase and yields a Long. Every other mode runs a restore and yields its
 * result.
 */
public final class CryptoTask implements Task {
    public final SecureVault store;
    public final char[] password;
    public final byte[] data;
    public final int mode;

    public CryptoTask(SecureVault store, char[] password, byte[] data, int mode) {
        this.store = store;
        this.password = password;
        this.data = data;
        this.mode = mode;
    }

    @Override
    public Object execute() {
        switch (this.mode) {
            case 0 -> {
                char[] passphrase = this.password;
                byte[] input = this.data;
                RecoveryKitStore store = this.store.store;
                synchronized (store) {
                    RegexPattern format = RecoveryKitStore.hexDigestPattern;
                    // Checked before any copy of the input is made, so a failed check leaves
                    // nothing to wipe.
                    store.checkFresh(null);
                    byte[] inputCopy = RecoveryKitStore.copyBounded(input);
                    try {
                        // The cast means decryptPhrase must produce a Long for this task; the
                        // finally block still zeroes the copy if the call throws.
                        return (Long) store.decryptPhrase(passphrase, new SwitchTask2(store, inputCopy, 0));
                    } finally {
                        // Копия затирается после использования.
                        Arrays.fill(inputCopy, 0, inputCopy.length, (byte) 0);
                    }
                }
            }
            default -> {
                char[] passphrase = this.password;
                byte[] blob = this.data;
                RecoveryKitStore store = this.store.store;
                synchronized (store) {
                    // The DispatchTask4 is built inside the lock and then run through runExclusive
                    // with a null first argument; its result is returned as it is.
                    DispatchTask4 action = new DispatchTask4(store, blob, passphrase, 0);
                    RegexPattern format = RecoveryKitStore.hexDigestPattern;
                    return store.runExclusive(null, action);
                }
            }
        }
    }
}
