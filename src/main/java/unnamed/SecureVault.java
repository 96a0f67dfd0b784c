package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** The secure account storage. A storage failure releases every open lease and cursor before the error escapes. */
final public class SecureVault implements AutoCloseable {
    public boolean closed;
    public final RecoveryKitStore store;
    // The account screen reads the same store as identityStore.
    public final RecoveryKitStore identityStore;
    public final DelegatingSupplier journal;
    public final SwitchingTask cipher;
    public final DelegatingSupplier backup;
    public final DelegatingSupplier archive;
    // Context, resolved on first use.
    public final SafeLazy lazyContext;
    public final ArrayList openHandles = new ArrayList();   // live leases, for bulk release
    public final ArrayList openCursors = new ArrayList();   // live cursors, for bulk release
    /**
     * batchCreate raises this by 2 per call, failed or not. For example, 4 becomes 6.
     */
    public final AtomicLong operationCount = new AtomicLong(0L);
    // Set while a kit export or a restore runs, so a second call is refused instead of re-entering.
    public boolean kitInUse;
    public boolean busy;

    public SecureVault(DispatchTask6 contextProvider, RecoveryKitStore store, DelegatingSupplier journal, SwitchingTask cipher, DelegatingSupplier backup, DelegatingSupplier archive) {
        super();
        this.store = this.identityStore = store;
        this.journal = journal;
        this.cipher = cipher;
        this.backup = backup;
        this.archive = archive;
        this.lazyContext = new SafeLazy(contextProvider);
    }

    public static AccountSnapshot openDefaultStoreDefault(SecureVault vault) {
        // A null handler makes wrapCallbacks return null, so the store gets no callbacks.
        return vault.openDefaultStore(null);
    }

    public final Context getContext() {
        return (Context) this.lazyContext.getValue();
    }

    /** Opens the profile store of [profile] and checks it against the profile's pins. */
    public final OpenedStore openPinned(PinnedProfile profile) {
        Context context = this.getContext();
        String alias = profile.alias;
        // The key is loaded first because the store opener needs its keyId.
        ProfileKey key = new ProfileKeyLoader(context, alias).load();
        Context storeContext = this.getContext();
        String keyId = key.keyId;
        String storeName = StoreNames.derive(alias);
        OpenedStore opened = new ProfileStoreOpener(storeContext, keyId, storeName, alias).open();
        ProfilePins pins = profile.pins;
        // Both the key id and the current store id must match the pins; either mismatch fails with
        // PIN_MISMATCH.
        if (pins.keyId.equals(key.keyId) && pins.storeId.equals(opened.handle.current().id)) {
            return opened;
        }
        Failures.raise(ProtocolErrorCode.PIN_MISMATCH);
        return null;
    }

    public final synchronized AccountSnapshot open(String profileSelector, AccountLiveLease g) {
        // runLocked goes through runChecked, so this is rejected with STALE once closed is set.
        return (AccountSnapshot)this.runLocked(new DispatchTask4(this, profileSelector, g, 24));
    }

    /** Applies [notes] while the operation counter is bumped once before and once after. */
    public final synchronized AccountSnapshot batchCreate(List notes) {
        this.operationCount.incrementAndGet();
        try{
            return (AccountSnapshot)this.runChecked(new DbQueryTask(this, notes, 1));
        } finally{
            this.operationCount.incrementAndGet();
        }
    }

    public final synchronized byte[] deriveKey(char[] chars) {
        return (byte[])this.runChecked(new ActionTask(this, chars, 2));
    }

    public final synchronized Long insertRecord(char[] chars, byte[] bytes) {
        return (Long)this.runGuarded(new CryptoTask(this, chars, bytes, 0));
    }

    @Override
    public final synchronized void close() {
        if (this.closed) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        } else {
            // Leases and cursors are closed before the store. If the backup step throws, they are
            // still closed, but store.close() is not reached.
            this.closed = true;
            this.releaseAll();
            this.store.close();
        }
    }

    /** Hands the relay its kit id and epoch, unless the vault is closed. */
    public final void installRelay(byte[] relayKitId, byte[] relayEpoch, RelayTarget target) {
        if (this.closed) {
            throw new AccountOperationException(ProtocolErrorCode.CLOSED);
        }
        target.install(relayKitId, relayEpoch);
    }

    /** The current account, whose keys open the meetings' session stores. */
    public final ExistingAccount currentKey() {
        return getCurrent();
    }

    public final ExistingAccount keyset() {
        return getCurrent();
    }

    public final synchronized ExistingAccount getCurrent() {
        return (ExistingAccount)this.runGuarded(new AccountCallable(this, 2));
    }

    public final synchronized RecoveryGuard getSnapshot() {
        return (RecoveryGuard)this.runGuarded(new AccountCallable(this, 0));
    }

    public final synchronized CommitState findItem(ContactRenewalBinding commitState) {
        return (CommitState)this.runGuarded(new StorageTask(this, commitState, 0));
    }

    public final synchronized List getAll() {
        return (List)this.runGuarded(new AccountCallable(this, 13));
    }

    public final synchronized List listAll(){
        return (List)this.runGuarded(new AccountCallable(this, 5));
    }

    /** Wraps [m] with this vault's callbacks, or returns null when there is no handler. */
    public final Key2 wrapCallbacks(MessageHandler m){
        AccountCallable displayNameValidator = new AccountCallable(this, 9);
        DecryptCallback rotationStateChecker = new DecryptCallback(this, 1);
        // With no handler the result is null itself, not a Key2 wrapping null.
        return m != null ? new Key2(displayNameValidator, rotationStateChecker, m) : null;
    }

    /** wrapCallbacks for a progress listener, which is told of each event; null stays null. */
    public final Key2 wrap(ProgressListener listener) {
        return listener != null ? wrapCallbacks(listener) : null;
    }

    /** Closes every lease and cursor and clears both lists, even if the backup step fails. */
    public final void releaseAll(){
        ArrayList cursors = this.openCursors;
        ArrayList handles = this.openHandles;
        try{
            // Backup runs before anything is closed. Its failure still propagates after the
            // finally block.
            this.backup.invoke();
        } finally{
            // The size is read once. Entries added while closing are not closed, but clear() still
            // drops them.
            int handleCount = handles.size();
            int i = 0;
            while(i < handleCount){
                Object handle = handles.get(i);
                i++;
                ((AccountLiveLease)handle).close();
            }
            // Leases are closed and cleared before any cursor.
            handles.clear();
            int cursorCount = cursors.size();
            int j = 0;
            while(j < cursorCount){
                Object cursor = cursors.get(j);
                j++;
                ((RecoveryGuard)cursor).close();
            }
            cursors.clear();
        }
    }

    /** Closes every lease other than [target], prunes the lease list and releases all cursors. */
    public final void removeSession(final AccountLiveLease target){
        final ArrayList cursors = this.openCursors;
        final ArrayList handles = this.openHandles;
        try{
            this.backup.invoke();
        } finally{
            // Closes go through a separate list, so handles is changed only by removeMatching
            // below.
            ArrayList others = new ArrayList();
            int handleCount = handles.size();
            int i = 0;
            while(i < handleCount){
                Object handle = handles.get(i);
                i++;
                // Compared by identity, so only the exact target object stays open.
                if((AccountLiveLease)handle != target){
                    others.add(handle);
                }
            }
            int otherCount = others.size();
            int j = 0;
            while(j < otherCount){
                Object other = others.get(j);
                j++;
                ((AccountLiveLease)other).close();
            }
            ListUtil.removeMatching(handles, new DispatchingFunction(5, target), false);
            int cursorCount = cursors.size();
            int k = 0;
            while(k < cursorCount){
                Object cursor = cursors.get(k);
                k++;
                ((RecoveryGuard)cursor).close();
            }
            cursors.clear();
        }
    }

    /** Applies a route context and grant sent by the other device, at the store's current generation. */
    public final AccountSnapshot applyRemoteCertificates(byte[] routeBytes, byte[] grantBytes, RecoveryNotificationHint hint){
        return this.createFromBytes(routeBytes, grantBytes, hint, this.store.generation);
    }

    public final AccountSnapshot createFromBytes(byte[] server, byte[] signature, RecoveryNotificationHint relaySet, long channelEpoch){
        AccountSnapshot snapshot;
        // Same lock as the synchronized methods, so calls are serialised with them.
        synchronized(this){
            snapshot = (AccountSnapshot)this.runChecked(new TrustStoreUpdateTask(this, server, signature, relaySet, channelEpoch));
        }
        return snapshot;
    }

    /**
     * Not synchronized itself. Its callers open and findOrCreate already hold the vault lock.
     */
    public final Object runLocked(Task block){
        return this.runChecked(new ActionTask(this, block, 4));
    }

    /** Runs [block] as one vault action, with the checks of [runChecked]. */
    public final Object act(Task block){
        return this.runChecked(block);
    }

    public final synchronized Object runWithDefault(Action2 block14){
        return this.runWith((Reporter)null, block14);
    }

    public final synchronized Object runWith(Reporter current, Action2 block14){
        return this.runGuarded(new DispatchTask4(this, current, block14, 25));
    }

    // ---------------------------------------------------------------------------------
    // Guard and fault handling.

    /** Installs [newKitSecret] in place of [oldKitSecret]; with [expectedCurrent] set, only if the store still matches it. */
    public final void replaceContent(byte[] oldKitSecret, byte[] newKitSecret, KitSnapshot expectedCurrent){
        int length = newKitSecret.length;
        // Accepts lengths 1 to 266240 inclusive. An empty or longer secret fails with CAPACITY.
        if (1 <= length && length < 266241) {
            // The caller's array is left untouched. This copy is zeroed in the outer finally,
            // whatever happens.
            byte[] rawKitSecret = Arrays.copyOf(newKitSecret, newKitSecret.length);
            try {
                AutoCloseable closeableKit;
                // The cipher gets its own copy, zeroed as soon as it returns or throws; the cipher
                // must not read the array later.
                byte[] candidateKit = Arrays.copyOf(rawKitSecret, rawKitSecret.length);
                try {
                    closeableKit = (AutoCloseable) this.cipher.invoke(candidateKit);
                } finally {
                    Arrays.fill(candidateKit, 0, candidateKit.length, (byte) 0);
                }

                RecoveryKitStore kitStore = this.store;
                try {
                    if (expectedCurrent == null) {
                        kitStore.storeKitSecrets(oldKitSecret, rawKitSecret);
                    } else {
                        // The check and the store happen under the kitStore monitor, so nothing
                        // else syncing on kitStore can change it in between. A mismatch fails with
                        // STALE.
                        synchronized (kitStore) {
                            if (!kitStore.exportBackupSummary().equals(expectedCurrent)) {
                                throw new AccountOperationException(ProtocolErrorCode.STALE);
                            }
                            kitStore.storeKitSecrets(oldKitSecret, rawKitSecret);
                        }
                    }

                    // Only a SessionHandle is flushed and committed before the kit is closed.
                    SessionHandle handle = closeableKit instanceof SessionHandle ? (SessionHandle) closeableKit : null;
                    if (handle != null) {
                        handle.flushAndCommit();
                    }
                } catch (Throwable failure) {
                    // The kit is closed with the failure passed along, and the original failure is
                    // rethrown.
                    Objects2.closeWithSuppressed(closeableKit, failure);
                    throw failure;
                }

                Objects2.closeWithSuppressed(closeableKit, null);
            } finally {
                Arrays.fill(rawKitSecret, 0, rawKitSecret.length, (byte) 0);
            }
        } else {
            Failures.raise(ProtocolErrorCode.CAPACITY);
        }
    }

    public final AccountSnapshot findOrCreate(String server, String entropy, AccountLiveLease g){
        AccountSnapshot snapshot;
        synchronized(this){
            snapshot = (AccountSnapshot)this.runLocked(new DispatchedTask(this, server, entropy, g, 13));
        }
        return snapshot;
    }

    /** Runs [block]; a storage-class failure releases every lease and cursor. */
    public final Object runGuarded(Task block33){
        // STORAGE, UNCERTAIN, STALE, PIN_MISMATCH and CLOSED release everything; other
        // AccountOperationException codes propagate untouched. Any other Exception releases
        // everything and becomes STORAGE. Errors pass straight through.
        ProtocolErrorCode storage = ProtocolErrorCode.STORAGE;
        try{
            return block33.invoke();
        } catch(AccountOperationException failure){
            if(ByteArrays.asSet(new ProtocolErrorCode[] {storage, ProtocolErrorCode.UNCERTAIN, ProtocolErrorCode.STALE, ProtocolErrorCode.PIN_MISMATCH, ProtocolErrorCode.CLOSED}).contains(failure.code)){
                this.releaseAll();
            }
            throw failure;
        } catch(Exception failure){
            this.releaseAll();
            Failures.raise(storage);
            return null;
        }
    }

    /** Like [runGuarded], but rejects the call once the vault is closed. */
    public final Object runChecked(Task block){
        ProtocolErrorCode storage = ProtocolErrorCode.STORAGE;
        ProtocolErrorCode stale = ProtocolErrorCode.STALE;
        try{
            // The check sits inside the try, so a closed vault also triggers releaseAll through
            // the STALE branch.
            if(this.closed){
                throw new AccountOperationException(stale);
            }
            return block.invoke();
        } catch(AccountOperationException failure){
            if(ByteArrays.asSet(new ProtocolErrorCode[] {storage, ProtocolErrorCode.UNCERTAIN, stale, ProtocolErrorCode.PIN_MISMATCH, ProtocolErrorCode.CLOSED}).contains(failure.code)){
                this.releaseAll();
            }
            throw failure;
        } catch(Exception failure){
            this.releaseAll();
            Failures.raise(storage);
            return null;
        }
    }

    public final synchronized AccountSnapshot createRecord(String mailboxSeedDerivation, byte[] keyAgreementSeed, byte[] fingerprint, byte[] entropy, Reporter ya, AccountLiveLease g, long stateSeed){
        return (AccountSnapshot)this.runChecked(new SecureIdentityTask(this, mailboxSeedDerivation, keyAgreementSeed, fingerprint, entropy, ya, stateSeed, g));
    }

    public final synchronized AccountContactPin openStream(String contactDisplayName, MessageHandler m){
        try{
            // Not routed through runChecked, so the closed flag is not checked. The failure
            // handling is the same as runGuarded.
            return this.store.lookupContact(contactDisplayName, this.wrapCallbacks(m));
        } catch(AccountOperationException failure){
            if(ByteArrays.asSet(new ProtocolErrorCode[] {ProtocolErrorCode.STORAGE, ProtocolErrorCode.UNCERTAIN, ProtocolErrorCode.STALE, ProtocolErrorCode.PIN_MISMATCH, ProtocolErrorCode.CLOSED}).contains(failure.code)){
                this.releaseAll();
            }

            throw failure;
        } catch(Exception failure){
            this.releaseAll();
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
    }

    /** The account status as openDefaultStore reads it; the account screen uses this name. */
    public final synchronized AccountSnapshot loadSnapshot(MessageHandler m){
        return this.openDefaultStore(m);
    }

    public final synchronized AccountSnapshot openDefaultStore(MessageHandler m){
        try{
            return this.store.getStatus(this.wrapCallbacks(m));
        } catch(AccountOperationException failure){
            if(ByteArrays.asSet(new ProtocolErrorCode[] {ProtocolErrorCode.STORAGE, ProtocolErrorCode.UNCERTAIN, ProtocolErrorCode.STALE, ProtocolErrorCode.PIN_MISMATCH, ProtocolErrorCode.CLOSED}).contains(failure.code)){
                this.releaseAll();
            }

            throw failure;
        } catch(Exception failure){
            this.releaseAll();
            throw new AccountOperationException(ProtocolErrorCode.STORAGE);
        }
    }

    /** The contact pinned under [contactId], as openStream reads it. */
    public final AccountContactPin findContact(String contactId, MessageHandler m){
        return this.openStream(contactId, m);
    }

    /** The account status; callers read it under several names. */
    public final AccountSnapshot stateFor(MessageHandler m){
        return this.openDefaultStore(m);
    }

    public final AccountSnapshot describe(MessageHandler m){
        return this.openDefaultStore(m);
    }

    public final AccountSnapshot loadAccount(MessageHandler m){
        return this.openDefaultStore(m);
    }

    public final AccountSnapshot load(MessageHandler m){
        return this.openDefaultStore(m);
    }

    public final AccountSnapshot readStatus(MessageHandler m){
        return this.openDefaultStore(m);
    }

    /** Opens a read guard over the account, as getSnapshot does. */
    public final RecoveryGuard openGuard(){
        return this.getSnapshot();
    }

    public final RecoveryGuard guard(){
        return this.getSnapshot();
    }

    /** Runs [block] with the checks and failure handling of [runGuarded]. */
    public final Object execute(Task block){
        return this.runGuarded(block);
    }

    public final Object perform(Task block){
        return this.runGuarded(block);
    }

    public final Object submit(Task block){
        return this.runGuarded(block);
    }

    public final synchronized Object updateGuarded(Task block){
        return this.runGuarded(block);
    }

    /** Runs [block] over the unlocked account, as runWith does with no reporter. */
    public final synchronized Object runWith(final Transform block){
        return this.runGuarded(new DispatchTask4(this, null, block, 25));
    }

    public final synchronized Object runWithDefault(Transform block){
        return this.runWith(block);
    }

    public final Object withVault(Transform block){
        return this.runWith(block);
    }

    /**
     * Opens this device's identity keys for the enrolled account. The enrollment's certificate
     * must name this installation's device and its identity, else PIN_MISMATCH.
     */
    public final IdentityKeyPair openWithPin(EnrollmentDraft draft){
        Context context = this.getContext();
        InstallationIdentity installation = new InstallationStore(context, draft.accountId).loadIdentity();
        IdentityKeyPair keys = new IdentityVault(context, installation.deviceId, Curve25519Field.namespaceSecret(draft.accountId), draft.accountId).loadIdentity();
        if (!draft.certificate.identity.equals(installation.deviceId) || !draft.certificate.deviceName.equals(keys.identity.identityDigest().value)) {
            throw new AccountOperationException(ProtocolErrorCode.PIN_MISMATCH);
        }
        return keys;
    }

    /** An Ed25519 signer under the root key of credentials, which are wiped once it is made. */
    public final org.bouncycastle.crypto.signers.Ed25519Signer signerFor(RecoveryCredentials credentials) {
        try (RecoveryCredentials held = credentials) {
            byte[] seed = held.rootSeed();
            try {
                org.bouncycastle.crypto.signers.Ed25519Signer signer = new org.bouncycastle.crypto.signers.Ed25519Signer();
                signer.init(true, new org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters(seed, 0));
                return signer;
            } finally {
                Arrays.fill(seed, (byte) 0);
            }
        }
    }

    /** Fails with STALE once the vault is closed. */
    public final void ensureOpen(){
        if (this.closed) {
            throw new AccountOperationException(ProtocolErrorCode.STALE);
        }
    }

    /** Closes the open leases and cursors, leaving the vault itself open. */
    public final synchronized void closeSession(){
        this.releaseAll();
    }
}
