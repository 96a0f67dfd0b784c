/*
 * Runs one of many small jobs, picked by an integer kind and applied to two operands held in first
 * and second, behind the single Task.get entry point. The jobs cover recovery-kit account steps,
 * file-locked sections around a nested Task, boolean guards that chain other Tasks, wire-port
 * state checks, and account-screen button handlers. Each constructor fixes the kind and stores the
 * operands, and get casts them back to the types its branch expects. Guard branches call their
 * nested tasks in order and stop at the first false. Any Throwable that leaves a branch reaches
 * the caller unchanged, through sneakyThrow.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;

/**
 * Instances are fixed once built, but the operands they point to are shared and may change between
 * calls to get. The operand types must match the casts that get's branch for this kind uses, or
 * get throws ClassCastException.
 */
public final class MultiTask implements Task {
    /**
     * Kinds 0 to 28 have their own case. Any other value, such as the 29 built by case 26, runs
     * the default branch.
     */
    public final int kind;
    /**
     * The role of first depends on kind. For kind 20 it holds the Task, while for most other kinds
     * it holds the object being acted on.
     */
    public final Object first;
    /**
     * The role of second also depends on kind. It can be a Set, a List of Tasks, a byte array, a
     * boxed Long start time or a UI view.
     */
    public final Object second;

    /**
     * Kind 20: get returns true for an empty set, and otherwise returns the task's Boolean. The
     * set is stored in second and the task in first.
     */
    public MultiTask(Set set, Task task) {
        this.kind = 20;
        this.second = set;
        this.first = task;
    }

    /**
     * Only the reducer and the transition are kept; portBinding is not stored.
     */
    public MultiTask(BootstrapReducer bootstrapReducer, SecureWireSession portBinding, PortTransition secureWireSession) {
        this.kind = 7;
        this.first = bootstrapReducer;
        this.second = secureWireSession;
    }

    /**
     * General form where the caller chooses kind. Nothing checks the operands here, so a type
     * mismatch shows up only when get runs.
     */
    public MultiTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Kind 1: the store argument is dropped, because get calls the static
     * RecoveryKitStore.applyUpdate and needs only the record and the update.
     */
    public MultiTask(RecoveryKitStore recoveryKitStore, AccountRecord accountRecord, KitUpdate kitUpdate) {
        this.kind = 1;
        this.first = accountRecord;
        this.second = kitUpdate;
    }

    /** The same as get; some callers use this name. */
    public final Object get2() {
        return get();
    }

    @Override
    public final Object get() {
        try {
            switch (this.kind) {
                // Kind 0 removes replacement entries whose keys appear in the set, then returns
                // the store status. Example: replacements {a,b,c} with set {b,d} gives {a,c}; the
                // size drops from 3 to 2, so a new state is committed. With set {d} the sizes stay
                // equal, nothing is committed, and the status is still returned.
                case 0: {
                    RecoveryKitStore recoveryKitStore = (RecoveryKitStore) this.first;
                    Set set = (Set) this.second;
                    AccountRecord accountRecord = recoveryKitStore.state;
                    // A record in any phase other than COMPLETE is treated like no record, so it
                    // falls through to KIT_REQUIRED.
                    if (accountRecord != null) {
                        if (!Objects2.areEqual(accountRecord.phase, "COMPLETE")) {
                            accountRecord = null;
                        }
                        if (accountRecord != null) {
                            Map mapDecodeStringMap = PayloadCodec.decodeStringMap(accountRecord.replacements);
                            // The decoded map is copied, not edited, because its size is compared
                            // after the removal. LinkedHashMap keeps the decoded key order.
                            LinkedHashMap mapHashMap = new LinkedHashMap<>(mapDecodeStringMap);
                            Collection keySet = mapHashMap.keySet();
                            // Removing through the keySet view drops the matching entries from
                            // mapHashMap itself.
                            keySet.removeAll(CollectionsK.toList(set));
                            Map mapOptimizeReadOnlyMap = MapUtils.optimizeReadOnlyMap(mapHashMap);
                            // A size change is the only signal that some key matched, and a commit
                            // happens only in that case.
                            if (mapOptimizeReadOnlyMap.size() != mapDecodeStringMap.size()) {
                                recoveryKitStore.commitState(AccountRecord.copyWith(accountRecord, null, null, null, null, null, null, null, null, null, null, PayloadCodec.encodeStringMap(mapOptimizeReadOnlyMap), null, null, 30719), null);
                            }
                            return recoveryKitStore.getStatus(null);
                        }
                    }
                    // Reached when the state is null or its phase is not COMPLETE.
                    Failures.raise(ProtocolErrorCode.KIT_REQUIRED);
                    return null;
                }
                case 1:
                    return RecoveryKitStore.applyUpdate((AccountRecord) this.first, (KitUpdate) this.second);
                // Kind 2 starts a new account only when there is no state or the state is
                // ABANDONED. Any other existing state raises ALREADY_EXISTS, and created then
                // stays null.
                case 2: {
                    RecoveryKitStore recoveryKitStore2 = (RecoveryKitStore) this.first;
                    String str = (String) this.second;
                    AccountRecord accountRecord2 = recoveryKitStore2.state;
                    Object created = null;
                    if (accountRecord2 != null && !Objects2.areEqual(accountRecord2.phase, "ABANDONED")) {
                        Failures.raise(ProtocolErrorCode.ALREADY_EXISTS);
                    } else {
                        // The name string is checked before any entropy is drawn.
                        PayloadCodec.checkString(str);
                        MnemonicCodec phraseCipher = recoveryKitStore2.phraseCodec();
                        // 16 random bytes of entropy, wiped once turned into the 12 words
                        byte[] entropy = new byte[16];
                        // A fresh SecureRandom fills the array on each call.
                        new SecureRandom().nextBytes(entropy);
                        String phrase;
                        try {
                            phrase = phraseCipher.encode(entropy);
                        } finally {
                            // The finally block zeroes the entropy even when encode throws.
                            Arrays.fill(entropy, 0, 16, (byte) 0);
                        }
                        // decryptPhrase and the CapturedAction both receive this char copy. It is
                        // filled with NUL characters once decryptPhrase returns or throws, so
                        // anything still holding it afterwards sees only zeros.
                        char[] charArray = phrase.toCharArray();
                        try {
                            created = (WipeableSecrets) recoveryKitStore2.decryptPhrase(charArray, new CapturedAction(recoveryKitStore2, str, charArray, 1));
                        } finally {
                            Arrays.fill(charArray, 0, charArray.length, '\0');
                        }
                    }
                    return created;
                }
                // Kind 3 confirms a kit created by kind 4. It needs a COMPLETE record with a
                // non-empty verified value and a pending session left by kind 4. The hex SHA-256
                // of the kit must match both pendingSession.first and record.prepared, and the
                // bytes must pass isRecoveryKit.
                case 3: {
                    RecoveryKitStore recoveryKitStore3 = (RecoveryKitStore) this.first;
                    byte[] bArr = (byte[]) this.second;
                    AccountRecord accountRecord3 = recoveryKitStore3.state;
                    if (accountRecord3 != null) {
                        // An empty verified string makes the record count as missing, so the
                        // request ends in KIT_REQUIRED.
                        if (!Objects2.areEqual(accountRecord3.phase, "COMPLETE") || accountRecord3.verified.length() <= 0) {
                            accountRecord3 = null;
                        }
                        if (accountRecord3 != null) {
                            // With no pending session, either kind 4 has not run on this store or
                            // a confirmation already consumed it, and the result is STALE.
                            LabeledValue labeledValue = recoveryKitStore3.pendingSession;
                            if (labeledValue != null) {
                                // Hashing and checks run on the copyKit result, which the finally
                                // block zeroes. The caller's bArr is not filled here.
                                byte[] bArrCopyOf = RecoveryKitStore.copyKit(bArr);
                                try {
                                    String textHex = Bytes.toTextHex(PayloadCodec.sha256(bArrCopyOf), new SwitchFunction(1));
                                    // Any one of the three mismatches throws INVALID_KIT and
                                    // leaves pendingSession in place, so a later call with the
                                    // right bytes can still match.
                                    if (!textHex.equals(labeledValue.first) || !textHex.equals(accountRecord3.prepared) || !RecoveryKit.isRecoveryKit(bArrCopyOf)) {
                                        throw new AccountOperationException(ProtocolErrorCode.INVALID_KIT);
                                    }
                                    // The pending session is cleared before the commit. If
                                    // commitState throws, a retry finds no session and gets STALE.
                                    recoveryKitStore3.pendingSession = null;
                                    // The matching hash goes into the fourth copyWith slot and the
                                    // snapshot saved by kind 4 goes into the fifth.
                                    recoveryKitStore3.commitState(AccountRecord.copyWith(accountRecord3, null, null, null, textHex, (String) labeledValue.second, null, null, null, null, null, null, null, null, 32719), null);
                                    return recoveryKitStore3.getStatus(null);
                                } finally {
                                    Arrays.fill(bArrCopyOf, 0, bArrCopyOf.length, (byte) 0);
                                }
                            }
                            Failures.raise(ProtocolErrorCode.STALE);
                            return null;
                        }
                    }
                    Failures.raise(ProtocolErrorCode.KIT_REQUIRED);
                    return null;
                }
                // Kind 4 builds a recovery kit. It needs a COMPLETE, verified record whose
                // kitPadlock is exactly 32 bytes; any other length raises KIT_REQUIRED. The kit's
                // hex hash is committed to the record and also remembered in pendingSession for
                // kind 3 to check.
                case 4: {
                    RecoveryKitStore recoveryKitStore4 = (RecoveryKitStore) this.first;
                    DispatchingFunction dispatchingFunction = (DispatchingFunction) this.second;
                    AccountRecord accountRecord4 = recoveryKitStore4.state;
                    if (accountRecord4 != null) {
                        if (!Objects2.areEqual(accountRecord4.phase, "COMPLETE") || accountRecord4.verified.length() <= 0) {
                            accountRecord4 = null;
                        }
                        if (accountRecord4 != null) {
                            if (accountRecord4.kitPadlock.length == 32) {
                                byte[] bArrCreateRecoveryKit = recoveryKitStore4.createRecoveryKit(accountRecord4, dispatchingFunction);
                                String textHex2 = Bytes.toTextHex(PayloadCodec.sha256(bArrCreateRecoveryKit), new SwitchFunction(1));
                                // The snapshot is encoded from the record before the commit below,
                                // so it reflects the state prior to the hash update.
                                String snapshot = PayloadCodec.encodeBody(accountRecord4);
                                try {
                                    // If the commit fails, the kit bytes are zeroed before the
                                    // exception is rethrown, so they never leave this method.
                                    recoveryKitStore4.commitState(AccountRecord.copyWith(accountRecord4, null, null, textHex2, null, null, null, null, null, null, null, null, null, null, 32759), null);
                                } catch (Exception e2) {
                                    Arrays.fill(bArrCreateRecoveryKit, 0, bArrCreateRecoveryKit.length, (byte) 0);
                                    throw e2;
                                }
                                // pendingSession is replaced only after a successful commit, so a
                                // failed commit keeps whatever session was there before.
                                recoveryKitStore4.pendingSession = new LabeledValue(textHex2, snapshot);
                                // On success the kit array is returned without being wiped.
                                return bArrCreateRecoveryKit;
                            }
                            Failures.raise(ProtocolErrorCode.KIT_REQUIRED);
                            return null;
                        }
                    }
                    Failures.raise(ProtocolErrorCode.KIT_REQUIRED);
                    return null;
                }
                case 5: {
                    byte[] bArr2 = (byte[]) this.first;
                    RecoveryAccountDescriptor descriptor = (RecoveryAccountDescriptor) this.second;
                    // The parser gets its own copy of the bytes, so anything it does to that array
                    // leaves the caller's array as it was.
                    return IdentityRecoveryCodec.parseDeviceEpochCertificate(Arrays.copyOf(bArr2, bArr2.length), descriptor);
                }
                // Kind 6 runs the nested task while holding a non-blocking exclusive lock on the
                // vault's lock file. A busy lock maps to WRITER_BUSY, and any IOException,
                // including one thrown by the task, maps to IO_UNCERTAIN.
                case 6: {
                    VaultErrorCode writerBusy = VaultErrorCode.WRITER_BUSY;
                    VaultErrorCode storageUnavailable = VaultErrorCode.STORAGE_UNAVAILABLE;
                    IdentityVault identityVault = (IdentityVault) this.first;
                    Task task = (Task) this.second;
                    // Runs the task while holding an exclusive lock on the vault's lock file.
                    try {
                        File directory = identityVault.vaultDirectory;
                        boolean zExists = directory.exists();
                        // mkdirs can fail when another process creates the directory at the same
                        // moment, so isDirectory is checked again before giving up.
                        if (!zExists && !directory.mkdirs() && !directory.isDirectory()) {
                            throw new ContextStateException2(storageUnavailable, "Cannot create identity no-backup directory", null);
                        }
                        // Covers a path that already exists as a plain file.
                        if (!directory.isDirectory()) {
                            throw new ContextStateException2(storageUnavailable, "Vault root is not a directory", null);
                        }
                        // The parent is synced only when this call created the directory, so the
                        // new directory entry is made durable.
                        if (!zExists) {
                            File parentFile = directory.getParentFile();
                            if (parentFile == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            IdentityVault.fsyncDirectory(parentFile);
                        }
                        File fileResolveArtifact = identityVault.resolveArtifact("identity.lock");
                        boolean zExists2 = fileResolveArtifact.exists();
                        RandomAccessFile randomAccessFile = new RandomAccessFile(fileResolveArtifact, "rw");
                        Object obj;
                        try {
                            // A newly created lock file is forced, and its directory synced, so
                            // the file's entry is on disk before locking.
                            if (!zExists2) {
                                randomAccessFile.getChannel().force(true);
                                IdentityVault.fsyncDirectory(directory);
                            }
                            FileLock fileLockTryLock;
                            try {
                                // tryLock returns at once. It returns null when another process
                                // holds the lock and throws OverlappingFileLockException when this
                                // JVM already holds it; both cases become WRITER_BUSY.
                                fileLockTryLock = randomAccessFile.getChannel().tryLock();
                                if (fileLockTryLock == null) {
                                    throw new ContextStateException2(writerBusy, "Identity vault is busy", null);
                                }
                            } catch (OverlappingFileLockException e3) {
                                throw new ContextStateException2(writerBusy, "Identity vault is busy", e3);
                            }
                            try {
                                // The task runs only while the lock is held. Its result is
                                // returned after the lock and the file are closed.
                                obj = task.get();
                            } catch (Throwable th) {
                                // The lock is closed whether the task returns or throws, then the
                                // task's throwable is rethrown to the outer handler, which closes
                                // the file.
                                Objects2.closeFinally(fileLockTryLock, th);
                                throw th;
                            }
                            Objects2.closeFinally(fileLockTryLock, null);
                        } catch (Throwable th) {
                            Objects2.closeFinally(randomAccessFile, th);
                            throw th;
                        }
                        // The lock is released before its file is closed, on both the normal and
                        // the failing path.
                        randomAccessFile.close();
                        return obj;
                    } catch (ContextStateException2 e4) {
                        // Exceptions already carrying a vault code are rethrown unchanged and keep
                        // that code.
                        throw e4;
                    } catch (IOException e5) {
                        // An IOException from the task itself also reaches this handler, since the
                        // inner handlers rethrow it.
                        throw new ContextStateException2(VaultErrorCode.IO_UNCERTAIN, "Cannot acquire identity-vault lock", e5);
                    }
                }
                // Kind 7 checks that the transition's validated result status equals the state the
                // reducer now describes. A mismatch throws PORT_STATUS_NOT_DURABLE, and a match
                // returns the reducer's status.
                case 7: {
                    BootstrapReducer bootstrapReducer = (BootstrapReducer) this.first;
                    PortTransition secureWireSession = (PortTransition) this.second;
                    PortStatus portStatusDescribeState = bootstrapReducer.describeState();
                    PortResult result = secureWireSession.result;
                    SecureWireSession.validateResult(result);
                    if (!result.status.equals(portStatusDescribeState)) {
                        throw new ContextStateException("PORT_STATUS_NOT_DURABLE", "Wire port result differs from the state restored after publication");
                    }
                    return portStatusDescribeState;
                }
                // Kind 8 serializes a key made from the binding's role, its display name and the
                // reducer's current stored state.
                case 8: {
                    SecureWireSession portBinding = (SecureWireSession) this.first;
                    BootstrapReducer bootstrapReducer2 = (BootstrapReducer) this.second;
                    return ExceptionUtil.wrap(ExceptionUtil.serialize(new PortCompositeKey(portBinding.role, portBinding.displayName, bootstrapReducer2.toStoredState())));
                }
                // Kind 9 builds the same key as kind 8, but from the transition's next state
                // rather than a reducer's current one.
                case 9: {
                    SecureWireSession portBinding2 = (SecureWireSession) this.first;
                    PortTransition secureWireSession2 = (PortTransition) this.second;
                    return ExceptionUtil.wrap(ExceptionUtil.serialize(new PortCompositeKey(portBinding2.role, portBinding2.displayName, secureWireSession2.next.toStoredState())));
                }
                case 10: {
                    CompositeHead peerDescriptorList = (CompositeHead) this.first;
                    BootstrapReducer bootstrapReducer3 = (BootstrapReducer) this.second;
                    // Returns null, not false, when the head has no plaintext; callers must
                    // handle null.
                    return peerDescriptorList.plaintext != null ? bootstrapReducer3.collectOutgoing() : null;
                }
                // Kind 11 follows kind 6 with three differences: the writer.lock file is forced
                // even when it already exists, no directory sync follows its creation, and both
                // setup and I/O failures map to IO_UNCERTAIN.
                case 11: {
                    StoreErrorKind storeErrorKind = StoreErrorKind.WRITER_BUSY;
                    StoreErrorKind storeErrorKind2 = StoreErrorKind.IO_UNCERTAIN;
                    InstallationStore installationStore = (InstallationStore) this.first;
                    Task task2 = (Task) this.second;
                    try {
                        File file2 = installationStore.directory;
                        boolean zExists3 = file2.exists();
                        // A concurrent creation by another process is accepted through the
                        // isDirectory recheck.
                        if (!zExists3 && !file2.mkdirs() && !file2.isDirectory()) {
                            throw new ProofStateException(storeErrorKind2, "Cannot create installation root", null);
                        }
                        if (!file2.isDirectory()) {
                            throw new ProofStateException(storeErrorKind2, "Invalid installation root", null);
                        }
                        if (!zExists3) {
                            File parentFile2 = file2.getParentFile();
                            if (parentFile2 == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            InstallationStore.fsyncDirectory(parentFile2);
                        }
                        RandomAccessFile randomAccessFile2 = new RandomAccessFile(new File(file2, "writer.lock"), "rw");
                        Object obj2;
                        try {
                            randomAccessFile2.getChannel().force(true);
                            FileLock fileLockTryLock2;
                            try {
                                // Another process holding the lock gives null, and this JVM
                                // holding it gives the overlap exception. Both become the
                                // WRITER_BUSY kind.
                                fileLockTryLock2 = randomAccessFile2.getChannel().tryLock();
                                if (fileLockTryLock2 == null) {
                                    throw new ProofStateException(storeErrorKind, "Installation writer is busy", null);
                                }
                            } catch (OverlappingFileLockException e6) {
                                throw new ProofStateException(storeErrorKind, "Installation writer is busy", e6);
                            }
                            try {
                                // The task's throwable is rethrown after the lock is closed. An
                                // IOException from it ends up as IO_UNCERTAIN below.
                                obj2 = task2.get();
                            } catch (Throwable th2) {
                                Objects2.closeFinally(fileLockTryLock2, th2);
                                throw th2;
                            }
                            Objects2.closeFinally(fileLockTryLock2, null);
                        } catch (Throwable th2) {
                            Objects2.closeFinally(randomAccessFile2, th2);
                            throw th2;
                        }
                        // The lock is closed before the file.
                        randomAccessFile2.close();
                        return obj2;
                    } catch (ProofStateException e7) {
                        throw e7;
                    } catch (IOException e8) {
                        throw new ProofStateException(storeErrorKind2, "Installation lock I/O failed", e8);
                    }
                }
                // Kind 12 evaluates the nested MultiTask first; guardState.condition runs only if
                // that returns true.
                case 12: {
                    MultiTask multiTask = (MultiTask) this.first;
                    GuardState guardState = (GuardState) this.second;
                    return ((Boolean) multiTask.get()).booleanValue() && ((Boolean) guardState.condition.get()).booleanValue();
                }
                // Kind 13 checks the deadline window only after the task returns true.
                case 13: {
                    Task task3 = (Task) this.first;
                    LocalDeadlineWindow localDeadlineWindow = (LocalDeadlineWindow) this.second;
                    return ((Boolean) task3.get()).booleanValue() && localDeadlineWindow.get();
                }
                // Kind 14 returns true when the task is true and there is either no policy, no
                // payload, or a payload whose get returns true. Example: task true and payload
                // false gives false; task true and payload null gives true.
                case 14: {
                    Task task4 = (Task) this.first;
                    RequestPolicy requestPolicy = (RequestPolicy) this.second;
                    boolean allowed = true;
                    if (((Boolean) task4.get()).booleanValue()) {
                        if (requestPolicy != null) {
                            LocalDeadlineWindow payload = requestPolicy.payload;
                            if (payload != null && !payload.get()) {
                                allowed = false;
                            }
                        }
                    } else {
                        allowed = false;
                    }
                    return allowed;
                }
                // Kind 15 treats a null store as ready. The task is not called at all if the guard
                // is closed or the store is not ready beforehand.
                case 15: {
                    Task task5 = (Task) this.first;
                    TrustReadGuard trustStateHolder = (TrustReadGuard) this.second;
                    TrustStore store = trustStateHolder.store;
                    AtomicBoolean isOpen = trustStateHolder.isOpen;
                    // The state is checked again after the task, which may have closed it.
                    return isOpen.get() && (store == null || store.isReady())
                            && ((Boolean) task5.get()).booleanValue()
                            && isOpen.get() && (store == null || store.isReady());
                }
                // Kind 16 turns a RejectedOperationException from verifyIncomingDefaults into
                // false. Any other exception propagates. The map's "object" entry is passed along
                // as the value to verify.
                case 16: {
                    ShareSession shareSession = (ShareSession) this.first;
                    Map map = (Map) this.second;
                    String object = (String) MapUtils.getValue(map, "object");
                    boolean verified = true;
                    try {
                        ShareSession.verifyIncomingDefaults(shareSession, map, object, false, 4);
                    } catch (RejectedOperationException e9) {
                        verified = false;
                    }
                    return verified;
                }
                // Kind 17 returns false when the link is inactive. Otherwise it runs the listed
                // tasks in order, stops at the first false, and returns true when every task
                // passes or the list is empty.
                case 17: {
                    PeerLink peerLink = (PeerLink) this.first;
                    List list = (List) this.second;
                    boolean allPass = true;
                    if (peerLink.isActive()) {
                        if (!list.isEmpty()) {
                            Iterator it = list.iterator();
                            do {
                                if (!it.hasNext()) {
                                    return true;
                                }
                            } while ((Boolean) ((Task) it.next()).get());
                            allPass = false;
                        }
                    } else {
                        allPass = false;
                    }
                    return allPass;
                }
                // Kind 18 forgets the leaving speaker only if it is this layout, reruns the
                // show-hint action when the hint is shown, and then always calls showEmptyHint.
                case 18: {
                    SpeakerHintView speakerHintView = (SpeakerHintView) this.first;
                    LinearLayout linearLayout = (LinearLayout) this.second;
                    if (speakerHintView.leavingSpeaker == linearLayout) {
                        speakerHintView.leavingSpeaker = null;
                    }
                    if (speakerHintView.hintShown) {
                        speakerHintView.showHintTask.run();
                    }
                    speakerHintView.showEmptyHint();
                    return Unit.INSTANCE;
                }
                // Kind 19 checks, in order, that the journal is open, that its lifecycle supplier
                // gives true, and finally the task. The lifecycle field must hold a
                // SwitchSupplier.
                case 19: {
                    InvitationJournal invitationJournal = (InvitationJournal) this.first;
                    Task task6 = (Task) this.second;
                    return invitationJournal.open
                            && ((Boolean) ((SwitchSupplier) invitationJournal.lifecycle).get()).booleanValue()
                            && ((Boolean) task6.get()).booleanValue();
                }
                case 20: {
                    Set set2 = (Set) this.second;
                    Task task7 = (Task) this.first;
                    return set2.isEmpty() || ((Boolean) task7.get()).booleanValue();
                }
                // Kind 21 returns the lease store's own answer for this owner.
                case 21: {
                    PairCoordinator pairCoordinator = (PairCoordinator) this.first;
                    OwnerRef ownerRef = (OwnerRef) this.second;
                    return pairCoordinator.leaseStore.accept(ownerRef);
                }
                // Kind 22 runs the task only after the gate reports ready.
                case 22: {
                    TokenGate tokenGate = (TokenGate) this.first;
                    Task task8 = (Task) this.second;
                    return tokenGate.isReady() && ((Boolean) task8.get()).booleanValue();
                }
                // Kind 23 applies the same all-pass rule as kind 17, gated on the session's
                // stateGate value instead of link activity.
                case 23: {
                    ControlSession controlSession = (ControlSession) this.first;
                    List list3 = (List) this.second;
                    boolean allPass2 = true;
                    if ((Boolean) controlSession.stateGate.get()) {
                        if (!list3.isEmpty()) {
                            Iterator it2 = list3.iterator();
                            do {
                                if (!it2.hasNext()) {
                                    return true;
                                }
                            } while ((Boolean) ((Task) it2.next()).get());
                            allPass2 = false;
                        }
                    } else {
                        allPass2 = false;
                    }
                    return allPass2;
                }
                // Kind 24 turns nanoseconds into whole milliseconds with integer division.
                // Example: start 0 and a current value of 2,000,000,000 give 2000, which is logged
                // with w set to the clock value minus 2000. A value of 1,499,999,999 gives 1499
                // and is not logged.
                case 24: {
                    ControlSession controlSession2 = (ControlSession) this.first;
                    long startNanos = (Long) this.second;
                    long j = (((Number) controlSession2.readyPeerId.get()).longValue() - startNanos) / 1000000L;
                    if (j >= 1500L) {
                        DebugLog.instance.log("tx-stall:" + j + ":w" + (((Number) controlSession2.clock.get()).longValue() - j));
                    }
                    return Unit.INSTANCE;
                }
                // Kind 25 trims the entered name. A blank name shows an error; otherwise the
                // trimmed name goes to the account-creation operation through MatchFunction(2,
                // name).
                case 25: {
                    EditText editText = (EditText) this.first;
                    DraraNexAccountActivity draraNexAccountActivity = (DraraNexAccountActivity) this.second;
                    String string = StringHelpers.trim(editText.getText().toString()).toString();
                    if (StringHelpers.isBlank(string)) {
                        draraNexAccountActivity.showError("Scrivi il nome con cui vuoi presentarti.");
                    } else {
                        DraraNexAccountActivity.runLoadingOperation(draraNexAccountActivity, new MatchFunction(2, string), CloseMethodRef.CLOSE, "Creazione dell’account e delle 12 parole…", "Non abbiamo completato la preparazione. Chiudi e riapri questa schermata per riprenderla.", null, new AccountDialogTask(draraNexAccountActivity, 13), 48);
                    }
                    return Unit.INSTANCE;
                }
                // Kind 26 does nothing when no account is loaded. Otherwise the save operation
                // runs a kind-29 MultiTask, which takes the default branch with the snapshot
                // captured at this moment.
                case 26: {
                    DraraNexAccountActivity draraNexAccountActivity2 = (DraraNexAccountActivity) this.first;
                    RecoveryDocumentManager recoveryDocumentManager = (RecoveryDocumentManager) this.second;
                    AccountSnapshot accountSnapshot = draraNexAccountActivity2.account;
                    if (accountSnapshot != null) {
                        DraraNexAccountActivity.runOperationDefault(draraNexAccountActivity2, new MultiTask(recoveryDocumentManager, accountSnapshot, 29), null, "Salvataggio del file…", "Il salvataggio non è stato verificato. Controlla lo stato del file qui sotto prima di riprovare.", new AccountActionTask2(draraNexAccountActivity2, 20), new AccountDialogTask(draraNexAccountActivity2, 10), 34);
                    }
                    return Unit.INSTANCE;
                }
                // Kind 27 moves to the export screen only when the box is checked; otherwise it
                // shows an error and stays on the same screen.
                case 27: {
                    CheckBox checkBox = (CheckBox) this.first;
                    DraraNexAccountActivity draraNexAccountActivity3 = (DraraNexAccountActivity) this.second;
                    if (!checkBox.isChecked()) {
                        draraNexAccountActivity3.showError("Prima custodisci le 12 parole. Non possiamo recuperarle per te.");
                    } else {
                        draraNexAccountActivity3.screen = "export";
                        draraNexAccountActivity3.render();
                    }
                    return Unit.INSTANCE;
                }
                // Kind 28 does nothing when the view has no phrase. Otherwise the activity's old
                // phrase is zeroed before being replaced by a copy, the view is cleared, and a
                // lease is taken. The array read from the view, not the activity's copy, is what
                // ActionTask receives.
                case 28: {
                    RecoveryWordsView recoveryWordsView = (RecoveryWordsView) this.first;
                    DraraNexAccountActivity draraNexAccountActivity4 = (DraraNexAccountActivity) this.second;
                    char[] phrase = recoveryWordsView.getPhrase();
                    if (phrase != null) {
                        char[] cArr = draraNexAccountActivity4.phrase;
                        if (cArr != null) {
                            Arrays.fill(cArr, 0, cArr.length, '\0');
                        }
                        draraNexAccountActivity4.phrase = Arrays.copyOf(phrase, phrase.length);
                        recoveryWordsView.clear2();
                        draraNexAccountActivity4.acquireInFlightLease();
                        Application application = draraNexAccountActivity4.getApplication();
                        DraraNexApplication draraNexApplication = (DraraNexApplication) application;
                        DraraNexAccountActivity.runOperationDefault(draraNexAccountActivity4, new ActionTask(draraNexApplication, phrase, 1), new SwitchFunction(21), "Preparazione del file di recupero…", "Non riusciamo a preparare il file. Controlla di aver inserito tutte le 12 parole nell’ordine corretto e riprova.", new AccountActionTask2(draraNexAccountActivity4, 0), new AccountDialogTask(draraNexAccountActivity4, 0), 32);
                    }
                    return Unit.INSTANCE;
                }
                // Reached for kind 29 and any other unlisted kind. Under the tracker monitor, the
                // current snapshot is fetched again and must match the one captured earlier, or
                // RECOVERY_DOCUMENT_ACCOUNT_CHANGED is thrown. A missing accessible URI throws,
                // and otherwise the receipt is loaded from that URI.
                default: {
                    RecoveryDocumentManager recoveryDocumentManager2 = (RecoveryDocumentManager) this.first;
                    AccountSnapshot accountSnapshot2 = (AccountSnapshot) this.second;
                    AccountSnapshot loadedReceipt;
                    synchronized (recoveryDocumentManager2.inFlightTracker.first) {
                        // The fresh snapshot is read while the monitor is held, so the comparison
                        // and the load run under the same lock.
                        AccountSnapshot accountSnapshot3 = (AccountSnapshot) recoveryDocumentManager2.app.submitTask(new MultiFunction2(10)).get();
                        if (!RecoveryDocumentManager.sameReceipt(accountSnapshot2, accountSnapshot3)) {
                            throw new IllegalStateException("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
                        }
                        Uri uri = recoveryDocumentManager2.getAccessibleUri(accountSnapshot3);
                        if (uri == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        loadedReceipt = recoveryDocumentManager2.loadReceipt(uri, accountSnapshot2);
                    }
                    return loadedReceipt;
                }
            }
        } catch (Throwable thrown) {
            // The original throwable is rethrown as it is; sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
