/*
 * Opens a live backend for one key. The constructor turns the 64-character hex key into 32 bytes
 * and builds a routed connection plus a Dispatcher session over the members' signer keys. It then
 * loads pending withdrawals for that key from the store. close() saves those withdrawals together
 * with the session's reserved ids under the same hex key, then closes the connection and the
 * session. If construction fails, both resources are closed, and the key bytes are wiped however
 * construction ends.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

public final class ControlSocialLiveBackend implements ResourceSource {
    public final UnsavedWithdrawalCache store;

    public final String keyHex;

    public final byte[] keyBytes;

    public final RoutedChannel backendConnection;

    public final Set withdrawals;

    public final Dispatcher session;
    // The table's line channel over the live session.
    public LiveChannel channel;

    public ControlSocialLiveBackend(IdentityKeyPair keys, Controller link, ThrowHelpers helpers, EncryptedStore context, DispatchTask3 scope, Executor executor, RelayTask session, ProviderFn dispatcher, UnsavedWithdrawalCache state, PreviewLoop sender) {
        RosterMessage list = link.roster;
        Iterable publications = link.members;
        // These getClass calls only force a NullPointerException early if executor or state is
        // null.
        executor.getClass();
        state.getClass();
        this.store = state;
        this.keyHex = link.keyHex;
        // The key must be exactly 64 characters, and each pair of hex digits becomes one byte;
        // "ff" gives (byte) 255, which is -1. A character that is not hex makes parseInt throw.
        if (this.keyHex.length() == 64) {
            this.keyBytes = new byte[32];
            int i2 = 0;
            while (i2 < 32) {
                String substring = this.keyHex.substring(i2 * 2, (i2 * 2) + 2);
                UnsignedNat.checkRadix(16);
                this.keyBytes[i2] = (byte) Integer.parseInt(substring, 16);
                i2++;
            }
            // publications is iterated here and again for the dispatcher, so it must be an
            // Iterable that can be walked twice.
            ArrayList arrayList = new ArrayList(CollectionUtil.collectionSizeOrDefault(publications));
            Iterator it = publications.iterator();
            while (it.hasNext()) {
                arrayList.add(((Entry) it.next()).certificate.signerKey.keys);
            }
            this.backendConnection = new RoutedChannel(keys, arrayList, list, this.keyBytes, helpers, scope, executor, new SwitchTask2(session, this, 2), dispatcher, sender);
            // Kept outside the try so the catch block can close the dispatcher if a later step
            // fails; it stays null if the Dispatcher constructor itself throws.
            Dispatcher channel3 = null;
            try {
                try {
                    ArrayList arrayList2 = new ArrayList(CollectionUtil.collectionSizeOrDefault(publications));
                    Iterator it2 = publications.iterator();
                    while (it2.hasNext()) {
                        arrayList2.add(((Entry) it2.next()).certificate.signerKey.keys);
                    }
                    Dispatcher channel32 = new Dispatcher(keys, arrayList2, list, helpers, context, this.keyBytes, this.backendConnection, ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1, new TransportAction(1), 64);
                    channel3 = channel32;
                    Dispatcher.probeClock(channel32);
                    UnsavedWithdrawalCache unsavedWithdrawalCache = this.store;
                    String str = this.keyHex;
                    // These wrap the dispatcher's withdraw(String) and unsavedWithdrawals()
                    // methods, and collectLiveEntries receives them together with the hex key.
                    SwitchingTask switchingTask = new SwitchingTask(1, channel32, Dispatcher.class, "withdraw", "withdraw(Ljava/lang/String;)V", 2);
                    this.withdrawals = unsavedWithdrawalCache.collectLiveEntries(str, switchingTask, new DelegatingSupplier(0, channel32, Dispatcher.class, "unsavedWithdrawals", "unsavedWithdrawals()Ljava/util/Set;", 7));
                    this.session = channel32;
                    this.channel = new LiveChannel(channel32);
                } catch (Exception e) {
                    Object failure;
                    try {
                        try {
                            // The connection is closed in the finally even if closing the
                            // dispatcher throws. Any cleanup error is added as suppressed to the
                            // original exception, which is then rethrown.
                            if (channel3 != null) {
                                channel3.close();
                            }
                        } finally {
                            this.backendConnection.close();
                        }
                        failure = Unit.INSTANCE;
                    } catch (Throwable th2) {
                        failure = new Failure(th2);
                    }
                    Throwable exceptionOrNull = Result.exceptionOrNull(failure);
                    if (exceptionOrNull != null) {
                        e.addSuppressed(exceptionOrNull);
                    }
                    throw e;
                }
            } finally {
                // Runs on success and on failure, so the decoded key bytes are zeroed once the
                // constructor ends.
                ByteArrays.wipe(this.keyBytes);
            }
        } else {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final void close() {
        // Stores the union of the withdrawals loaded at construction and the session's current
        // reserved ids.
        Dispatcher channel = this.session;
        try {
            this.store.storeEntries(this.keyHex, SetOps.union(this.withdrawals, channel.reservedIds()));
        } catch (Throwable th) {
            // Failures to persist are ignored.
        }
        // The connection closes first, and the finally still closes the session if that throws.
        try {
            this.backendConnection.close();
        } finally {
            channel.close();
        }
    }

    @Override
    public final Dispatcher getSource() {
        return this.session;
    }

    @Override
    public final String toString() {
        // The key never appears in the string form.
        return "ControlSocialLiveBackend(REDACTED)";
    }
}
