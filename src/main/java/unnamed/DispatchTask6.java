/*
 * Runs one of thirty small actions, chosen by the integer kind (0 to 28, plus a default for every
 * other value), against a payload whose real type depends on that kind. Many branches release a
 * resource (a stream, socket, descriptor, broadcast result or buffer) and return Unit.INSTANCE.
 * Others compute a flag or a value, submit a relay request, refresh a recovery document, or run a
 * full pass of the relation coordinator's control loop. Both fields are fixed at construction, so
 * each call to get() reruns the same action on the same object, and a kind paired with a payload
 * of the wrong type fails with ClassCastException. Any throwable raised inside get() leaves
 * through rethrow unchanged, so checked exceptions such as IOException reach the caller even
 * though get() declares none.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

import org.draranex.app.DraraNexLockActivity;

/**
 * Stateless apart from its two final fields; all behaviour lives in get(), which dispatches on
 * kind every time it is called.
 */
public final class DispatchTask6 implements Task {
    /**
     * Selects the branch in get(); any value outside 0 to 28 lands in the default branch, which
     * casts the payload to Invitation and closes it.
     */
    public final int kind;
    /**
     * Has no fixed type: each branch casts it to what that branch needs, case 8 hands it back as a
     * Context, and case 27 passes it uncast to Releaser.release.
     */
    public final Object payload;

    public DispatchTask6(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object get() {
        // The whole switch sits in one try so that every branch, including those that close I/O
        // objects, reports failures through rethrow rather than wrapping them.
        try {
            // Read only by case 4, where it becomes the returned Boolean.
            boolean z = false;
            switch (this.kind) {
                case 0:
                    // Marks the account record as abandoned, but only once: with no record, or one
                    // already in phase ABANDONED, the current status is returned untouched, so
                    // repeating this kind is harmless.
                    RecoveryKitStore recoveryKitStore = (RecoveryKitStore) this.payload;
                    AccountRecord accountRecord = recoveryKitStore.state;
                    if (accountRecord == null) {
                        return recoveryKitStore.getStatus(null);
                    }
                    if (Objects2.areEqual(accountRecord.phase, "ABANDONED")) {
                        return recoveryKitStore.getStatus(null);
                    }
                    // An imported record, or one with a non-empty verified value, is not
                    // abandoned; the branch signals ALREADY_EXISTS through ThrowHelpers.throwCause
                    // instead of committing anything.
                    if (accountRecord.imported || accountRecord.verified.length() > 0) {
                        ThrowHelpers.throwCause(ProtocolErrorCode.ALREADY_EXISTS);
                        return null;
                    }
                    // The new phase is committed before getStatus is asked, so the returned status
                    // already reflects ABANDONED.
                    recoveryKitStore.commitState(AccountRecord.copyWith(accountRecord, "ABANDONED", null, null, null, null, null, null, null, null, null, null, null, null, 32765), null);
                    return recoveryKitStore.getStatus(null);
                case 1:
                    // Serialises the account record through its own encode().
                    return ((AccountRecord) this.payload).encode();
                case 2:
                    ((Dispatcher) ((SecureSessionBundle) this.payload).payload).close();
                    return Unit.INSTANCE;
                case 3:
                    // Returns a fresh iterator each call, so calling get() twice yields two
                    // independent iterations.
                    return ((Iterable) this.payload).iterator();
                case 4:
                    InvitationJournal invitationJournal = (InvitationJournal) this.payload;
                    // True only when the journal is open and its lifecycle supplier also reports
                    // true; the supplier is not consulted when the journal is closed.
                    if (invitationJournal.open && ((Boolean) ((SwitchSupplier) invitationJournal.lifecycle).get()).booleanValue()) {
                        z = true;
                    }
                    return Boolean.valueOf(z);
                case 5:
                    PendingRelay pendingRequest = (PendingRelay) this.payload;
                    // The peer fingerprint arrives as hex and is turned into raw bytes that exist
                    // only for the duration of the submit call.
                    byte[] data = RelayProtocol2.hexToBytes(pendingRequest.peer.peerFingerprint);
                    try {
                        RelayNotifyClient client = pendingRequest.client;
                        long deadline = pendingRequest.generation;
                        long timeout = pendingRequest.sequence;
                        // getClass() serves as an early null check, so a missing client fails
                        // before the PairCancelStep is built.
                        client.getClass();
                        // The request's generation is passed as the deadline and its sequence as
                        // the timeout.
                        return client.submitRequest(null, null, new PairCancelStep(client, data, deadline, timeout, 2));
                    } finally {
                        // Runs whether submitRequest returns or throws, so the fingerprint bytes
                        // are zeroed on both paths.
                        Arrays.fill(data, 0, data.length, (byte) 0);
                    }
                case 6:
                    StreamState streamState = (StreamState) this.payload;
                    RelayNotifyClient relayNotifyClient = streamState.connection.client;
                    ReservationStatus reservationStatus = ReservationStatus.CANCEL;
                    RelayNotifyPairEvent relayNotifyPairEvent = streamState.clock;
                    relayNotifyClient.getClass();
                    // The CANCEL request is submitted first, before the state check below, so a
                    // failed check still leaves this request submitted.
                    CompletableFuture future = relayNotifyClient.submitRequest(null, null, new CallbackDispatcher(relayNotifyClient, relayNotifyPairEvent, reservationStatus, 13));
                    RecoveryStore2 recoveryStore2 = streamState.buffer;
                    // compareAndSet lets only the first caller that finds stateV set attach the
                    // completion listener; a second call, or one where stateV is false, ends in
                    // the "One exact CANCEL future required" error instead of returning a future.
                    if (((AtomicBoolean) recoveryStore2.stateV).get() && ((AtomicBoolean) recoveryStore2.stateK).compareAndSet(false, true)) {
                        SyncStep syncStep = new SyncStep(0, recoveryStore2);
                        future.whenComplete(new StepListener(syncStep, 0));
                    } else {
                        ThrowHelpers.throwIllegalState("One exact CANCEL future required");
                        future = null;
                    }
                    return future;
                case 7:
                    ((Connection2) this.payload).openCount.decrementAndGet();
                    return Unit.INSTANCE;
                case 8:
                    // Returns the payload itself, cast to Context.
                    return (Context) this.payload;
                case 9:
                    RecoveryDocumentManager recoveryDocumentManager = (RecoveryDocumentManager) this.payload;
                    Unit unit = Unit.INSTANCE;
                    // Does nothing unless a refresh is pending; in every case the branch returns
                    // Unit.INSTANCE.
                    if (recoveryDocumentManager.hasPendingRefresh) {
                        // The refresh runs only while the app is unlocked and once the guard
                        // deadline has passed.
                        if (!AppLockGate.isLocked(recoveryDocumentManager.app) && SystemClock.elapsedRealtime() >= recoveryDocumentManager.guard.deadlineMillis) {
                            // Blocks the calling thread on get() until the submitted task yields
                            // the account snapshot.
                            AccountSnapshot accountSnapshot = (AccountSnapshot) recoveryDocumentManager.app.submit(new MultiFunction2(9)).get();
                            Uri accessibleUri = recoveryDocumentManager.getAccessibleUri(accountSnapshot);
                            // Without an accessible URI there is nothing to load, so the refresh
                            // is skipped quietly.
                            if (accessibleUri != null) {
                                ReceiptHeader current = recoveryDocumentManager.findCurrentReceipt(accountSnapshot);
                                RecoveryDocumentReceipt recoveryDocumentReceipt = recoveryDocumentManager.state.state;
                                String str = accountSnapshot.detail;
                                // Once a URI exists the snapshot's detail must be present, because
                                // it is compared with the stored receipt's account below.
                                if (str == null) {
                                    ThrowHelpers.throwIllegalState("Required value was null.");
                                    return null;
                                }
                                Long l = accountSnapshot.expiresAt;
                                String uri = accessibleUri.toString();
                                // getClass() acts as a null check on the URI string before it is
                                // compared.
                                uri.getClass();
                                ReceiptHeader receiptHeader = recoveryDocumentReceipt.sender;
                                // Starts true; each break from the labelled block below keeps it
                                // true, and only the in-flight test at the end can clear it.
                                boolean shouldLoad = true;
                                check:
                                {
                                    // When the stored receipt names the same account and location,
                                    // loading still goes ahead if the receipt is complete, has no
                                    // stored epoch, has an epoch differing from the snapshot's
                                    // expiry, or already carries a write proof for this account
                                    // and URI. For example, stored epoch 100 against expiresAt 200
                                    // breaks out with shouldLoad true.
                                    if (receiptHeader != null && str.equals(receiptHeader.account) && uri.equals(receiptHeader.location)) {
                                        if (recoveryDocumentReceipt.complete) {
                                            break check;
                                        }
                                        Long storedExpiry = receiptHeader.epoch;
                                        if (storedExpiry == null) {
                                            break check;
                                        }
                                        if (l == null || storedExpiry.longValue() != l.longValue()) {
                                            break check;
                                        }
                                        RecoveryDocumentWrite proof = recoveryDocumentReceipt.proof;
                                        if (proof != null && Objects2.areEqual(proof.writeToken.sender, str) && proof.writeToken.uri.equals(uri)) {
                                            break check;
                                        }
                                    }
                                    ReceiptHeader inFlight = recoveryDocumentManager.inFlightReceipt;
                                    // Reached when the stored receipt differs from the snapshot or
                                    // its epoch and expiry agree with no matching proof. Loading
                                    // then needs an in-flight receipt, an enabled guard, and a
                                    // current receipt with the same account and location that also
                                    // matches the snapshot; any missing piece sets shouldLoad
                                    // false.
                                    if (inFlight == null || !recoveryDocumentManager.guard.enabled || current == null || !Objects2.areEqual(inFlight.account, current.account) || !inFlight.location.equals(current.location) || !RecoveryDocumentManager.matchesReceipt(inFlight, accountSnapshot)) {
                                        shouldLoad = false;
                                    }
                                }
                                // A snapshot that is not ready never loads; a verified one loads
                                // whatever shouldLoad says.
                                if (accountSnapshot.ready && (accountSnapshot.verified || shouldLoad)) {
                                    recoveryDocumentManager.loadReceipt(accessibleUri, accountSnapshot);
                                }
                            }
                        }
                    }
                    return unit;
                case 10:
                    ((DraraNexLockActivity) this.payload).moveTaskToBack(true);
                    return Unit.INSTANCE;
                case 11:
                    ((BroadcastReceiver.PendingResult) this.payload).finish();
                    return Unit.INSTANCE;
                case 12:
                    ((ParcelFileDescriptor) this.payload).close();
                    return Unit.INSTANCE;
                case 13:
                    RelayLink relayLink = (RelayLink) this.payload;
                    // Hands the link to the shared pool and returns whatever submit returns,
                    // without waiting.
                    return ExecutorPools.pools.submit(new DispatchingFunction(13, relayLink));
                case 14:
                    Handle handle = (Handle) this.payload;
                    // A null handle counts as alive, so the result is false only for a handle that
                    // reports it is dead.
                    return Boolean.valueOf(handle != null ? handle.isAlive() : true);
                case 15:
                    LinearLayout linearLayout = (LinearLayout) this.payload;
                    // Switches between VISIBLE (0) and GONE (8); a view at INVISIBLE (4) is not 0,
                    // so it also becomes VISIBLE.
                    linearLayout.setVisibility(linearLayout.getVisibility() == 0 ? 8 : 0);
                    return Unit.INSTANCE;
                case 16:
                    // Serialises the persona through its own toBytes().
                    return ((PersonaData) this.payload).toBytes();
                case 17:
                    ((AssetFileDescriptor) this.payload).close();
                    return Unit.INSTANCE;
                case 18:
                    ((FileInputStream) this.payload).close();
                    return Unit.INSTANCE;
                case 19:
                    RelationCoordinator relationCoordinator = (RelationCoordinator) this.payload;
                    // Expired entries are evicted before any health or activity check, so stale
                    // state is pruned even when the pass stops early.
                    relationCoordinator.evictExpired();
                    if (relationCoordinator.healthy) {
                        if (relationCoordinator.active) {
                            // Drains the event queue one event at a time; only once poll returns
                            // null does the pass sweep the leases and then the controller's
                            // lifecycle events, after which the break ends the loop.
                            while (true) {
                                Event2 poll = (Event2) relationCoordinator.eventQueue.poll();
                                if (poll == null) {
                                    // Iterates over a list copy of the lease values, so the work
                                    // below does not walk the live map.
                                    Iterator it = ListUtil.toList(relationCoordinator.leases.values()).iterator();
                                    while (it.hasNext()) {
                                        Lease lease = (Lease) it.next();
                                        // Leases whose session is closed are skipped entirely in
                                        // this sweep.
                                        if (!lease.session.isClosed()) {
                                            ControlDemandState demandState = lease.session.demandState();
                                            if (demandState == null) {
                                                ThrowHelpers.throwIllegalState("CONTROL demand negotiation lost");
                                                return null;
                                            }
                                            // A changed timeout starts a new round: the recorded
                                            // expiry is forgotten and the flow is advanced under
                                            // the manager's lock.
                                            if (demandState.timeoutMillis != lease.round) {
                                                lease.round = demandState.timeoutMillis;
                                                lease.expiry = null;
                                                LeaseManager leaseManager = relationCoordinator.controlState;
                                                Key5 key5 = lease.key;
                                                synchronized (leaseManager) {
                                                    key5.getClass();
                                                    FlowState lookup = leaseManager.lookup(key5);
                                                    if (lookup != null) {
                                                        leaseManager.advance(lookup);
                                                    }
                                                }
                                            }
                                            // With no expiry from the controller, the finish,
                                            // quiet-ack and release steps for this lease are all
                                            // skipped.
                                            Long expiry = relationCoordinator.controlState.getExpiry(lease.key);
                                            if (expiry != null) {
                                                long longValue = expiry.longValue();
                                                if (demandState.enabled) {
                                                    Long lastEpoch = lease.expiry;
                                                    // Only an expiry not yet recorded on the lease is
                                                    // checked against the flow, so an unchanged expiry
                                                    // costs no locking.
                                                    if (lastEpoch == null || lastEpoch.longValue() != longValue) {
                                                        LeaseManager leaseManager2 = relationCoordinator.controlState;
                                                        Key5 key52 = lease.key;
                                                        boolean flowMatched = false;
                                                        synchronized (leaseManager2) {
                                                            key52.getClass();
                                                            FlowState lookup2 = leaseManager2.lookup(key52);
                                                            // The flow counts as matched only when it has an
                                                            // origin and its bytesSent equals the expiry; then
                                                            // it is marked finished with closing cleared and
                                                            // readPos stamped with the manager's current time,
                                                            // unless it was already finished and not closing.
                                                            if (lookup2 != null && lookup2.origin != null && lookup2.bytesSent == longValue) {
                                                                flowMatched = true;
                                                                if (!lookup2.finished || lookup2.closing) {
                                                                    lookup2.closing = false;
                                                                    lookup2.finished = true;
                                                                    lookup2.readPos = leaseManager2.currentTime();
                                                                }
                                                            }
                                                        }
                                                        if (flowMatched) {
                                                            // The expiry is recorded only on a match, so an
                                                            // unmatched value is tried again on the next pass.
                                                            lease.expiry = expiry;
                                                        }
                                                    }
                                                }
                                                ControlMessage quietRequest = lease.quietRequest;
                                                // A stored QUIET request is answered only while the
                                                // controller allows renewal for this key.
                                                if (quietRequest != null && relationCoordinator.controlState.canRenew(lease.key)) {
                                                    ControlSession controlSession = lease.session;
                                                    boolean quietAcked = false;
                                                    synchronized (controlSession) {
                                                        // Every check runs under the session's lock: a
                                                        // deadline clock, a live request, a pending quiet
                                                        // peer carrying this same message, and an epoch
                                                        // equal to the session's.
                                                        if (controlSession.checkNotifyDeadline != null && controlSession.hasLiveRequest()) {
                                                            PendingDemand pendingQuiet = controlSession.quietPeer;
                                                            if (Objects2.areEqual(pendingQuiet != null ? pendingQuiet.message : null, quietRequest)) {
                                                                PendingDemand pendingQuiet2 = controlSession.quietPeer;
                                                                if (pendingQuiet2 != null && pendingQuiet2.epoch == controlSession.epoch) {
                                                                    long longValue2 = ((Number) ((Supplier) controlSession.checkNotifyDeadline.clock).get()).longValue();
                                                                    PendingDemand pendingQuiet3 = controlSession.quietPeer;
                                                                    if (pendingQuiet3 == null) {
                                                                        throw new IllegalStateException("Required value was null.");
                                                                    }
                                                                    // Comparing by subtraction keeps the deadline test
                                                                    // correct across long wraparound; with a clock of
                                                                    // 1000 and a deadline of 1500 the difference is
                                                                    // -500, so the acknowledgement is still sent.
                                                                    if (longValue2 - pendingQuiet3.deadline < 0) {
                                                                        ControlMessageType controlMessageType = ControlMessageType.QUIET_ACK;
                                                                        String label = quietRequest.sessionId;
                                                                        long sequence = quietRequest.argument;
                                                                        long quietExpiry = quietRequest.nonce;
                                                                        label.getClass();
                                                                        // The QUIET_ACK reuses the request's sessionId,
                                                                        // argument and nonce, so the peer can match it to
                                                                        // its request.
                                                                        if (controlSession.sendQuiet(new ControlMessage(controlMessageType, label, sequence, quietExpiry))) {
                                                                            // Only after a successful send does the pending
                                                                            // quiet peer become both pendingCancel and
                                                                            // quietCurrent, with any pending commit dropped.
                                                                            controlSession.pendingCancel = controlSession.quietPeer;
                                                                            controlSession.quietCurrent = controlSession.quietPeer;
                                                                            controlSession.pendingCommit = null;
                                                                            quietAcked = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (quietAcked) {
                                                        // Clearing only on a sent acknowledgement means a
                                                        // failed send is retried on the next pass.
                                                        lease.quietRequest = null;
                                                    }
                                                }
                                                ControlDemand controlDemand = lease.pendingRelease;
                                                // A pending release proceeds only after the session
                                                // reports that its sequence has been
                                                // quiet-acknowledged.
                                                if (controlDemand != null && lease.session.isQuietAcked(controlDemand.sequence)) {
                                                    LeaseManager leaseManager3 = relationCoordinator.controlState;
                                                    ReleaseAction releaseAction = null;
                                                    synchronized (leaseManager3) {
                                                        FlowState lookup3 = leaseManager3.lookup(controlDemand.origin);
                                                        // Moves a QUIESCING flow to CLOSING only if its
                                                        // cause, origin tag and bytesSent all match the
                                                        // demand, it is revocable, and its lastId is still
                                                        // ahead of the current time.
                                                        if (lookup3 != null && lookup3.phase == RelationState.QUIESCING && Objects2.areEqual(lookup3.cause, controlDemand) && Objects2.areEqual(lookup3.origin, controlDemand.tag) && lookup3.bytesSent == controlDemand.sequence && LeaseManager.isRevocable(lookup3) && leaseManager3.currentTime() < lookup3.lastId) {
                                                            lookup3.phase = RelationState.CLOSING;
                                                            releaseAction = new ReleaseAction(controlDemand.origin, controlDemand);
                                                        }
                                                    }
                                                    if (releaseAction != null) {
                                                        LeaseManager leaseManager4 = relationCoordinator.controlState;
                                                        Key5 key53 = releaseAction.key;
                                                        boolean closing;
                                                        // The flow is looked up again under a separate lock
                                                        // acquisition, because it may have changed since the
                                                        // first block released the manager.
                                                        synchronized (leaseManager4) {
                                                            FlowState lookup4 = leaseManager4.lookup(key53);
                                                            if (lookup4 == null) {
                                                                closing = false;
                                                            } else {
                                                                ControlDemand controlDemand3 = releaseAction.demand;
                                                                closing = controlDemand3 != null && lookup4.phase == RelationState.CLOSING && Objects2.areEqual(lookup4.cause, controlDemand3) && LeaseManager.isRevocable(lookup4);
                                                            }
                                                        }
                                                        // The acknowledgement is checked a second time,
                                                        // right before the release is acted on.
                                                        if (closing && lease.session.isQuietAcked(controlDemand.sequence)) {
                                                            LinkedHashMap linkedHashMap = relationCoordinator.pendingReleases;
                                                            InvitationJournal repository = relationCoordinator.repository;
                                                            Key5 key54 = lease.key;
                                                            // Retirement bookkeeping happens only when the
                                                            // repository still holds a control entry for this
                                                            // key; the releases below run either way.
                                                            ControlEntry controlEntry = repository.getControl(key54.id);
                                                            if (controlEntry != null) {
                                                                // The lease must still belong to the demand's origin
                                                                // and tag, its recorded expiry must equal the demand
                                                                // sequence, and the control entry must hold no
                                                                // items; each mismatch fails with "Check failed."
                                                                if (!key54.equals(controlDemand.origin) || !Objects2.areEqual(lease.owner, controlDemand.tag)) {
                                                                    ThrowHelpers.throwIllegalState("Check failed.");
                                                                    return null;
                                                                }
                                                                Long retiredEpoch = lease.expiry;
                                                                if (retiredEpoch == null || retiredEpoch.longValue() != controlDemand.sequence || !controlEntry.items().isEmpty()) {
                                                                    ThrowHelpers.throwIllegalState("Check failed.");
                                                                    return null;
                                                                }
                                                                // Evicting again just before the capacity test frees
                                                                // room taken by entries that have just expired.
                                                                relationCoordinator.evictExpired();
                                                                // At most 128 distinct ids are kept; when 128 are
                                                                // present, a new id fails while an existing id is
                                                                // simply replaced by put.
                                                                if (linkedHashMap.size() >= 128 && !linkedHashMap.containsKey(key54.id)) {
                                                                    ThrowHelpers.throwIllegalState("Check failed.");
                                                                    return null;
                                                                }
                                                                // The retirement deadline is the clock reading plus
                                                                // 2000000000, added with addExact, so an overflowing
                                                                // sum throws ArithmeticException instead of
                                                                // wrapping.
                                                                linkedHashMap.put(key54.id, new LocalQuietRetirement(key54, lease.session, lease.owner, controlEntry.generation, controlEntry.cursor(), Math.addExact(((Number) relationCoordinator.clock.get()).longValue(), 2000000000L)));
                                                            }
                                                            // Releases the key in the coordinator with true and
                                                            // then in the control manager with false, whether or
                                                            // not a retirement record was written.
                                                            relationCoordinator.release(releaseAction.key, true);
                                                            relationCoordinator.controlState.release(releaseAction.key, false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Acts on each lifecycle event the controller reports, by its
                                    // concrete type; a type not handled here fails through
                                    // throwDefaultIndexError.
                                    Iterator it2 = relationCoordinator.controlState.getActiveLeases().iterator();
                                    while (it2.hasNext()) {
                                        LifecycleEvent lifecycleEvent = (LifecycleEvent) it2.next();
                                        if (lifecycleEvent instanceof GrantEvent) {
                                            GrantEvent grantEvent = (GrantEvent) lifecycleEvent;
                                            // A grant that dispatches as REVOKED has its key
                                            // fenced right away.
                                            if (relationCoordinator.dispatch(grantEvent) == DispatchState.REVOKED) {
                                                relationCoordinator.fence(grantEvent.key);
                                            }
                                        } else if (lifecycleEvent instanceof ControlDemandSignal) {
                                            relationCoordinator.validator.accept(((ControlDemandSignal) lifecycleEvent).label);
                                        } else if (lifecycleEvent instanceof ReleaseAction) {
                                            relationCoordinator.release(((ReleaseAction) lifecycleEvent).key, true);
                                        } else if (lifecycleEvent instanceof RenewAction) {
                                            RenewAction renewAction = (RenewAction) lifecycleEvent;
                                            Lease lease2 = (Lease) relationCoordinator.leases.get(renewAction.demand.origin.id);
                                            if (lease2 != null) {
                                                // A renewal is acknowledged at once when the session
                                                // is closed or incomingBytes rejects the sequence;
                                                // otherwise it is parked as the lease's
                                                // pendingRelease for the release step of a later
                                                // pass.
                                                if (lease2.session.isClosed() || !lease2.session.incomingBytes(renewAction.demand.sequence)) {
                                                    relationCoordinator.controlState.acknowledge(renewAction.demand);
                                                } else {
                                                    lease2.pendingRelease = renewAction.demand;
                                                }
                                            }
                                        } else if (lifecycleEvent instanceof AbortQuiet) {
                                            Lease lease3 = (Lease) relationCoordinator.leases.get(((AbortQuiet) lifecycleEvent).quiet.origin.id);
                                            if (lease3 != null) {
                                                // An aborted quiet resets the session's quiet state
                                                // only while it is open, but the parked release is
                                                // dropped in every case.
                                                if (!lease3.session.isClosed()) {
                                                    lease3.session.resetQuiet();
                                                }
                                                lease3.pendingRelease = null;
                                            }
                                        } else {
                                            ThrowHelpers.throwDefaultIndexError();
                                            return null;
                                        }
                                    }
                                    // Leaves the outer polling loop after both sweeps have run
                                    // once on an empty queue.
                                    break;
                                }
                                if (poll instanceof Ack) {
                                    Lease lease4 = (Lease) relationCoordinator.leases.get(((Ack) poll).ticket.id);
                                    // An acknowledgement is ignored unless its lease exists, still
                                    // carries the same key as the ticket, and the coordinator
                                    // reports the ticket active.
                                    if (lease4 != null && Objects2.areEqual(lease4.key, ((Ack) poll).ticket) && relationCoordinator.isActive(((Ack) poll).ticket)) {
                                        // Decode the hex digest two characters at a time
                                        ArrayList chunks = StringUtils.chunked(2, ((Ack) poll).digest);
                                        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(chunks));
                                        Iterator it3 = chunks.iterator();
                                        while (it3.hasNext()) {
                                            String chunk = (String) it3.next();
                                            BinaryReader.checkRadix(16);
                                            // Casting to byte wraps values above 127, so the chunk
                                            // "ab" (171) is stored as -85 and "01" as 1.
                                            arrayList.add(Byte.valueOf((byte) Integer.parseInt(chunk, 16)));
                                        }
                                        byte[] bytes = ListUtil.toByteArray(arrayList);
                                        boolean acknowledged = false;
                                        try {
                                            ControlEntry controlEntry2 = relationCoordinator.repository.getControl(((Ack) poll).ticket.id);
                                            // Records whether this digest's flag was already TRUE
                                            // before the acknowledgement, so the supplier below is
                                            // consulted only for a digest's first acknowledgement.
                                            boolean wasSet = Objects2.areEqual(controlEntry2 != null ? controlEntry2.flags.get(((Ack) poll).digest) : null, Boolean.TRUE);
                                            ControlEntry acknowledgeControl = relationCoordinator.repository.acknowledgeControl(((Ack) poll).ticket.id, ((Ack) poll).digest, new ChainedTask(relationCoordinator, poll, lease4, bytes, 9));
                                            if (acknowledgeControl != null) {
                                                // A positive cursor must extend the ticket's lease
                                                // in the controller; a refused extension fails the
                                                // check.
                                                if (acknowledgeControl.cursor() > 0 && !relationCoordinator.controlState.extend(((Ack) poll).ticket, acknowledgeControl.cursor())) {
                                                    throw new IllegalStateException("Check failed.");
                                                }
                                                if (!wasSet) {
                                                    lease4.session.getClass();
                                                    relationCoordinator.supplier.get();
                                                }
                                                acknowledged = true;
                                            }
                                        } finally {
                                            // The decoded digest bytes are wiped whether the
                                            // acknowledgement succeeded, returned null or threw.
                                            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                                        }
                                        if (acknowledged) {
                                            // Reconciliation runs only for a non-null
                                            // acknowledgement, and only after the bytes have been
                                            // wiped.
                                            relationCoordinator.reconcile(lease4);
                                        }
                                    }
                                } else {
                                    // Apart from Ack, only Quiet events are accepted; any other
                                    // queued event aborts the pass through throwDefaultIndexError.
                                    if (!(poll instanceof Quiet)) {
                                        ThrowHelpers.throwDefaultIndexError();
                                        return null;
                                    }
                                    Lease lease5 = (Lease) relationCoordinator.leases.get(((Quiet) poll).ticket.id);
                                    if (lease5 != null && Objects2.areEqual(lease5.key, ((Quiet) poll).ticket) && relationCoordinator.isActive(((Quiet) poll).ticket)) {
                                        // A QUIET frame is stored for the quiet-ack step of the
                                        // lease sweep.
                                        if (((Quiet) poll).frame.kind == ControlMessageType.QUIET) {
                                            lease5.quietRequest = ((Quiet) poll).frame;
                                        }
                                        // QUIET_CANCEL drops both the parked release and any
                                        // stored quiet request, then advances the flow under the
                                        // manager's lock.
                                        if (((Quiet) poll).frame.kind == ControlMessageType.QUIET_CANCEL) {
                                            lease5.pendingRelease = null;
                                            lease5.quietRequest = null;
                                            LeaseManager leaseManager6 = relationCoordinator.controlState;
                                            Key5 ticket = ((Quiet) poll).ticket;
                                            synchronized (leaseManager6) {
                                                ticket.getClass();
                                                FlowState lookup5 = leaseManager6.lookup(ticket);
                                                if (lookup5 != null) {
                                                    leaseManager6.advance(lookup5);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // When the coordinator is healthy but inactive, pending releases are
                            // dropped and the event queue is left undrained.
                            relationCoordinator.pendingReleases.clear();
                        }
                    } else {
                        // An unhealthy coordinator is disabled before the error is raised, so
                        // later passes see it disabled.
                        relationCoordinator.setEnabled(false);
                        ThrowHelpers.throwIllegalState("CONTROL demand callback capacity");
                        return null;
                    }
                    return Unit.INSTANCE;
                case 20:
                    ((SSLSocket) this.payload).startHandshake();
                    return Unit.INSTANCE;
                case 21:
                    Disposable disposable = (Disposable) this.payload;
                    ConnectionErrorCode connectionErrorCode = ConnectionErrorCode.CLOSED;
                    RingBufferHandler ringBufferHandler = disposable.readCallback;
                    Set pendingFutures = disposable.pending;
                    byte[] bArr = ringBufferHandler.buffer;
                    // The ring buffer is zeroed and its read position and available count reset to
                    // 0, so no stale bytes can be read afterwards.
                    Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                    ringBufferHandler.readPos = 0;
                    ringBufferHandler.available = 0;
                    CompletableFuture completableFuture = ringBufferHandler.pendingFuture;
                    if (completableFuture != null) {
                        // A read waiting on the ring buffer fails with a CLOSED ClosedException
                        // rather than being left pending.
                        completableFuture.completeExceptionally(new ClosedException(connectionErrorCode, 0));
                    }
                    ringBufferHandler.pendingFuture = null;
                    // Iterates a list copy of the pending set, so clearing the set afterwards does
                    // not disturb the loop.
                    Iterator it4 = ListUtil.toList(pendingFutures).iterator();
                    while (it4.hasNext()) {
                        ((CompletableFuture) it4.next()).completeExceptionally(new ClosedException(connectionErrorCode, 0));
                    }
                    pendingFutures.clear();
                    byte[] bArr2 = disposable.buffer;
                    Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
                    // The sender callback runs last, after every future has failed and both
                    // buffers are zeroed.
                    disposable.sender.invoke(disposable);
                    return Unit.INSTANCE;
                case 22:
                    PrivateVault privateVault = (PrivateVault) this.payload;
                    // True only when the vault is neither closed nor uncertain.
                    return Boolean.valueOf(privateVault.closed || privateVault.uncertain ? false : true);
                case 23:
                    // True while the client's closed flag is still false.
                    return Boolean.valueOf(!((RecoveryProvisionTlsClient) this.payload).closed.get());
                case 24:
                    IdentityRecord identityRecord = (IdentityRecord) this.payload;
                    // Builds a two-pair structure, a fixed domain label and the encoded identity,
                    // and returns its digest, so the result changes when either pair changes.
                    return RelationProtocol.toDigest(RelationProtocol.fromPairs(new ValuePair[]{new ValuePair("domain", new StringValue2("LSSP/0-EXP6-CRYPTO-IDENTITY")), new ValuePair("identity", identityRecord.encode())}));
                case 25:
                    TimedFuture timedFuture = (TimedFuture) this.payload;
                    // Finishes the timed future with no value and a CANCELLED ReadException.
                    TimedFuture.finish$default(timedFuture, null, new ReadException(LockFailure.CANCELLED), 1);
                    return Unit.INSTANCE;
                case 26:
                    byte[] bArr3 = ((FutureSlot) this.payload).payload;
                    // A slot without a payload is skipped; otherwise its bytes are zeroed in
                    // place.
                    if (bArr3 != null) {
                        Arrays.fill(bArr3, 0, bArr3.length, (byte) 0);
                    }
                    return Unit.INSTANCE;
                case 27:
                    // Passes the payload uncast to Releaser.release.
                    Releaser.release(this.payload);
                    return Unit.INSTANCE;
                case 28:
                    ((Socket) this.payload).close();
                    return Unit.INSTANCE;
                default:
                    ((Invitation) this.payload).close();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Catches every throwable, including Errors, and passes it on unchanged.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets the call site be written as throw rethrow(...) so
        // the compiler sees every path end.
        throw (T) thrown;
    }
}
