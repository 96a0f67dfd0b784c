/*
 * Runs one of six unrelated operations, chosen by kind, with its arguments held in three untyped
 * slots and one boolean that each branch casts to its own types. Kind 0 consumes a recovery
 * continuation once it matches the stored kit and record. Kind 1 publishes a journal payload into
 * the other slot after a compare-and-set check on the current head, verifying each write by
 * rereading it and zeroing buffers afterwards. Kind 2 confirms a reviewed meeting session and
 * refreshes the page state. Kinds 3, 4 and the default evaluate a view condition, record network
 * availability and match a device handle.
 */
package unnamed;

import android.net.Network;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.draranex.app.DraraNexApplication;

public final class MultiOperationTask implements Task {
    /**
     * Callers must place objects so that the casts in the matching execute branch succeed; a
     * mismatch fails with ClassCastException only when execute runs.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    public MultiOperationTask(int i, Object controller, Object url, Object object2, boolean flag) {
        this.kind = i;
        this.first = controller;
        this.second = url;
        this.third = object2;
        this.flag = flag;
    }

    /**
     * Fixed to kind 3: the view's condition, the host and the controller it is checked against.
     */
    public MultiOperationTask(DocumentView view, boolean flag, ConditionHost host, Controller controller) {
        this.kind = 3;
        this.first = view;
        this.flag = flag;
        this.second = host;
        this.third = controller;
    }

    /**
     * Same slots as the first constructor, but with the flag first and the kind last.
     */
    public MultiOperationTask(boolean flag, Object url, Object freezeParent, Serializable storeLangInfo, int i) {
        this.kind = i;
        this.flag = flag;
        this.first = url;
        this.second = freezeParent;
        this.third = storeLangInfo;
    }

    @Override
    public final Object execute() {
        boolean result = false;
        switch (this.kind) {
            case 0: {
                ProtocolErrorCode protocolErrorCode = ProtocolErrorCode.STALE;
                boolean enabled = this.flag;
                PreparedContinuation continuation = (PreparedContinuation) first;
                RecoveryKitStore store = (RecoveryKitStore) second;
                DelegatingSupplier supplier = (DelegatingSupplier) third;
                // Rejected as STALE when the feature flag is off, there is no continuation, or its
                // kit id differs from the store's.
                if (!enabled || continuation == null || !Objects2.equal(continuation.kitId, store.kitId)) {
                    Throwables.report(protocolErrorCode);
                    return null;
                }
                String str = continuation.label;
                AccountRecord record = store.loadRecord(continuation.recordId, str);
                RecoveryKitStore.checkRecord(record);
                DecodedKit kit = RecoveryKitStore.decodeKit(record, store.keyStore.lookup(record.key));
                // The continuation must carry the digest of the decoded kit payload, joined
                // through SwitchFunction(1), plus both tags of the loaded record. Any mismatch
                // reports STALE and returns null before anything is written.
                if (!continuation.fingerprint.equals(ByteArrays.join(PayloadCodec.digest(IdentityRecoveryCodec.decode(kit.payload)), new SwitchFunction(1))) || !Objects2.equal(continuation.primaryTag, record.primaryTag) || !Objects2.equal(continuation.secondaryTag, record.secondaryTag)) {
                    Throwables.report(protocolErrorCode);
                    return null;
                }
                // Runs only after every check has passed and before the record is saved; its
                // result is discarded.
                supplier.get();
                store.save(AccountRecord.copy(record, null, null, null, null, null, null, null, null, null, null, null, null, null, 32766), null);
                return store.complete(null);
            }
            case 1: {
                boolean strict = this.flag;
                JournalStore journal = (JournalStore) this.first;
                PublishedHead expected = (PublishedHead) this.second;
                byte[] payload = (byte[]) this.third;
                // The flag picks strict or lenient recovery of the current journal state.
                JournalState state = strict ? journal.recover() : journal.recoverLenient();
                RecoveryContext context = journal.context;
                PublishedHead head;
                // Empty with a head continues from that head, and Empty without one means the
                // journal was never bootstrapped. ActiveState supplies its head. FailedReadOutcome
                // aborts with RECOVERY_LOCKED, naming its reason and detail, and any other state
                // is treated as unreachable.
                if (state instanceof Empty) {
                    head = ((Empty) state).head;
                    if (head == null) {
                        throw new StateViolationException("UNINITIALIZED", "Journal was not bootstrapped", null, 28);
                    }
                } else if (state instanceof ActiveState) {
                    head = ((ActiveState) state).head;
                } else {
                    if (state instanceof FailedReadOutcome) {
                        FailedReadOutcome failed = (FailedReadOutcome) state;
                        throw new StateViolationException("RECOVERY_LOCKED", "Journal is recovery-locked: " + failed.reason.name() + "/" + failed.detail, null, 24);
                    }
                    Throwables.unreachable();
                    return null;
                }
                long generation = head.generation;
                byte[] headHash = head.headHash;
                byte[] chainHash = head.chainHash;
                // The recovered secret is not needed for publishing, so it is zeroed as soon as
                // the head fields are read.
                if (state instanceof ActiveState) {
                    byte[] secret = ((ActiveState) state).secret;
                    Arrays.fill(secret, 0, secret.length, (byte) 0);
                }
                // Compare-and-set: generation, slot, counter and both hashes must all equal the
                // caller's expected head, or nothing is written.
                if (expected.generation != generation || expected.slot != head.slot || expected.counter != head.counter || !MessageDigest.isEqual(expected.chainHash, chainHash) || !MessageDigest.isEqual(expected.headHash, headHash)) {
                    throw new StateViolationException("STALE_HEAD", "Published tuple differs from expected CAS head", null, 28);
                }
                long nextGeneration;
                try {
                    // A head already at Long.MAX_VALUE cannot advance and fails as
                    // GENERATION_EXHAUSTED, keeping the ArithmeticException as cause.
                    nextGeneration = Math.addExact(generation, 1L);
                } catch (ArithmeticException e) {
                    throw new StateViolationException("GENERATION_EXHAUSTED", "Generation overflow", e, 12);
                }
                // Slots alternate: head slot 0 writes slot 1 and head slot 1 writes slot 0, so the
                // frame the current head uses is not overwritten here.
                int slot = 1 - head.slot;
                byte[] header = FrameCodec.MAGIC;
                // The new frame links to the old head through its chainHash.
                byte[] slotFrame = FrameCodec.encodeSlot(new SlotFrame(nextGeneration, slot, SlotState4.ACTIVE, chainHash, payload), context);
                byte[] slotCopy = null;
                byte[] markerFrame = null;
                ActiveState recovered;
                try {
                    try {
                        journal.writeSynced(journal.slotFile(slot), slotFrame);
                        // Reread at most 1,048,576 bytes. The copy must be byte-identical and pass
                        // verifySlot against the next generation, slot, old head and payload
                        // before any marker is written.
                        slotCopy = JournalStore.readBounded(journal.slotFile(slot), 1048576);
                        if (slotCopy == null) {
                            throw new StateViolationException("REREAD_MISSING", "Forced frame disappeared", null, 24);
                        }
                        if (!MessageDigest.isEqual(slotFrame, slotCopy)) {
                            throw new StateViolationException("SLOT_REREAD_MISMATCH", "Forced frame changed on reread", null, 24);
                        }
                        journal.verifySlot(slotCopy, nextGeneration, slot, head, payload);
                        // The marker is derived from the reread copy rather than the in-memory
                        // frame, so it reflects what was read back from disk.
                        markerFrame = FrameCodec.slotToMarker(slotCopy, context);
                        journal.writeSynced(journal.file("marker.bin"), markerFrame);
                        // Reread at most 512 bytes. The finally block zeroes this copy whether or
                        // not it matches.
                        byte[] markerCopy = JournalStore.readBounded(journal.file("marker.bin"), 512);
                        if (markerCopy == null) {
                            throw new StateViolationException("REREAD_MISSING", "Forced frame disappeared", null, 24);
                        }
                        try {
                            if (!MessageDigest.isEqual(markerFrame, markerCopy)) {
                                throw new StateViolationException("MARKER_REREAD_MISMATCH", "Forced frame changed on reread", null, 24);
                            }
                        } finally {
                            Arrays.fill(markerCopy, 0, markerCopy.length, (byte) 0);
                        }
                        // A strict recovery after publishing must produce an ActiveState at the
                        // new generation, slot and payload; otherwise the publish is reported as
                        // failed.
                        JournalState reread = journal.recover();
                        recovered = reread instanceof ActiveState ? (ActiveState) reread : null;
                        if (recovered == null) {
                            throw new StateViolationException("POST_PUBLISH_RECOVERY_FAILED", "Published marker did not recover one ACTIVE head", null, 24);
                        }
                        JournalStore.checkRecovered(recovered, nextGeneration, slot, payload);
                    } catch (Exception e) {
                        if (e instanceof IOException) {
                            throw new StateViolationException("PHYSICAL_IO_UNCERTAIN", "Physical journal operation failed", e, 8);
                        }
                        throw e;
                    }
                } catch (Throwable t) {
                    // Wipe whatever key material was produced before failing
                    ListFactory.wipe(slotFrame);
                    // These may still be null when the failure came before they were assigned.
                    if (markerFrame != null) {
                        ListFactory.wipe(markerFrame);
                    }
                    if (slotCopy != null) {
                        ListFactory.wipe(slotCopy);
                    }
                    // chainHash and headHash are the head's own arrays rather than copies, so the
                    // recovered head object is zeroed too.
                    Arrays.fill(chainHash, 0, chainHash.length, (byte) 0);
                    Arrays.fill(headHash, 0, headHash.length, (byte) 0);
                    throw sneakyThrow(t);
                }
                // The success path wipes the same buffers and then returns the freshly recovered
                // ActiveState.
                ListFactory.wipe(slotFrame);
                ListFactory.wipe(markerFrame);
                ListFactory.wipe(slotCopy);
                Arrays.fill(chainHash, 0, chainHash.length, (byte) 0);
                Arrays.fill(headHash, 0, headHash.length, (byte) 0);
                return recovered;
            }
            case 2: {
                PersonaConnection connection = (PersonaConnection) this.first;
                String sessionId = (String) this.second;
                String reviewCode = (String) this.third;
                boolean renew = this.flag;
                SyncSession2 session = connection.currentSession;
                // A missing session, or one whose id differs from the requested one, is reported
                // and yields null.
                if (session == null) {
                    Throwables.reportNoSession();
                    return null;
                } else if (!session.id.equals(sessionId)) {
                    Throwables.reportNoSession();
                    return null;
                } else {
                    // Removed from pending before the review check, so the entry is gone even if
                    // that check then fails.
                    connection.pending.remove(sessionId);
                    MeetingSnapshot snapshot;
                    // The snapshot checks, renewal and consent writes, and the resume or
                    // certification below all run under the session's monitor. The renewal path
                    // also takes the vault's monitor inside it.
                    synchronized (session) {
                        session.checkOpen();
                        MeetingSnapshot current = session.snapshot();
                        String code;
                        boolean awaitingReview = false;
                        // Proceeds only when the session awaits review and its topic equals the
                        // supplied review code; a null topic never matches.
                        if (current.state == PeerState.REVIEW_REQUIRED && (code = current.topic) != null && code.equals(reviewCode)) {
                            awaitingReview = true;
                        }
                        ErrorCode8 invalidState = ErrorCode8.INVALID_STATE;
                        ProtocolCodecs.require(awaitingReview, invalidState);
                        CommittedEvidence evidence = session.evidenceSource.get();
                        if (evidence != null) {
                            MeetingIntroduction introduction = session.introductionFor(evidence);
                            if (introduction != null) {
                                // The renew flag must agree with whether the snapshot is archived.
                                ProtocolCodecs.require(current.archived == renew, invalidState);
                                if (renew) {
                                    ContactRenewalBinding renewal = session.renewalFor(introduction, evidence);
                                    SecureVault vault = session.vault;
                                    synchronized (vault) {
                                        vault.submit(new StorageTask(vault, renewal, 1));
                                    }
                                    session.store.put("contact-renewal", renewal.encode());
                                    // The consent signs the introduction, the session identity and
                                    // the UTF-8 review code together.
                                    session.store.put("renewal-consent", ProtocolCodecs.signConsent(introduction.encoded(), session.identity.encoded(), ProtocolCodecs.utf8(reviewCode)));
                                }
                                // Mode 0 resumes from the token in the snapshot's notes, failing
                                // with INVALID_STATE if it is absent. Other modes certify and
                                // apply the introduction, store consent and flush.
                                if (session.mode == 0) {
                                    String token = current.notes;
                                    if (token == null) {
                                        throw new CborException(invalidState);
                                    }
                                    snapshot = session.resume(token);
                                } else {
                                    CertificateBase certificate = session.certify(introduction, evidence);
                                    session.apply(introduction, certificate, false);
                                    if (session.needsConsentUpgrade(introduction, ((Peer) certificate.subject).id)) {
                                        // Stored only when needsConsentUpgrade says the
                                        // certificate's peer requires it.
                                        session.store.put("upgrade-consent", new byte[]{1});
                                    }
                                    session.store.put("consent", ProtocolCodecs.signConsent(introduction.encoded(), session.identity.encoded(), ProtocolCodecs.utf8(reviewCode)));
                                    try {
                                        session.flush();
                                    } catch (Exception e) {
                                        // A relay rejection is handed to handleRetryable and a
                                        // snapshot is still taken. Any other exception propagates.
                                        if (!(e instanceof RelayRejectedException)) {
                                            throw e;
                                        }
                                        session.handleRetryable((RelayRejectedException) e);
                                    }
                                    // Taken again after the flush so the result reflects the
                                    // applied certificate.
                                    snapshot = session.snapshot();
                                }
                            } else {
                                ProtocolCodecs.failMissing();
                                throw null;
                            }
                        } else {
                            ProtocolCodecs.failMissing();
                            throw null;
                        }
                    }
                    PeerState connected = PeerState.CONNECTED;
                    List list;
                    // Only a CONNECTED session reloads the account list. Any other state keeps the
                    // tables already shown.
                    if (snapshot.state == connected) {
                        DraraNexApplication application = connection.app;
                        SecureVault vault = connection.requireAccount();
                        Basis basis = connection.serviceStore;
                        // Without a service store the failure is reported and the page is not
                        // updated.
                        if (basis == null) {
                            ErrorReporter.fail("Required value was null.");
                            return null;
                        }
                        IndexHost accountVault = new IndexHost(application, vault, connection.eventLog);
                        try {
                            list = accountVault.load(basis);
                        } catch (Throwable e) {
                            // The IndexHost is closed on both paths; on failure the original
                            // throwable is passed along and rethrown.
                            Objects2.closeSafely(accountVault, e);
                            throw e;
                        }
                        Objects2.closeSafely(accountVault, null);
                    } else {
                        list = connection.state.tables;
                    }
                    // refreshInvite runs after the accounts are loaded and before the page is
                    // rendered.
                    if (snapshot.state == connected) {
                        connection.refreshInvite(connection.requireService().alias);
                    }
                    // The page is replaced by a copy of the current state that carries the new
                    // snapshot and list.
                    connection.updateState(MeetingPage.copy$default(connection.state, null, false, snapshot, list, null, null, false, null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194259));
                    return Unit.INSTANCE;
                }
            }
            case 3: {
                DocumentView view = (DocumentView) this.first;
                boolean strict = this.flag;
                ConditionHost host = (ConditionHost) this.second;
                Controller controller = (Controller) this.third;
                // Short-circuits: a false condition returns false without consulting the host.
                // Strict mode needs the host to be ready and to accept the controller; otherwise
                // membership alone decides.
                return ((Boolean) ((Task) view.condition).execute()).booleanValue() && (strict ? host.isReady() && host.accepts(controller) : host.contains(controller));
            }
            case 4: {
                DelayedTaskScheduler scheduler = (DelayedTaskScheduler) this.first;
                NetworkWatcher watcher = (NetworkWatcher) this.second;
                Network network = (Network) this.third;
                boolean available = this.flag;
                NetworkSession session = scheduler.session;
                long id = watcher.id;
                boolean changed = false;
                // The session is updated only when it matches the watcher's id, holds the same
                // network and has a different availability; otherwise nothing changes.
                synchronized (session) {
                    if (session.matches(id)) {
                        if (Objects2.equal(session.network, network)) {
                            if (session.available != available) {
                                session.available = available;
                                changed = true;
                            }
                        }
                    }
                }
                // Called outside the lock and only on a real change; reporting the same
                // availability twice produces no callback.
                if (changed) {
                    scheduler.onChanged(watcher.id);
                }
                return Unit.INSTANCE;
            }
            default: {
                DeviceHandle handle = (DeviceHandle) this.first;
                String name = (String) this.second;
                String candidate = (String) this.third;
                boolean fallback = this.flag;
                // True only when the handle's name matches and either the candidate matches or the
                // fallback flag is set and the handle allows any candidate.
                if (!Objects2.equal(handle.name, name) || (!handle.matches(candidate) && !(fallback && handle.allowsAny()))) {
                    return Boolean.valueOf(result);
                }
                result = true;
                return Boolean.valueOf(result);
            }
        }
    }

    /** Rethrows a checked failure unchanged and undeclared, as the Kotlin original does. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at run time, so the original throwable is thrown as-is without
        // being declared. The RuntimeException return type lets callers write throw
        // sneakyThrow(t).
        throw (E) thrown;
    }
}
