/*
 * Holds one device's meeting connection for the app: the account vault, the relay catalog and
 * service store loaded for it, the relay lease, the current SyncSession2 and the MeetingPage shown
 * to the screens. User actions enter through connectWithDefaults and connectOrQueue. These start
 * one connect at a time on the single connectExecutor thread, keep at most one request waiting in
 * pendingConnect, and hand on task objects such as FlowTask and SessionTask3 that carry this
 * connection. While a meeting is open, scheduleReconnect plans ConnectionTask runs on the separate
 * scheduler thread, and pollMeeting plans the next read after each one. Page changes are published
 * through updateState, which merges stored tables, passes derived fields into the copy and posts a
 * RefreshTask to the main thread; resetState is the only other writer of the page. resetState
 * drops the invitation being viewed, while disconnect also closes the session and the relay lease.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.draranex.app.DraraNexApplication;

public final class PersonaConnection {
    /**
     * The dpr2 invitation link that openLink accepted. checkInvitationUnchanged compares it with
     * the link an action started with, and resetState clears it.
     */
    public String invitationUrl;
    /**
     * Set to null at the start of each loadService, and filled again only when the account is
     * READY, does not need its kit and has an id.
     */
    public volatile RelayCatalog currentRelay;
    public volatile String connectionId;
    /**
     * Set by onChannelOpened. shouldReconnect, canPublish and checkMeetingUnchanged all require
     * it.
     */
    public volatile boolean hasSession;
    /**
     * Set by open once a session is on its relay. shouldReconnect and canPublish require it
     * together with hasSession.
     */
    public volatile boolean networkAvailable;
    public ConnectionListener listener;
    public SecureVault account;
    public MeetingService service;
    public Basis serviceStore;
    /**
     * The relay lease that openSession starts. disconnect closes it, and openSession closes and
     * clears it itself when awaiting or binding the lease fails.
     */
    public RelayLeaseScope connection;
    /**
     * The open meeting. open and recoverFromStaleSession replace it; disconnect and joinMeeting
     * set it to null before closing the old one.
     */
    public volatile SyncSession2 currentSession;
    /**
     * Guarded by this object's monitor, because scheduleReconnect, the only method that writes it
     * after construction, is synchronized.
     */
    public ScheduledFuture<?> reconnectTask;
    /**
     * fallbackInvite, pendingLink and invitationUrl are the three slots that openLink fills, one
     * for each kind of link it accepts. reload and resolveAuthorized reopen the first non-null
     * one, taken in that order.
     */
    public String fallbackInvite;
    /**
     * The relay authority the current link was opened under. After a reload the link is reopened
     * only while the catalog's authority still equals it; both being null also counts as equal.
     */
    public Challenge2 pendingInviteKey;
    public String pendingLink;
    public RelayGuestInvitation pendingInvitation;
    /**
     * The setup plan for a local contact's dpr1 invitation. resetState sets its ready flag to
     * false before dropping the reference.
     */
    public RelayServiceSetupPlan pendingRelay;
    public RelayInvitationLocalState contact;
    public String inviteToken;
    /**
     * The lease granted in openSession. resolveInvitation builds a relay invitation with it only
     * when its owner binding names this account.
     */
    public RelayAccountRuntimeLease meetingSession;
    /**
     * Invitation text cached by resolveInvitation together with the session key it belongs to.
     * disconnect clears it.
     */
    public ValuePair<String, String> cachedText;
    /**
     * The decoded short reference cached by loadShortReference together with its session key. The
     * PreparedInvitation it holds is closed when it is replaced and on disconnect.
     */
    public ValuePair<String, PreparedInvitation> cachedReference;
    public final DraraNexApplication app;
    public final TimingRecorder eventLog = new TimingRecorder();
    /**
     * A single worker thread. startConnect runs each ConnectRunnable here, and onDevicesUpdated
     * queues ConnectionTask(this, 0) here too, so these run one after another in the order they
     * were submitted.
     */
    public final ScheduledExecutorService connectExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory3(5));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * connectOrQueue sets it to start a connect, and clears it only when it finds nothing queued.
     * updateState copies its value into every page it publishes.
     */
    public final AtomicBoolean connecting = new AtomicBoolean();
    /**
     * While set, scheduleReconnect plans nothing and canPublish returns false.
     */
    public final AtomicBoolean closing = new AtomicBoolean();
    /**
     * A second single thread for the delayed ConnectionTask(this, 3) that scheduleReconnect plans,
     * so a waiting poll never occupies connectExecutor.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory3(6));
    /**
     * The cancel action for the work in progress. cancelPending takes it with getAndSet and runs
     * it at most once.
     */
    public final AtomicReference<Task> cancelCallback = new AtomicReference<>(null);
    /**
     * The result an invitation check is bound to. checkInvitationUnchanged compares it by
     * identity, onDevicesUpdated clears its valid flag when the contact changed, and cancelPending
     * sets it to null.
     */
    public final AtomicReference<SessionResult> activeKey = new AtomicReference<>(null);
    /**
     * Passed to TableProtocol.loadAndNotify by refreshInvite and emptied by disconnect.
     */
    public final LinkedHashSet listeners = new LinkedHashSet<>();
    /** The screens that follow the page; unlike listeners (the invites already published), a disconnect keeps them. */
    public final LinkedHashSet pageListeners = new LinkedHashSet<>();
    /**
     * Hands out the ExpiringEntry tokens that actions carry, and isCurrent tells whether a token
     * is still the latest. When current() throws, startQrInvite and refreshContacts do nothing.
     */
    public final OperationScope resultHolder = new OperationScope();
    /** The result scope again, as a download's handshake takes its token from it. */
    public final OperationScope handshake = resultHolder;
    /**
     * The last published page. It is volatile, so any thread reads the last whole page that
     * updateState or resetState wrote.
     */
    public volatile MeetingPage state = new MeetingPage();
    /**
     * Its blocked field holds the session key blocked on this phone. handleError sets it and
     * reload clears it when the account's authority changes; the checks and updateState read it
     * through checkNotBlocked and isBlocked.
     */
    public final BlockedContacts dedupe = new BlockedContacts();
    /** Ids of the meeting sessions whose review is still pending. */
    public final java.util.Set<String> pending = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Holds at most one waiting connect request. A newer request replaces one that has not been
     * taken yet.
     */
    public final AtomicReference<PendingAction> pendingConnect = new AtomicReference<>(null);

    /**
     * Only app is set here. account, serviceStore and currentRelay arrive later through
     * loadService.
     */
    public PersonaConnection(DraraNexApplication app) {
        this.app = app;
    }

    /**
     * Reads the flag bits as follows. Bit 1 clear asks for a confirm trace, and bit 2 clear asks
     * for an invitation to be created. Bit 4 set replaces the caller's failure context with new
     * MeetingActionFailureContext(null, 3). For example, flags 3 gives no trace and no invitation
     * and keeps the context; flags 7 does the same but replaces the context; flags 1 gives no
     * trace but keeps createInvite true.
     */
    public static void connectWithDefaults(PersonaConnection connection, MeetingActionFailureContext failureContext, Task block, int flags) {
        connection.connectOrQueue((flags & 1) == 0, (flags & 2) == 0, (flags & 4) != 0 ? new MeetingActionFailureContext(null, 3) : failureContext, block);
    }

    // Fails unless the meeting shown when the action started is still the current one.
    public static final void checkMeetingUnchanged(PersonaConnection connection, SyncSession2 session, ExpiringEntry token, SyncSession2 expected, RecoveryGuard ticket) {
        connection.dedupe.checkNotBlocked(session.key);
        // Passes only when all of these hold: the connection still has a session, the token is
        // still the latest, the session is both the current one and the one the action expected,
        // the ticket is still active, and the app lock is off. Any other case ends in
        // MEETING_UI_CHANGED. The blocked-key check on the session's key runs before any of these
        // comparisons.
        if (connection.hasSession && connection.resultHolder.isCurrent(token) && connection.currentSession == session && session == expected && ticket.active.get()) {
            if (!AppLockGate.isLocked(connection.app)) {
                return;
            }
        }
        Errors.fail("MEETING_UI_CHANGED");
    }

    // Fails unless the invitation shown when the action started is still the current one.
    public static final void checkInvitationUnchanged(PersonaConnection connection, ExpiringEntry token, RecoveryGuard ticket, String link, Challenge2 authority, SessionResult result) {
        // Links and authorities are compared with equalsOrBothNull, so both being null counts as
        // unchanged. The result must be the very object held in activeKey and still valid;
        // cancelPending and onDevicesUpdated can undo either condition.
        if (connection.resultHolder.isCurrent(token) && ticket.active.get() && Objects2.equalsOrBothNull(connection.invitationUrl, link) && Objects2.equalsOrBothNull(connection.pendingInviteKey, authority) && connection.activeKey.get() == result && result.valid.get()) {
            if (!AppLockGate.isLocked(connection.app)) {
                return;
            }
        }
        Errors.fail("MEETING_UI_CHANGED");
    }

    // The checks and the connect entry under the names their callers use.
    public static final void connect(PersonaConnection connection, SyncSession2 session, ExpiringEntry token, SyncSession2 expected, RecoveryGuard ticket) {
        checkMeetingUnchanged(connection, session, token, expected, ticket);
    }

    public static final void onRefreshUpdated(PersonaConnection connection, ExpiringEntry token, RecoveryGuard ticket, String link, Challenge2 authority, SessionResult result) {
        checkInvitationUnchanged(connection, token, ticket, link, authority, result);
    }

    /**
     * Forwards the flags unchanged, so the bit meanings described at connectWithDefaults apply.
     */
    public static void launch(PersonaConnection connection, MeetingActionFailureContext failureContext, Task block, int flags) {
        connectWithDefaults(connection, failureContext, block, flags);
    }

    public final MeetingService requireService() {
        MeetingService value = this.service;
        if (value != null) {
            return value;
        }
        Errors.fail("NO_SERVICE");
        return null;
    }

    /**
     * The key is checked against the store only when the default store is READY. Any other status,
     * DORMANT included, goes to invalidState; refreshInvite and startQrInvite accept DORMANT.
     */
    public final void verifyInvite(Challenge2 key) {
        AccountSnapshot snapshot = requireAccount().openDefaultStore(null);
        if (snapshot.status == KitState.READY) {
            key.checkAgainst(snapshot);
            return;
        }
        Errors.invalidState();
    }

    /**
     * Reloads the relay catalog and maps option to the catalog's equivalent entry, but only under
     * the same relay authority. Any mismatch becomes RelayUiChangedException. In that case the
     * services are reloaded, the invitation state is reset, and the invitation link is reopened if
     * the authority is still the one it was opened under. The exception is then thrown on, so the
     * caller's action stops.
     */
    public final RelayOption resolveAuthorized(Challenge2 authority, RelayOption option) {
        try {
            try {
                DraraNexApplication application = this.app;
                RelayCatalog catalog;
                try {
                    CatalogLoad load = new CatalogLoad(false);
                    // Runs the catalog load as a SwitchTask2 on the app's task runner, and blocks
                    // on get until it finishes.
                    catalog = (RelayCatalog) application.submitTask(new SwitchTask2(application, load, 12)).get();
                } catch (ExecutionException e) {
                    // An unavailable authority counts as a changed screen. Every other failure
                    // passes through as the ExecutionException.
                    if (e.getCause() instanceof AuthorityUnavailableException) {
                        throw new RelayUiChangedException();
                    }
                    throw e;
                }
                if (catalog == null) {
                    throw new RelayUiChangedException();
                }
                if (!catalog.relay.equals(authority)) {
                    throw new RelayUiChangedException();
                }
                // A null result means the option has no equivalent in the reloaded catalog.
                RelayOption resolved = catalog.findEquivalent(option);
                if (resolved == null) {
                    throw new RelayUiChangedException();
                }
                return resolved;
            } catch (RelayUiChangedException changed) {
                // Read before resetState clears these fields. fallbackInvite wins over
                // pendingLink, which wins over invitationUrl.
                String link = this.fallbackInvite;
                if (link == null) {
                    link = pendingLink;
                    if (link == null) {
                        link = invitationUrl;
                    }
                }
                // Captured for the same reason, since resetState sets pendingInviteKey to null.
                Challenge2 previousKey = this.pendingInviteKey;
                loadService();
                resetState();
                // currentRelay here is what loadService just loaded, and is null for an account
                // that is no longer ready. In that case the link is reopened only if previousKey
                // was null as well.
                if (link != null) {
                    RelayCatalog catalog = currentRelay;
                    if (Objects2.equalsOrBothNull(catalog != null ? catalog.relay : null, previousKey)) {
                        openLink(link);
                    }
                }
                // Thrown even after the link is reopened, so the action that called this method
                // still fails.
                throw changed;
            }
        } catch (Throwable failure) {
            // sneakyThrow lets the checked ExecutionException and InterruptedException from get
            // leave this method without a throws clause.
            throw sneakyThrow(failure);
        }
    }

    /**
     * Flags 3 mean no confirm trace and no invitation, and the LOCAL_READ context is kept.
     */
    public final void refreshLocal() {
        connectWithDefaults(this, new MeetingActionFailureContext(SessionAction.LOCAL_READ, 2), new FlowTask(this, 0), 3);
    }

    /**
     * Replaces any planned poll with a new one. The method is synchronized, so cancelling the old
     * task and storing the new one cannot interleave with another call.
     */
    public final synchronized void scheduleReconnect() {
        Future task = this.reconnectTask;
        if (task != null) {
            // cancel(false) lets a poll that has already started run to its end.
            task.cancel(false);
        }
        MeetingSnapshot connected = null;
        this.reconnectTask = null;
        // When no reconnect is wanted, or the connection is closing, reconnectTask stays null.
        if (shouldReconnect() && !closing.get()) {
            MeetingSnapshot relay = state.relay;
            // The delay is 1000 ms, unless the published meeting is CONNECTED with a startTime of
            // at least 1000, which is then used as the delay in ms. For example, a startTime of
            // 400 gives 1000 ms and a startTime of 5000 gives 5000 ms. A meeting in any other
            // state waits 1000 ms.
            long delay = 1000L;
            if (relay != null) {
                if (relay.state == PeerState.CONNECTED) {
                    connected = relay;
                }
                if (connected != null) {
                    long interval = connected.startTime;
                    if (interval >= 1000L) {
                        delay = interval;
                    }
                }
            }
            // ConnectionTask(this, 3) runs on scheduler, not on connectExecutor.
            this.reconnectTask = scheduler.schedule(new ConnectionTask(this, 3), delay, TimeUnit.MILLISECONDS);
        }
    }

    public final void startConnect(boolean confirmTrace, boolean createInvite, MeetingActionFailureContext failureContext, Task block) {
        EventToken snapshot;
        // When a trace is asked for, the log snapshot is taken before CONFIRM_ENQUEUED is
        // recorded, and the snapshot travels with the runnable.
        if (confirmTrace) {
            snapshot = this.eventLog.captureSnapshot();
            TimingRecorder.recordSample(this.eventLog, TableEvent.CONFIRM_ENQUEUED, null, null, null, null, null, null, null, 254);
        } else {
            snapshot = null;
        }
        // The page is published before the runnable is queued, so it goes out even while the
        // runnable waits behind earlier work on connectExecutor.
        updateState(MeetingPage.copy$default(this.state, null, true, null, null, null, null, false, EmptyList.EMPTY, null, null, null, null, null, null, false, null,
                false, false, 0L, null, null, null, 4194141));
        this.connectExecutor.execute(new ConnectRunnable(snapshot, this, block, createInvite, failureContext));
    }

    public final SecureVault requireAccount() {
        SecureVault value = this.account;
        if (value != null) {
            return value;
        }
        Errors.fail("NO_ACCOUNT");
        return null;
    }

    /**
     * Binds this.service for serviceId. A null serviceId selects the local service and starts no
     * relay lease. Any other id starts a foreground relay request for the account and binds the
     * service to the granted lease, applying grant when one is given. When expectedService is
     * given, it must name the same id and, on the relay path, match the lease's note binding.
     */
    public final void openSession(String serviceId, Challenge2 oldAuthority, RelayOption expectedService, RelayBootstrapGrant grant) {
        // equalsOrBothNull makes an expected option with a null id match only a null serviceId.
        if (expectedService != null && !Objects2.equalsOrBothNull(expectedService.id, serviceId)) {
            Errors.invalidState();
            return;
        }
        Basis capability = this.serviceStore;
        if (capability != null) {
            // The id must be an allowed key of the service store; otherwise the call ends in
            // invalidState.
            if (capability.isAllowedKey(serviceId)) {
                MeetingService found = capability.requireServiceByName(serviceId);
                // On the local path, expectedService must allow relays and have a null id, and the
                // store must allow the null key with an enabled authenticator. Any miss ends in
                // invalidState.
                if (serviceId == null) {
                    if (oldAuthority != null) {
                        verifyInvite(oldAuthority);
                    }
                    if (expectedService != null) {
                        boolean local = expectedService.id == null;
                        if (!expectedService.allowsRelay || !local) {
                            Errors.invalidState();
                            return;
                        }
                    }
                    if (capability.isAllowedKey(null) && (Boolean) found.authenticator.isEnabled()) {
                        this.service = found;
                        return;
                    }
                    Errors.invalidState();
                    return;
                }
                AccountSnapshot authority = requireAccount().openDefaultStore(null);
                // With an old authority, the account must be READY and the authority is checked
                // against it. Without one, the snapshot alone supplies the account id and the
                // expiry.
                if (oldAuthority != null && authority.status != KitState.READY) {
                    Errors.invalidState();
                    return;
                }
                if (oldAuthority != null) {
                    oldAuthority.checkAgainst(authority);
                }
                String accountId;
                // The account id is oldAuthority.detail when present, and otherwise the snapshot's
                // detail. If both are null, the call fails as a required value; the expiry follows
                // the same source order.
                if (oldAuthority == null || (accountId = oldAuthority.detail) == null) {
                    accountId = authority.detail;
                    if (accountId == null) {
                        Checks.failRequired("Required value was null.");
                        return;
                    }
                }
                long expiry;
                if (oldAuthority != null) {
                    expiry = oldAuthority.expiresAt;
                } else {
                    Number expires = authority.expiresAt;
                    if (expires == null) {
                        Checks.failRequired("Required value was null.");
                        return;
                    }
                    expiry = expires.longValue();
                }
                // The lease is stored in connection before awaitLease. On any failure while
                // awaiting, checking or binding, it is cleared and closed, and the failure is
                // rethrown.
                RelayLeaseScope scope = this.app.startRelayRequest(serviceId, accountId, expiry, SessionMode.FOREGROUND);
                this.connection = scope;
                try {
                    RelayAccountRuntimeLease grantLease = scope.awaitLease();
                    if (expectedService != null) {
                        ProtocolUtil.checkNoteBinding(expectedService, grantLease.getConnection(), grantLease.getTiming(), grantLease.getCredentials());
                    }
                    this.meetingSession = grantLease;
                    // The grant is null for a fresh meeting, and is the decoded resume grant when
                    // recoverFromStaleSession calls this method.
                    this.service = (MeetingService) AuthorityOps.bindAccount(grantLease, grant).value;
                    return;
                } catch (Throwable th) {
                    this.connection = null;
                    scope.close();
                    throw th;
                }
            }
            Errors.invalidState();
            return;
        }
        Checks.failRequired("Required value was null.");
    }

    public final void connectOrQueue(boolean confirmTrace, boolean createInvite, MeetingActionFailureContext failureContext, Task block) {
        // The first compare-and-set starts a connect when none is running.
        if (this.connecting.compareAndSet(false, true)) {
            startConnect(confirmTrace, createInvite, failureContext, block);
        } else {
            // Otherwise the request is parked, replacing any parked one, and the flag is tried
            // again. If the running connect cleared the flag in between, this thread takes
            // whatever is parked, which may be an even newer request from another thread.
            this.pendingConnect.set(new PendingAction(confirmTrace, createInvite, failureContext, block));
            if (this.connecting.compareAndSet(false, true)) {
                PendingAction action = this.pendingConnect.getAndSet(null);
                // Another thread already took the parked request, so the flag just won is given
                // back.
                if (action == null) {
                    this.connecting.set(false);
                } else {
                    startConnect(action.traceConfirm, action.creatingInvitation, action.failure, (Task) action.block);
                }
            }
        }
    }

    /**
     * Loads the entries for selectionId, which must be the alias of the bound service, under an
     * authority built from a fresh store read. READY and DORMANT are both accepted, but a store
     * that needs its kit is not. A missing id or expiry ends in Checks.unavailable.
     */
    public final void refreshInvite(String selectionId) {
        BlockedContacts blocked = this.dedupe;
        SyncSession2 session = this.currentSession;
        RelayOption none = null;
        blocked.checkNotBlocked(session != null ? session.key : null);
        MeetingService current = this.requireService();
        if (Objects2.equalsOrBothNull(current.alias, selectionId)) {
            AccountSnapshot snapshot = requireAccount().openDefaultStore(null);
            if (!snapshot.needsKit && ByteArrays.asList(new KitState[]{KitState.READY, KitState.DORMANT}).contains(snapshot.status)) {
                String id = snapshot.detail;
                if (id != null) {
                    Long expires = snapshot.expiresAt;
                    if (expires != null) {
                        long expiry = expires;
                        Challenge2 authority = new Challenge2(expiry, id);
                        DraraNexApplication application = this.app;
                        RelayCatalog catalog = currentRelay;
                        // The catalog entry (null without a catalog) and the published listeners
                        // go to loadAndNotify, with a DispatchTask3 carrying the authority and
                        // service as its callback.
                        TableProtocol.loadAndNotify(application, selectionId, authority, catalog != null ? catalog.findEntry(selectionId) : none, this.listeners, new DispatchTask3(this, authority, current, 5));
                        return;
                    }
                    Checks.unavailable();
                    return;
                }
                Checks.unavailable();
                return;
            }
            Checks.unavailable();
            return;
        }
        Errors.invalidState();
    }

    public final void cancelPending() {
        // activeKey is cleared before the callback runs, so any invitation check that follows
        // fails.
        this.activeKey.set(null);
        // getAndSet hands the callback to a single caller. Whatever it throws is dropped, so
        // resetState and disconnect carry on after it.
        Task cancel = cancelCallback.getAndSet(null);
        if (cancel != null) {
            try {
                cancel.run();
            } catch (Throwable supp) {
            }
        }
    }

    /**
     * Forgets the invitation being viewed, but keeps the session and the lease.
     */
    public final void resetState() {
        cancelPending();
        this.invitationUrl = null;
        RelayServiceSetupPlan plan = this.pendingRelay;
        if (plan != null) {
            // The ready flag is cleared under the plan's own monitor before the reference is
            // dropped, so anything still holding the plan reads ready as false.
            synchronized (plan) {
                plan.ready = false;
            }
        }
        this.pendingRelay = null;
        this.contact = null;
        this.inviteToken = null;
        this.fallbackInvite = null;
        this.pendingLink = null;
        this.pendingInviteKey = null;
        this.pendingInvitation = null;
        // Written directly rather than through updateState, so no stored-table merge and no
        // main-thread refresh happen here. The page timestamp is raised by one; for example, 41
        // becomes 42.
        this.state = MeetingPage.copy$default(this.state, null, false, null, null, null, null, false, null, null, null, null, null, null, null, false, null,
                false, false, this.state.timestamp + 1L, null, null, null, 3682287);
    }

    /**
     * Queues a session update for the current token and session, under an authority built from the
     * published account snapshot rather than a fresh store read. The call returns without any
     * trace when there is no token or no published account. It also returns silently when the
     * account needs its kit, is neither READY nor DORMANT, or lacks an id or an expiry.
     */
    public final void startQrInvite(boolean fromQr, Transform callback) {
        Object current;
        try {
            current = this.resultHolder.current();
        } catch (Throwable e) {
            current = new ResultFailure(e);
        }
        boolean failed = current instanceof ResultFailure;
        ExpiringEntry token = (ExpiringEntry) (failed ? null : current);
        if (token != null) {
            SyncSession2 session = this.currentSession;
            AccountSnapshot snapshot = this.state.account;
            if (snapshot != null) {
                Object parsed;
                try {
                    if (snapshot.needsKit || !ByteArrays.asList(new KitState[]{KitState.READY, KitState.DORMANT}).contains(snapshot.status)) {
                        throw new AuthorityUnavailableException();
                    }
                    String id = snapshot.detail;
                    if (id == null) {
                        throw new AuthorityUnavailableException();
                    }
                    Long expires = snapshot.expiresAt;
                    if (expires == null) {
                        throw new AuthorityUnavailableException();
                    }
                    long expiry = expires;
                    parsed = new Challenge2(expiry, id);
                } catch (Throwable e) {
                    parsed = new ResultFailure(e);
                }
                Challenge2 authority = (Challenge2) (!(parsed instanceof ResultFailure) ? parsed : null);
                if (authority != null) {
                    // The action tag reports a failure either as a QR invitation failure or as a
                    // generic one. Flags 3 keep that context.
                    SessionAction action = fromQr ? SessionAction.INVITATION_QR : SessionAction.OTHER;
                    connectWithDefaults(this, new MeetingActionFailureContext(action, 2), new SessionUpdateTask(this, authority, fromQr, token, session, callback), 3);
                }
            }
        }
    }

    /** Queues a new meeting on the relay service [serviceId] (the meeting screen's chosen relay). */
    public final void createMeeting(String serviceId) {
        // Flags 1 mean no confirm trace and invitation creation on; the OTHER context is kept.
        connectWithDefaults(this, new MeetingActionFailureContext(SessionAction.OTHER, 2), new SessionTask3(this, serviceId, 2), 1);
    }

    /**
     * Opens a new meeting on the relay service [serviceId] under the account's relay authority:
     * the session is created on the relay (admission with proof of work, then CREATE), its start
     * is kept in the account's meeting index and its invitation, the v2 link that the peer's camera
     * reads, carries the account's signed bootstrap offer; this device's introduction is bound to it.
     * The meeting then waits for the peer.
     */
    public final void openMeeting(String serviceId) {
        // The snapshot is read before resetState and disconnect. Its id and expiry form the
        // authority that the relay request is opened under.
        AccountSnapshot snapshot = requireAccount().openDefaultStore(null);
        RelayCatalog catalog = this.currentRelay;
        RelayOption option = catalog != null && serviceId != null ? catalog.findEntry(serviceId) : null;
        // The relay must be listed and available in the loaded catalog, and the account must be
        // READY, not need its kit, and have both an id and an expiry. A null serviceId also fails
        // here, because no option is looked up for it.
        if (option == null || !option.available || snapshot.status != KitState.READY || snapshot.needsKit
                || snapshot.detail == null || snapshot.expiresAt == null) {
            Errors.invalidState();
            return;
        }
        // Any earlier invitation, session and lease are dropped first. openSession then starts a
        // new relay lease and sets service.
        resetState();
        disconnect();
        openSession(serviceId, new Challenge2(snapshot.expiresAt, snapshot.detail), option, null);
        MeetingService service = requireService();
        // 16 random bytes written as hex give a 32-character meeting id. It is used as the session
        // key and to name the session's store.
        String meetingId = Utils.toHex(ProtocolCodecs.randomBytes(16));
        Store store = AuthorityOps.sessionStore(this.app, meetingId);
        SyncSession2 session;
        try {
            // The tracker keeps a timings list, which handleError copies into the error details.
            SecureSession3 tracker = new SecureSession3(service, store, this.eventLog);
            SessionState4 created = tracker.create(new SyncStep(30, store));
            IndexHost index = new IndexHost(this.app, requireAccount(), this.eventLog);
            // The index is closed on both paths. On failure, closeWithSuppressed attaches any
            // close error to the original one before that is rethrown.
            try {
                index.saveStart(meetingId, service.port, null, service);
            } catch (Throwable e) {
                Objects2.closeWithSuppressed(index, e);
                throw e;
            }
            Objects2.closeWithSuppressed(index, null);
            RegexPattern secret = new RegexPattern();
            // A fresh 32-byte secret for the bootstrap offer, held in a wrapper so the account
            // action can read it.
            secret.pattern = new SecretBytes(ProtocolCodecs.randomBytes(32));
            // The account action returns a pair, with the invitation as first and the bootstrap
            // reducer as second.
            ValuePair offered = (ValuePair) requireAccount().runWithDefault(
                    (Action2) new InviteActionLambda(service, created, snapshot.label, secret, tracker, 12));
            MeetingInvitation2 invitation = (MeetingInvitation2) offered.first;
            // This device's introduction, bound to the invitation, with a fresh seal key for the peer.
            RegexPattern sealKey = new RegexPattern();
            sealKey.pattern = FieldElement.newSealed(service.port);
            ValuePair introduced = (ValuePair) requireAccount().runWithDefault(
                    (Action2) new InviteActionLambda(invitation.header, sealKey, ProtocolCodecs.randomBytes(32), service, tracker, 3));
            MeetingIntroduction introduction = (MeetingIntroduction) introduced.second;
            // The seal key's bytes are kept in the session's own store under rendezvous.
            store.put("rendezvous", ((SealedPayload) sealKey.pattern).toBytes());
            // Mode 0 marks the inviting side; pollMeeting and handleLink test for it.
            session = new SyncSession2(meetingId, meetingId, 0, invitation, introduction, tracker, created, requireAccount(), store, store, null, null);
            session.introduction = introduction;
            session.bootstrap = (BootstrapReducer) offered.second;
        } catch (Throwable e) {
            // Any failure after openSession disconnects, which closes the new lease and clears
            // service before the failure is rethrown.
            disconnect();
            throw sneakyThrow(e);
        }
        // The relay has taken the session: it is open on a network.
        open(session);
    }

    /**
     * [session], open on its relay, becomes this meeting's: the page shows it and the reconnect
     * timer reads its mailbox while the meeting waits for the peer.
     */
    private void open(SyncSession2 session) {
        // The session, the flags and the page carrying the session's snapshot are all set before
        // scheduleReconnect. shouldReconnect reads the relay from the page and needs both flags,
        // so no poll would be planned otherwise.
        this.currentSession = session;
        onChannelOpened();
        this.networkAvailable = true;
        updateState(MeetingPage.copy$default(this.state, null, false, session.snapshot(), null, null, null, false, null, null, null, null, null, null, null,
                false, null, false, false, 0L, null, null, null, 4194267));
        scheduleReconnect();
    }

    /**
     * Reads the peer's mailbox of the meeting, once, after what was read before: a long poll on the
     * relay (ActionTask 16), bounded by the service's response timeout. On the inviting side the
     * first envelope the peer put there, its acceptance of the invitation, is the request capsule
     * that the session's bootstrap reducer receives (ReceiveRequestAction), and the meeting then
     * needs the user's review; this side's introduction then goes to the invitee. The peer's next
     * envelope (the first, for the invitee) is its introduction, read while the review waits. Every
     * other envelope is a relation event or receipt of the exchange (ImportMessagesAction), whose
     * answers go back to the peer; once the relation is active the peer is saved as a contact and
     * the meeting is connected. Until then the next read is scheduled.
     */
    public final void pollMeeting() {
        SyncSession2 session = this.currentSession;
        // Without a session, or once phase 3 is reached, this returns before the try, so no next
        // read is planned either.
        if (session == null || session.phase >= 3) {
            return;
        }
        try {
            // The read blocks for up to the service's response timeout. The cursor sent with the
            // key names what was read before.
            TimedBatch batch = (TimedBatch) session.executor.execute(session.tracker.config.credentials.responseTimeoutMs,
                    new ActionTask(session, new ValuePair(session.key, session.cursor), 16));
            synchronized (session) {
                // Items are handled under the session's monitor, and only if the session is still
                // open after the wait.
                session.checkOpen();
                // The cursor moves to the batch timestamp before the items are handled.
                session.cursor = batch.timestamp;
                for (Object item : batch.items) {
                    byte[] wire = ((RelayEntry) item).value;
                    // Only the inviter's first envelope, while still in phase 0, is the request.
                    // Phase 1 then means the meeting waits for the user's review.
                    if (session.mode == 0 && session.phase == 0) {
                        session.reply(new ReceiveRequestAction(wire));
                        session.phase = 1;
                        // This side's introduction goes to the invitee, ahead of the exchange's answers.
                        session.tracker.putItem(session.retryLimits, session.mode, session.localPairing.toBytes(), ProtocolCodecs.randomBytes(16));
                    } else if (session.introduction == null || session.introduction == session.localPairing) {
                        // The peer's first envelope after its request is its introduction.
                        MeetingIntroduction peer = ProtocolCodecs.parseIntroduction(wire, session.config.header, 1 - session.mode, null, null);
                        // 1 - mode is the peer's side. For the inviter (mode 0), the introduction
                        // is parsed as side 1; for the invitee, as side 0. It is verified against
                        // the session's config before being kept.
                        session.config.verify(peer);
                        session.introduction = peer;
                    } else {
                        session.reply(new ImportMessagesAction(wire));
                        // The invitee's meeting connects once the inviter's accept has come.
                        if (session.phase == 0) {
                            session.phase = 2;
                        }
                    }
                }
            }
        } finally {
            // The next read is planned after a failure too, as long as phase 3 has not been
            // reached.
            if (session.phase < 3) {
                scheduleReconnect();
            }
        }
    }

    /**
     * The invitee's return link, read from its QR while this side's meeting waits for the user's
     * review: the inviter observes it (ConfirmReturnAction), which names the review the user then
     * confirms.
     */
    public final void confirmReturn(String link) {
        SyncSession2 session = this.currentSession;
        // Only the current session can be confirmed; without one, the call ends in invalidState.
        if (session == null) {
            Errors.invalidState();
            return;
        }
        synchronized (session) {
            // checkLocked runs under the session's monitor before the return link is given to the
            // reducer.
            session.checkLocked();
            session.reply(new ConfirmReturnAction(link));
            // The comparison code this side shows comes from the review handle that the reducer
            // recorded for the return link.
            session.topic = BootstrapReducer.comparisonCode(session.bootstrap.state.reviewHandle);
        }
        // Published outside the monitor, with the session's new snapshot.
        updateState(MeetingPage.copy$default(this.state, null, false, session.snapshot(), null, null, null, false, null, null, null, null, null, null, null,
                false, null, false, false, 0L, null, null, null, 4194267));
    }

    /**
     * This device's half of a meeting it was invited to: the session runs on the relay service
     * that the invitation names among this account's services, reads A to B and writes B to A
     * with the keys the invitation carries (SecureSession3.decodeState), its start is kept in the
     * account's meeting index, and this account's acceptance of the inviter's bootstrap offer,
     * sealed to that offer, is put into the B to A mailbox for the inviter, followed by this
     * device's introduction. The accepted invitation is no longer pending.
     */
    public final void joinMeeting(MeetingInvitation2 invitation) {
        Basis services = this.serviceStore;
        // Without a service store, no service can be matched to the invitation.
        if (services == null) {
            Errors.invalidState();
            return;
        }
        // The invitation's link picks the single matching service from the store. That service's
        // port seeds the seal key below.
        MeetingService service = services.findSingleByService(invitation.link).type;
        // Read before resetState; its label goes into the acceptance.
        AccountSnapshot snapshot = requireAccount().openDefaultStore(null);
        resetState();
        // An earlier meeting session is closed before this one takes its place; the relay lease
        // and service that the invitation was opened with stay.
        SyncSession2 earlier = this.currentSession;
        this.currentSession = null;
        if (earlier != null) {
            earlier.close();
        }
        String meetingId = Utils.toHex(ProtocolCodecs.randomBytes(16));
        Store store = AuthorityOps.sessionStore(this.app, meetingId);
        SecureSession3 tracker = new SecureSession3(service, store, this.eventLog);
        // The session state comes from the invitation header. No create call is made on this side,
        // unlike in openMeeting.
        SessionState4 state = SecureSession3.decodeState(invitation.header);
        tracker.fetchChallenge();
        IndexHost index = new IndexHost(this.app, requireAccount(), this.eventLog);
        try {
            index.saveStart(meetingId, service.port, null, service);
        } catch (Throwable e) {
            Objects2.closeWithSuppressed(index, e);
            throw e;
        }
        Objects2.closeWithSuppressed(index, null);
        // This account action returns the acceptance capsule bytes as first and the bootstrap
        // reducer as second.
        ValuePair accepted = (ValuePair) requireAccount().runWithDefault(
                (Action2) new InviteActionLambda(invitation.header, snapshot.label, null, null, null, 13));
        // This device's introduction to the inviter, with a fresh seal key for the peer.
        RegexPattern sealKey = new RegexPattern();
        sealKey.pattern = FieldElement.newSealed(service.port);
        MeetingIntroduction introduction = (MeetingIntroduction) requireAccount().runWithDefault(
                (Action2) new InviteActionLambda(invitation.header, sealKey, ProtocolCodecs.randomBytes(32), null, null, 14));
        store.put("rendezvous", ((SealedPayload) sealKey.pattern).toBytes());
        // Mode 1 marks the invitee side.
        SyncSession2 session = new SyncSession2(meetingId, meetingId, 1, invitation, introduction, tracker, state, requireAccount(), store, store, null, null);
        session.bootstrap = (BootstrapReducer) accepted.second;
        // The code this phone shows, from the review handle the inviter records once it reads the return link.
        session.topic = BootstrapReducer.comparisonCode(session.bootstrap.computeTranscriptDigest());
        // The return link is the URL of the acceptance capsule, shown for the inviter to read
        // while it reviews.
        session.returnLink = BootstrapCodec.capsuleUrl(BootstrapCodec.parseCapsule((byte[]) accepted.first));
        // The acceptance goes first and the introduction second. The inviter's pollMeeting takes
        // its first envelope as the request and the next one as the introduction.
        tracker.putItem(state, session.mode, (byte[]) accepted.first, ProtocolCodecs.randomBytes(16));
        tracker.putItem(state, session.mode, introduction.toBytes(), ProtocolCodecs.randomBytes(16));
        // The session is open on the inviter's relay, whose answers its mailbox brings.
        open(session);
    }

    public final void restart() {
        // Pending work is cancelled before FlowTask 7 is queued. Flags 7 replace the null context
        // with MeetingActionFailureContext(null, 3).
        this.cancelPending();
        connectWithDefaults(this, null, new FlowTask(this, 7), 7);
    }

    /**
     * Produces the text of this meeting's invitation. A stored short reference wins: it is
     * decrypted and decoded into a guest invitation, whose id must equal the reference's label.
     * Otherwise the pending message is turned into a relay invitation when the lease's owner is
     * this account, and cached per session key. In any other case the pending message is returned
     * as it is.
     */
    public final String resolveInvitation(SyncSession2 session) {
        PreparedInvitation reference = loadShortReference(session);
        if (reference != null) {
            long now = System.currentTimeMillis();
            byte[] key = reference.getKey();
            RelayGuestInvitation invitation;
            try {
                byte[] encoded = Preconditions.encodeChunks(Preconditions.decodeChunks(CborFields.decrypt(key, Encoding.DEFAULT_KEY), new IntInterval(0, 5, 1)), 5, new IntInterval(30, 32768, 1));
                try {
                    invitation = Encoding.decode(reference.relay, encoded, now);
                    boolean matches = invitation.invitationId.equals(reference.label);
                    // An invitation id different from the label fails with ErrorKind2.TRUST.
                    ErrorKind2 kind = ErrorKind2.TRUST;
                    if (!matches) {
                        throw new RelayServiceException(kind);
                    }
                } finally {
                    // The encoded bytes and the key are overwritten with zeros in finally blocks,
                    // on success and failure alike.
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
            } finally {
                Arrays.fill(key, 0, key.length, (byte) 0);
            }
            return InvitationCodec.toUrl(invitation);
        }
        String pendingMessage = session.pendingMessage();
        if (pendingMessage != null) {
            RelayAccountRuntimeLease lease = this.meetingSession;
            String accountId = requireAccount().openDefaultStore(null).detail;
            // A relay invitation is built only when there is a lease and an account id that
            // matches the lease's owner binding; otherwise the pending message itself is returned.
            if (lease != null && accountId != null) {
                RelayOwnerBinding owner = lease.getTiming();
                if (Objects2.equalsOrBothNull(owner != null ? owner.ownerId : null, accountId)) {
                    ValuePair<String, String> entry = this.cachedText;
                    // A cached text counts only for the same session key. A stale entry is ignored
                    // here, and is overwritten once a new text is built.
                    if (entry != null) {
                        if (!Objects2.equalsOrBothNull(entry.first, session.key)) {
                            entry = null;
                        }
                        if (entry != null) {
                            String text = entry.second;
                            if (text != null) {
                                return text;
                            }
                        }
                    }
                    MeetingInvitation2 parsedPeer = ListFactory.parseInvitation(pendingMessage, requireService(), 0L, false);
                    RelayMembership membership = new RelayMembership(lease, accountId);
                    RelayBootstrapGrant grant;
                    try {
                        byte[] body = parsedPeer.header.getNonce();
                        // The grant is made over the peer invitation's timestamp and nonce, and
                        // the membership is closed on both paths.
                        grant = membership.invite(parsedPeer.header.timestamp(), body);
                    } catch (Throwable e) {
                        Objects2.closeWithSuppressed(membership, e);
                        throw e;
                    }
                    Objects2.closeWithSuppressed(membership, null);
                    AccountRecord2 channel = lease.getConnection();
                    RelayOwnerBinding timing = lease.getTiming();
                    if (timing != null) {
                        SecureVault vault = requireAccount();
                        LookupContext lookup = new LookupContext(accountId, lease, this, session, grant, channel, timing, parsedPeer);
                        MeetingIntroduction introduction;
                        synchronized (session) {
                            session.checkLocked();
                            // The introduction is used only in phase 0. Any later phase leaves it
                            // null, and the call then fails as a required value.
                            if (session.phase == 0) {
                                introduction = session.introduction;
                            } else {
                                introduction = null;
                            }
                        }
                        if (introduction != null) {
                            String relayInvitation = InvitationCodec.toUrl((RelayGuestInvitation) vault.runWithDefault(new MultiActionFunction(introduction, lookup, 4)));
                            String key2 = session.key;
                            // The result is cached with the session key before it is returned.
                            this.cachedText = new ValuePair<>(key2, relayInvitation);
                            return relayInvitation;
                        }
                        Checks.failRequired("Required value was null.");
                        return null;
                    }
                    Checks.failRequired("Required value was null.");
                    return null;
                }
            }
            return pendingMessage;
        }
        // Without a short reference and without a pending message, the call ends in NO_INVITATION.
        Checks.failRequired("NO_INVITATION");
        return null;
    }

    /**
     * Turns a failure into the page's error text and details. A stale session is recovered first.
     * If recovery works, no error is shown at all; if recovery itself fails, its error is shown
     * instead.
     */
    public final void handleError(Exception throwable, Transform describe) {
        Exception normalized = throwable;
        if (throwable instanceof StaleSessionException) {
            try {
                recoverFromStaleSession((StaleSessionException) throwable);
                return;
            } catch (Exception recoveryError) {
                normalized = recoveryError;
            }
        }
        BlockedContacts blockState = this.dedupe;
        SyncSession2 session = this.currentSession;
        Map details = null;
        String key = session != null ? session.key : null;
        // A blocked-contact error marks the current session's key as blocked, and updateState and
        // the checks read that key from then on.
        if (key != null && Utils.isContactBlocked(normalized)) {
            blockState.blocked = key;
        }
        // reconcileService may disconnect, so currentSession is read again below.
        this.reconcileService();
        MeetingPage currentState = this.state;
        SyncSession2 session2 = this.currentSession;
        if (session2 != null) {
            // The session's timings are copied under the session's monitor, and the tracker's
            // sample list under the list's own lock, so neither changes while it is read.
            synchronized (session2) {
                Map snapshot = MapsKt.toMapCopy(session2.timings);
                SecureSession3 tracker = session2.tracker;
                List timings = tracker.timings;
                Iterable samples;
                synchronized (timings) {
                    samples = ListUtil.snapshotList(tracker.timings);
                }
                // Each sample becomes a detail named http_<first>_<position>. For example, samples
                // (a, x) and (b, y) give http_a_0 and http_b_1.
                ArrayList httpEntries = new ArrayList<>(CollectionUtil.sizeHint(samples));
                int idx = 0;
                for (Object o : samples) {
                    int i = idx + 1;
                    // idx becomes negative only after an int overflow, which is reported through
                    // throwCountOverflow.
                    if (idx < 0) {
                        Lists.throwCountOverflow();
                        throw null;
                    }
                    ValuePair sample = (ValuePair) o;
                    httpEntries.add(new ValuePair<>("http_" + sample.first + "_" + idx, sample.second));
                    idx = i;
                }
                details = MapsKt.plusMap(snapshot, MapsKt.toMapFromPairs(httpEntries));
            }
        }
        // Without a session, the details are Empty2.INSTANCE.
        List errorDetails = BinaryReader.describe(normalized, details == null ? Empty2.INSTANCE : details);
        // Uses the page read after reconcileService. A blocked-contact error gets the fixed
        // blocked text instead of the text from describe.
        updateState(MeetingPage.copy$default(currentState, null, false, null, null, null,
                Utils.isContactBlocked(normalized)
                        ? "Il collegamento con questa persona \u00e8 bloccato su questo telefono. Un nuovo invito o un altro relay non lo riattivano."
                        : (String) describe.apply(normalized), false, errorDetails, null, null, null, null, null, null, false, null, false, false, 0L,
                null, null, null, 4194143));
    }

    /**
     * Loads the account once, then the service store and, for a ready account, the relay catalog.
     * Finally it drops a bound service that the store no longer allows.
     */
    public final void loadService() {
        try {
            RelayCatalog catalog = null;
            // currentRelay stays null during the reload, and afterwards for an account that is not
            // READY, needs its kit or has no id.
            this.currentRelay = null;
            if (this.account == null) {
                // The vault is opened only on the first call; later calls reuse it.
                this.account = (SecureVault) this.app.submitTask(new MultiFunction2(17)).get();
            }
            AccountSnapshot snapshot = requireAccount().openDefaultStore(null);
            // Whether the account has an id is passed on to the service load.
            this.serviceStore = (Basis) AuthorityOps.loadServices(this.app, snapshot.detail != null).value;
            if (snapshot.status == KitState.READY && !snapshot.needsKit && snapshot.detail != null) {
                DraraNexApplication application = this.app;
                try {
                    CatalogLoad load = new CatalogLoad(false);
                    catalog = (RelayCatalog) application.submitTask(new SwitchTask2(application, load, 12)).get();
                } catch (ExecutionException e) {
                    // Only an unavailable authority becomes invalidState; every other failure is
                    // rethrown.
                    if (!(e.getCause() instanceof AuthorityUnavailableException)) {
                        throw e;
                    }
                    Errors.invalidState();
                    return;
                }
                if (catalog == null) {
                    Errors.invalidState();
                    return;
                }
            }
            this.currentRelay = catalog;
            reconcileService();
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    public final AccountEntry fetchContact(String id, Challenge2 authority) throws InterruptedException, ExecutionException {
        LookupRequest request = new LookupRequest(authority, id, 2);
        DraraNexApplication application = this.app;
        // Blocks the calling thread until the lookup task on the app's runner finishes.
        return (AccountEntry) application.submitTask(new SwitchTask2(application, request, 12)).get();
    }

    /**
     * Rebuilds the whole page: the account, the tables, the open meeting, the invitation link, the
     * directory and the list of meetings that can be resumed. The account is read twice, before
     * and after the slow listings, and a change in between clears the lists and fails with
     * AUTHORITY_CHANGED.
     */
    public final void reload() {
        try {
            KitState ready = KitState.READY;
            EmptyList empty = EmptyList.EMPTY;
            loadService();
            AccountSnapshot snapshot = requireAccount().openDefaultStore(this.eventLog.reporter);
            AccountSnapshot previous = this.state.account;
            // An authority change means a different id or expiry than the published account. A
            // reload with no published account yet is never a change.
            boolean authorityChanged = previous != null
                    && (!Objects2.equalsOrBothNull(previous.detail, snapshot.detail) || !Objects2.equalsOrBothNull(previous.expiresAt, snapshot.expiresAt));
            if (authorityChanged) {
                // On an authority change, the blocked key, the invitation and the session of the
                // old authority are all cleared before the new page is built.
                this.dedupe.blocked = null;
                resetState();
                disconnect();
            }
            boolean usable = snapshot.status == ready && !snapshot.needsKit && snapshot.detail != null;
            // Tables are kept only while the account stays usable under the same authority;
            // otherwise they are replaced by the empty list.
            updateState(MeetingPage.copy$default(this.state, snapshot, false, null, usable && !authorityChanged ? this.state.tables : empty, null, null, false, null, null, null, null, null,
                    null, null, false, null, false, false, 0L, empty, empty, null, 2621398));
            // Uses the same link choice as resolveAuthorized. The link is reopened only while the
            // account is usable and under the authority it was first opened with; otherwise the
            // page is republished without the link.
            String link = this.fallbackInvite;
            if (link == null) {
                link = this.pendingLink;
                if (link == null) {
                    link = this.invitationUrl;
                }
            }
            if (link != null) {
                Challenge2 previousKey = this.pendingInviteKey;
                resetState();
                if (usable) {
                    RelayCatalog catalog = this.currentRelay;
                    if (Objects2.equalsOrBothNull(catalog != null ? catalog.relay : null, previousKey)) {
                        openLink(link);
                    } else {
                        updateState(this.state);
                    }
                } else {
                    updateState(this.state);
                }
            }
            if (usable) {
                DraraNexApplication application = this.app;
                SecureVault vault = requireAccount();
                Basis store = this.serviceStore;
                if (store != null) {
                    // The directory is listed under the global StorageLock. Pending cleanups run
                    // first, and their failures are ignored so that the listing still happens.
                    ReentrantLock lock = StorageLock.LOCK;
                    lock.lock();
                    ListingResult directory;
                    try {
                        IndexHost directoryVault = new IndexHost(application, vault, null);
                        try {
                            try {
                                ProtocolCodecs.runPendingCleanups(application, vault, directoryVault);
                            } catch (Exception ignored) {
                            }
                            directory = directoryVault.listEntries(store);
                        } catch (Throwable e) {
                            Objects2.closeWithSuppressed(directoryVault, e);
                            throw e;
                        }
                        Objects2.closeWithSuppressed(directoryVault, null);
                    } finally {
                        lock.unlock();
                    }
                    updateState(MeetingPage.copy$default(this.state, null, false, null, null, null, null, false, null, null, null, null, null, null, null,
                            false, null, false, false, 0L, null, directory, null, 3145727));
                    Basis services = this.serviceStore;
                    // The meetings part is skipped when the store lists no services.
                    if (services != null && !((List) services.entries).isEmpty()) {
                        MeetingSnapshot relay = this.state.relay;
                        if (this.currentSession != null) {
                            // A CONNECTED meeting keeps its published snapshot. Otherwise the
                            // session gives a fresh one, and without a session there is none.
                            if ((relay != null ? relay.state : null) != PeerState.CONNECTED) {
                                SyncSession2 session = this.currentSession;
                                if (session != null) {
                                    relay = session.snapshot();
                                } else {
                                    relay = null;
                                }
                            }
                        } else {
                            relay = null;
                        }
                        DraraNexApplication application2 = this.app;
                        SecureVault vault2 = requireAccount();
                        Basis store2 = this.serviceStore;
                        if (store2 != null) {
                            IndexHost tablesVault = new IndexHost(application2, vault2, this.eventLog);
                            ArrayList tables;
                            try {
                                tables = tablesVault.collectConnections(store2);
                            } catch (Throwable e) {
                                Objects2.closeWithSuppressed(tablesVault, e);
                                throw e;
                            }
                            Objects2.closeWithSuppressed(tablesVault, null);
                            DraraNexApplication application3 = this.app;
                            SecureVault vault3 = requireAccount();
                            Basis store3 = this.serviceStore;
                            if (store3 != null) {
                                IndexHost sessionsVault = new IndexHost(application3, vault3, null);
                                ArrayList selections;
                                try {
                                    selections = sessionsVault.recoverSessions(store3);
                                } catch (Throwable e) {
                                    Objects2.closeWithSuppressed(sessionsVault, e);
                                    throw e;
                                }
                                Objects2.closeWithSuppressed(sessionsVault, null);
                                ArrayList others = new ArrayList<>();
                                int size = selections.size();
                                int index = 0;
                                while (index < size) {
                                    Object item = selections.get(index);
                                    index++;
                                    // The open meeting is left out of the resumable list, by
                                    // comparing each selection id with the meeting id.
                                    if (!((MeetingResumeSelection) item).selectionId.equals(relay != null ? relay.meetingId : null)) {
                                        others.add(item);
                                    }
                                }
                                // A second account read, which catches any change made while the
                                // lists were being collected.
                                AccountSnapshot latest = requireAccount().openDefaultStore(this.eventLog.reporter);
                                if (latest.status != ready || latest.needsKit || !Objects2.equalsOrBothNull(latest.detail, snapshot.detail) || !Objects2.equalsOrBothNull(latest.expiresAt, snapshot.expiresAt)) {
                                    updateState(MeetingPage.copy$default(this.state, null, false, null, empty, null, null, false, null, null, null,
                                            null, null, null, null, false, null, false, false, 0L, empty, empty, null,
                                            2621431));
                                    throw new CborException(ErrorCode2.AUTHORITY_CHANGED);
                                }
                                updateState(MeetingPage.copy$default(this.state, latest, false, relay, tables, null, null, false, null, null, null, null, null,
                                        null, null, false, null, false, false, 0L, others, directory, null, 2621394));
                                return;
                            }
                            Checks.failRequired("Required value was null.");
                            return;
                        }
                        Checks.failRequired("Required value was null.");
                    }
                    return;
                }
                Checks.failRequired("Required value was null.");
            }
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Wants a reconnect only for an unblocked current session with a published meeting. A meeting
     * whose state has ordinal 3 follows its hostJoined flag, and ordinal 4 never reconnects. Any
     * other state needs both hasSession and networkAvailable.
     */
    public final boolean shouldReconnect() {
        if (this.currentSession != null) {
            BlockedContacts blocked = this.dedupe;
            SyncSession2 session = this.currentSession;
            if (!blocked.isBlocked(session != null ? session.key : null)) {
                MeetingSnapshot relay = this.state.relay;
                if (relay != null) {
                    int ordinal = relay.state.ordinal();
                    if (ordinal == 3) {
                        return relay.hostJoined;
                    }
                    if (ordinal != 4 && this.hasSession && this.networkAvailable) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the cached reference for this session key, or decodes the stored
     * short-invitation-reference with the nonce of the session's pending invitation. No stored
     * bytes gives null, while stored bytes without a pending message fail.
     */
    public final PreparedInvitation loadShortReference(SyncSession2 session) {
        ValuePair<String, PreparedInvitation> entry = this.cachedReference;
        if (entry != null) {
            if (!Objects2.equalsOrBothNull(entry.first, session.key)) {
                entry = null;
            }
            if (entry != null) {
                return entry.second;
            }
        }
        byte[] bytes;
        // The store is read under the session's monitor, after checkLocked.
        synchronized (session) {
            session.checkLocked();
            bytes = session.store.read("short-invitation-reference");
        }
        if (bytes == null) {
            return null;
        }
        PreparedInvitation reference;
        try {
            String pendingMessage = session.pendingMessage();
            if (pendingMessage == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            byte[] body = ListFactory.parseInvitation(pendingMessage, this.requireService(), 0L, false).header.getNonce();
            try {
                long now = System.currentTimeMillis();
                ControlAuth decoder = new ControlAuth(bytes, body, now, 8);
                Object decoded;
                try {
                    decoded = decoder.invoke();
                } catch (RelayServiceException e) {
                    // Decoder failures other than RelayServiceException become FORMAT errors.
                    throw e;
                } catch (Exception e) {
                    throw new RelayServiceException(ErrorKind2.FORMAT);
                }
                reference = (PreparedInvitation) decoded;
                ValuePair<String, PreparedInvitation> cachedReference2 = this.cachedReference;
                // The previous reference is closed before the new one replaces it, whichever
                // session it belonged to.
                if (cachedReference2 != null) {
                    PreparedInvitation preparedInvitation = cachedReference2.second;
                    if (preparedInvitation != null) {
                        preparedInvitation.close();
                    }
                }
                this.cachedReference = new ValuePair<>(session.key, reference);
            } finally {
                // The nonce and the stored bytes are zeroed whether decoding worked or not.
                Arrays.fill(body, 0, body.length, (byte) 0);
            }
        } finally {
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        return reference;
    }

    /** The text pasted on the meeting screen, sent on as the meeting link it holds. */
    public final void sendMessage(String text) {
        handleLink(text);
    }

    public final void handleLink(String link) {
        // Routes a pasted or scanned link. This first case does not cancel pending work, since the
        // review continues with this link.
        SyncSession2 session = this.currentSession;
        // A link read while the inviter's meeting waits for review is the invitee's return link.
        if (session != null && session.mode == 0 && session.phase == 1) {
            // Flags 7 mean no trace and no invitation, and set the failure context to
            // MeetingActionFailureContext(null, 3).
            connectWithDefaults(this, null, new SessionTask3(this, link, 3), 7);
            return;
        }
        // Any other link cancels the pending work first, and is then checked: it must be 1 to
        // 38528 characters long, each printable ASCII from 33 to 126. For example, a link
        // containing a space (32) or a line break fails, and FlowTask 2 is queued instead of
        // SessionTask3 0.
        cancelPending();
        boolean valid = true;
        if (link.length() < 1 || link.length() >= 38529) {
            valid = false;
        } else {
            int i = 0;
            while (true) {
                if (i >= link.length()) {
                    break;
                } else if (33 <= link.charAt(i) && link.charAt(i) < 127) {
                    i++;
                } else {
                    valid = false;
                    break;
                }
            }
        }
        if (valid) {
            connectWithDefaults(this, null, new SessionTask3(this, link, 0), 7);
        } else {
            connectWithDefaults(this, null, new FlowTask(this, 2), 7);
        }
    }

    /**
     * Opens an invitation or meeting link under the current relay catalog, and fills the
     * invitation fields and the page for it. Three kinds are told apart: https dpr2 relay
     * invitations, https dpr1 guest invitations, and plain meeting links claimed by one service of
     * the store.
     */
    public final void openLink(String link) {
        try {
            RelayCatalog catalog = this.currentRelay;
            if (catalog != null) {
                boolean secure = link.startsWith("https://");
                RelayInvitationLocalState localState = null;
                // For dpr2, the journal is decoded, checked against the current time, and looked
                // up on the app's runner.
                if (secure && link.contains("/i#dpr2.")) {
                    JournalEntry decoder = new JournalEntry(0, link);
                    Object decoded;
                    try {
                        decoded = decoder.decode();
                    } catch (RelayServiceException e) {
                        throw e;
                    } catch (Exception e) {
                        Checks.fail(ErrorKind2.FORMAT);
                        return;
                    }
                    InvitationJournal relayInvitationJournal = (InvitationJournal) decoded;
                    try {
                        relayInvitationJournal.checkValidity(System.currentTimeMillis());
                        RelayOption expectedEntry = catalog.findEntry((String) relayInvitationJournal.source);
                        DraraNexApplication application = this.app;
                        LookupTask lookup = new LookupTask(catalog, this, relayInvitationJournal, 0);
                        AccountEntry accountEntry = (AccountEntry) application.submitTask(new SwitchTask2(application, lookup, 12)).get();
                        // When the catalog entry for the source forbids relays, only a local
                        // contact may continue.
                        if (expectedEntry != null && !expectedEntry.allowsRelay && (accountEntry == null || !accountEntry.isLocal)) {
                            throw new RelayUiChangedException();
                        }
                        // A local contact whose owner is this relay authority's own id is refused.
                        if (accountEntry != null && accountEntry.isLocal) {
                            RelayOwnerBinding ownOwner = accountEntry.ownerBinding;
                            if (Objects2.equalsOrBothNull(ownOwner != null ? ownOwner.ownerId : null, catalog.relay.detail)) {
                                throw new RelayUiChangedException();
                            }
                        }
                        RelayOwnerBinding owner;
                        RelayPrincipalCertificate principal;
                        this.contact = accountEntry != null
                                ? new RelayInvitationLocalState(accountEntry.record.alias, (owner = accountEntry.ownerBinding) != null ? owner.fingerprint : null,
                                (principal = accountEntry.certificate) != null ? principal.fingerprint : null, accountEntry.allowsRelay, accountEntry.isLocal) : null;
                        this.inviteToken = (String) relayInvitationJournal.source;
                        this.invitationUrl = link;
                        this.pendingInviteKey = catalog.relay;
                        // The page gets the journal's owner and whether the contact is local, and
                        // pendingInviteKey records the authority that was used.
                        updateState(MeetingPage.copy$default(this.state, null, false, null, null, null, null, false, null, null, null, null, null, null, null,
                                false, relayInvitationJournal.owner, accountEntry != null && accountEntry.isLocal, false, 0L, null, null, null, 4095967));
                    } catch (Throwable e) {
                        // The journal is closed on both paths.
                        Objects2.closeWithSuppressed(relayInvitationJournal, e);
                        throw e;
                    }
                    Objects2.closeWithSuppressed(relayInvitationJournal, null);
                    return;
                }
                // Any other /i#dpr form, such as one not on https or with a tag other than dpr1
                // and dpr2, is reported as unsupported.
                if (link.contains("/i#dpr")) {
                    if (!link.startsWith("https://") || !link.contains("/i#dpr1.")) {
                        throw new InvitationFormatException(InvitationError.UNSUPPORTED);
                    }
                }
                if (link.startsWith("https://") && link.contains("/i#dpr1.")) {
                    RelayGuestInvitation pendingInvite = InvitationCodec.parseUrl(link);
                    pendingInvite.validateAndSetTime(System.currentTimeMillis());
                    // An invitation addressed to this relay authority's own id ends in
                    // OWN_INVITATION.
                    if (!pendingInvite.recipient.ownerId.equals(catalog.relay.detail)) {
                        AccountEntry contact2 = fetchContact(pendingInvite.source.id, catalog.relay);
                        RelayOption expectedEntry2 = catalog.findEntry(pendingInvite.source.id);
                        if (expectedEntry2 != null && !expectedEntry2.allowsRelay && (contact2 == null || !contact2.isLocal)) {
                            Errors.invalidState();
                            return;
                        }
                        RelayServiceSetupPlan setupPlan;
                        // A setup plan is fetched only for a local contact; its presence is also
                        // passed into the page.
                        if (contact2 != null && contact2.isLocal) {
                            DraraNexApplication application = this.app;
                            LookupRequest request = new LookupRequest(catalog, pendingInvite, 1);
                            setupPlan = (RelayServiceSetupPlan) application.submitTask(new SwitchTask2(application, request, 12)).get();
                        } else {
                            setupPlan = null;
                        }
                        // Exactly one INGRESS endpoint is accepted. None fails as no such element,
                        // and two or more fail as a required value.
                        Iterator iterator = pendingInvite.source.endpoints.iterator();
                        boolean found = false;
                        Object match = null;
                        while (iterator.hasNext()) {
                            Object item = iterator.next();
                            if (((RelayServiceEndpoint) item).role == EventKind.INGRESS) {
                                if (!found) {
                                    found = true;
                                    match = item;
                                    continue;
                                }
                                Checks.failRequired("Collection contains more than one matching element.");
                                return;
                            }
                        }
                        if (found) {
                            RelayServiceEndpoint endpoint = (RelayServiceEndpoint) match;
                            AccountRecord2 source = pendingInvite.source;
                            // The option built here describes the invitation's relay by its
                            // ingress endpoint name and the recipient's fingerprint.
                            RelayOption option = new RelayOption(source.id, endpoint.name, source.alias, true, "Relay dell\u2019invito", pendingInvite.recipient.fingerprint, false,
                                    null, null);
                            // fallbackInvite takes the link and pendingLink is cleared, so a later
                            // reload reopens this invitation.
                            this.pendingInvitation = pendingInvite;
                            this.fallbackInvite = link;
                            this.pendingInviteKey = catalog.relay;
                            this.pendingLink = null;
                            this.pendingRelay = setupPlan;
                            RelayOwnerBinding owner;
                            RelayPrincipalCertificate principal;
                            this.contact = contact2 != null
                                    ? new RelayInvitationLocalState(contact2.record.alias, (owner = contact2.ownerBinding) != null ? owner.fingerprint : null,
                                    (principal = contact2.certificate) != null ? principal.fingerprint : null, contact2.allowsRelay, contact2.isLocal) : localState;
                            this.inviteToken = pendingInvite.source.id;
                            updateState(MeetingPage.copy$default(this.state, null, false, null, null, pendingInvite.signer.header.room.inviter.displayName, null, false, null, null, null, null, null,
                                    option, null, false, null, false, setupPlan != null, 0L, null, null, null, 4042703));
                            return;
                        }
                        Errors.noSuchElement("Collection contains no element matching the predicate.");
                        return;
                    }
                    Errors.fail("OWN_INVITATION");
                    return;
                }
                KeyEnvelope keyEnvelope;
                try {
                    // For plain links, the store must find the one service whose link format
                    // matches.
                    Basis capability = this.serviceStore;
                    if (capability == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    keyEnvelope = capability.findSingleByService(link);
                } catch (CborException cborException) {
                    // Only SERVICE_MISMATCH is handled: the link waits in pendingLink and the page
                    // is flagged. Other store errors pass on.
                    if (cborException.kind != ErrorCode2.SERVICE_MISMATCH) {
                        throw cborException;
                    }
                    this.pendingLink = link;
                    this.pendingInviteKey = catalog.relay;
                    updateState(MeetingPage.copy$default(this.state, null, false, null, null, null, null, false, null, null, null, null, null, null, null,
                            true, null, false, false, 0L, null, null, null, 4173775));
                    return;
                }
                MeetingService type = keyEnvelope.type;
                // The link is parsed with the matched service, and the catalog entry is looked up
                // by that service's id.
                MeetingInvitation2 invitation = ListFactory.parseInvitation(link, type, 0L, false);
                RelayOption entry = catalog.findEntry(keyEnvelope.id);
                Challenge2 authority = this.pendingInviteKey = catalog.relay;
                // When the catalog allows the relay, the parsed link becomes fallbackInvite and
                // the contact for its id is looked up. Otherwise the link goes to pendingLink and
                // the page is flagged.
                if (entry != null && entry.allowsRelay) {
                    this.fallbackInvite = invitation.link;
                    this.pendingLink = null;
                    String id = keyEnvelope.id;
                    this.inviteToken = id;
                    if (id != null) {
                        AccountEntry contact3 = fetchContact(id, authority);
                        if (contact3 != null) {
                            RelayOwnerBinding owner;
                            RelayPrincipalCertificate principal;
                            localState = new RelayInvitationLocalState(contact3.record.alias, (owner = contact3.ownerBinding) != null ? owner.fingerprint : null,
                                    (principal = contact3.certificate) != null ? principal.fingerprint : null, contact3.allowsRelay, contact3.isLocal);
                        }
                    }
                    this.contact = localState;
                    updateState(MeetingPage.copy$default(this.state, null, false, null, null, invitation.header.room.inviter.displayName, null, false, null, null, null, null, null, entry, null,
                            false, null, false, false, 0L, null, null, null, 4173775));
                    return;
                }
                this.pendingLink = invitation.link;
                updateState(MeetingPage.copy$default(this.state, null, false, null, null, null, null, false, null, null, null, null, null, entry, null, true,
                        null, false, false, 0L, null, null, null, 4173775));
                return;
            }
            // Without a loaded catalog nothing is opened, and the call fails as a required value.
            Checks.failRequired("Required value was null.");
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Publishes page as the new state. Off the main thread, and with an account loaded, it merges
     * the page's tables with the vault's stored list unless tables, meeting id and meeting state
     * are all unchanged, and it may attach a replacement question. It then passes busy, subtitle,
     * blocked flag, catalog, restricted catalog and the bound relay option into the copy. Finally
     * it refreshes the cache service for a new or changed CONNECTED meeting and posts a
     * RefreshTask to the main thread.
     */
    public final void updateState(MeetingPage page) {
        MeetingPage nextPage = page;
        SecureVault vault = this.account;
        boolean notify = false;
        evaluated: {
            // On the main thread, or before an account is loaded, no merge is done.
            if (vault != null && !Objects2.equalsOrBothNull(Looper.myLooper(), Looper.getMainLooper())) {
                if (Objects2.equalsOrBothNull(page.tables, this.state.tables)) {
                    MeetingSnapshot pageRelay = page.relay;
                    String pageId = pageRelay != null ? pageRelay.meetingId : null;
                    MeetingSnapshot stateRelay = this.state.relay;
                    if (Objects2.equalsOrBothNull(pageId, stateRelay != null ? stateRelay.meetingId : null)) {
                        MeetingSnapshot pageRelay2 = page.relay;
                        PeerState pageState = pageRelay2 != null ? pageRelay2.state : null;
                        MeetingSnapshot stateRelay2 = this.state.relay;
                        // Nothing that feeds the merge has changed, so the page is kept as it was
                        // given.
                        if (pageState == (stateRelay2 != null ? stateRelay2.state : null)) {
                            notify = true;
                            break evaluated;
                        }
                    }
                }
                Object result;
                try {
                    notify = true;
                    List table = page.tables;
                    List stored;
                    // The stored list is read under the vault's monitor.
                    synchronized (vault) {
                        ProtocolErrorCode storage = ProtocolErrorCode.STORAGE;
                        try {
                            stored = vault.store.readAll();
                        } catch (AccountOperationException e) {
                            // For storage, uncertain, stale, PIN-mismatch and closed errors, the
                            // vault releases everything before the error is rethrown. Any other
                            // exception also releases it and is reported as STORAGE.
                            if (ByteArrays.asList(new ProtocolErrorCode[]{storage, ProtocolErrorCode.UNCERTAIN, ProtocolErrorCode.STALE, ProtocolErrorCode.PIN_MISMATCH, ProtocolErrorCode.CLOSED})
                                    .contains(e.kind)) {
                                vault.releaseAll();
                            }
                            throw e;
                        } catch (Exception e) {
                            vault.releaseAll();
                            throw new AccountOperationException(storage);
                        }
                    }
                    // The merged list is passed into the copy in place of the page's own list.
                    ArrayList merged = BinaryReader.mergeLists(table, stored);
                    MeetingSnapshot snapshot = page.relay;
                    String peerKey;
                    if (snapshot != null) {
                        peerKey = snapshot.location;
                    } else {
                        peerKey = null;
                    }
                    String title;
                    if (snapshot != null) {
                        title = snapshot.title;
                    } else {
                        title = null;
                    }
                    PeerState peerState = snapshot != null ? snapshot.state : null;
                    PeerState connected = PeerState.CONNECTED;
                    ReplacementQuestion guidedState;
                    // A replacement question is offered only for a CONNECTED meeting that has a
                    // location and a title and is not the one named in connectionId. Its pin must
                    // also exist, not be blocked, hold exactly one public key, and have its
                    // location absent from the vault's local note values.
                    if (peerState == connected && peerKey != null && title != null && !Objects2.equalsOrBothNull(this.connectionId, snapshot.meetingId)) {
                        AccountContactPin pin = vault.openStream(peerKey, null);
                        if (pin != null) {
                            boolean blocked = pin.blocked;
                            if (!blocked && pin.getPublicKeys().size() == 1) {
                                Map localNotes;
                                synchronized (vault) {
                                    localNotes = (Map) vault.runLocked(new VaultQuery(vault, 14));
                                }
                                if (localNotes.values().contains(peerKey)) {
                                    pin = null;
                                }
                            } else {
                                pin = null;
                            }
                            if (pin != null) {
                                guidedState = BinaryReader.newReplacement(snapshot.meetingId, peerKey, title, merged);
                            } else {
                                guidedState = null;
                            }
                        } else {
                            guidedState = null;
                        }
                    } else {
                        guidedState = null;
                    }
                    result = MeetingPage.copy$default(page, null, false, null, null, null, null, false, null, merged, guidedState, null, null, null,
                            null, false, null, false, false, 0L, null, null, null, 4193535);
                } catch (Throwable e) {
                    result = new ResultFailure(e);
                }
                // Any failure in the merge publishes the page with an empty list in place of the
                // merged one.
                nextPage = (MeetingPage) (Results.exceptionOrNull(result) != null
                        ? MeetingPage.copy$default(page, null, false, null, null, null, null, false, null, EmptyList.EMPTY, null, null, null, null,
                        null, false, null, false, false, 0L, null, null, null, 4193535) : result);
            } else {
                notify = true;
            }
        }
        boolean f;
        // A muted page counts as blocked; otherwise the current session's key decides.
        if (!nextPage.isMuted) {
            BlockedContacts blockedContacts = this.dedupe;
            SyncSession2 session = this.currentSession;
            f = blockedContacts.isBlocked(session != null ? session.key : null);
        } else {
            f = true;
        }
        MeetingSnapshot nextRelay = nextPage.relay;
        PeerState nextState = nextRelay != null ? nextRelay.state : null;
        PeerState connected = PeerState.CONNECTED;
        // The cache refresh is kept only when the new page is CONNECTED and either the previous
        // page was not, or the tables changed. For example, CONNECTED to CONNECTED with equal
        // tables refreshes nothing, and neither does any page that is not CONNECTED.
        if (nextState == connected) {
            MeetingSnapshot currentRelay = this.state.relay;
            if ((currentRelay != null ? currentRelay.state : null) == connected && Objects2.equalsOrBothNull(this.state.tables, nextPage.tables)) {
                notify = false;
            }
        } else {
            notify = false;
        }
        boolean busy = this.connecting.get();
        RelayCatalog relayCatalog = this.currentRelay;
        String subtitle = f
                ? "Il collegamento con questa persona \u00e8 bloccato su questo telefono. Un nuovo invito o un altro relay non lo riattivano."
                : nextPage.subtitle;
        RelayCatalog relayCatalog2 = this.currentRelay;
        RelayCatalog restricted;
        // The catalog is restricted to the local storage namespaces of the page's tables; tables
        // without a namespace are skipped.
        if (relayCatalog2 != null) {
            Iterable tables = nextPage.tables;
            ArrayList<String> arrayList = new ArrayList<>();
            for (MeetingConnection table : (Iterable<MeetingConnection>) tables) {
                String namespace = table.localStorageNamespace;
                if (namespace != null) {
                    arrayList.add(namespace);
                }
            }
            restricted = relayCatalog2.restrictTo(ListUtil.toSet(arrayList));
        } else {
            restricted = null;
        }
        MeetingService last = this.service;
        RelayOption relayOption;
        if (last != null) {
            RelayCatalog relayCatalog3 = this.currentRelay;
            relayOption = relayCatalog3 != null ? relayCatalog3.findEntry(last.alias) : null;
        } else {
            relayOption = null;
        }
        // busy is read from connecting at this moment, not taken from the page that was passed in.
        this.state = MeetingPage.copy$default(nextPage, null, busy, null, null, null, subtitle, f, null, null, null, relayCatalog, restricted, null, relayOption, false, null, false,
                false, 0L, null, null, null, 4182941);
        if (notify) {
            this.app.getCacheService().refresh();
        }
        // The log snapshot is taken before MAIN_CALLBACK_ENQUEUED is recorded, and the RefreshTask
        // carries it to the main thread.
        EventToken snapshotter = this.eventLog.captureSnapshot();
        TimingRecorder recorder = this.eventLog;
        TableEvent tableEvent = TableEvent.MAIN_CALLBACK_ENQUEUED;
        MeetingSnapshot snapshot = this.state.relay;
        TimingRecorder.recordSample(recorder, tableEvent, null, null, snapshot != null ? snapshot.state : null, null, null, null, null, 246);
        this.mainHandler.post(new RefreshTask(this, snapshotter, 2));
    }

    /**
     * Checks the invitation bound to activeKey against a new device listing. In every case, it
     * then queues ConnectionTask(this, 0) on the connect thread.
     */
    public final void onDevicesUpdated(List entries) {
        SessionResult result = this.activeKey.get();
        if (result != null) {
            AtomicBoolean atomicBoolean = result.valid;
            Iterator iterator = entries.iterator();
            String principalPrint = null;
            Object localState = null;
            boolean found = false;
            Object match = null;
            // Exactly one entry with the result's key counts as a match. No matching entry, or
            // several, leave the local state null.
            while (true) {
                if (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (!((AccountEntry) item).record.id.equals(result.key)) {
                        continue;
                    }
                    if (!found) {
                        found = true;
                        match = item;
                        continue;
                    }
                } else if (found) {
                    break;
                }
                match = null;
                break;
            }
            AccountEntry entry = (AccountEntry) match;
            if (entry != null) {
                String invitationId = entry.record.alias;
                RelayOwnerBinding owner = entry.ownerBinding;
                String ownerPrint = owner != null ? owner.fingerprint : null;
                RelayPrincipalCertificate principal = entry.certificate;
                if (principal != null) {
                    principalPrint = principal.fingerprint;
                }
                boolean allowsRelay = entry.allowsRelay;
                boolean isLocal = entry.isLocal;
                localState = new RelayInvitationLocalState(invitationId, ownerPrint, principalPrint, allowsRelay, isLocal);
            }
            // A contact that changed, appeared or disappeared invalidates the result. An invalid
            // result, including one that was invalid before, cancels the pending work.
            if (!Objects2.equalsOrBothNull(localState, result.contact)) {
                atomicBoolean.set(false);
            }
            if (!atomicBoolean.get()) {
                cancelPending();
            }
        }
        ConnectionTask task = new ConnectionTask(this, 0);
        this.connectExecutor.execute(task);
    }

    /**
     * Tears down the open meeting and its relay lease, but keeps the invitation fields and
     * pageListeners.
     */
    public final void disconnect() {
        this.cancelPending();
        ValuePair<String, PreparedInvitation> shortReference = this.cachedReference;
        if (shortReference != null) {
            PreparedInvitation preparedInvitation = shortReference.second;
            if (preparedInvitation != null) {
                preparedInvitation.close();
            }
        }
        this.cachedReference = null;
        SyncSession2 session = this.currentSession;
        // currentSession is cleared before close, so other readers find no session while the old
        // one closes.
        this.currentSession = null;
        try {
            if (session != null) {
                session.close();
            }
        } finally {
            // The lease is closed and the fields are cleared even when closing the session throws.
            RelayLeaseScope connection = this.connection;
            if (connection != null) {
                connection.close();
            }
            this.connection = null;
            this.service = null;
            this.meetingSession = null;
            this.cachedText = null;
            this.listeners.clear();
        }
        updateState(MeetingPage.copy$default(this.state, null, false, null, null, null, null, false, null, null, null, null, null, null, null, false, null,
                false, false, 0L, null, null, null, 4194203));
    }

    /**
     * Keeps the bound service only while its authenticator is enabled and the store still allows
     * its alias. With a service bound, any other case disconnects.
     */
    public final void reconcileService() {
        MeetingService service = this.service;
        if (service == null) {
            return;
        }
        if ((Boolean) service.authenticator.isEnabled()) {
            Basis basis = this.serviceStore;
            if (basis != null && basis.isAllowedKey(service.alias)) {
                return;
            }
        }
        this.disconnect();
    }

    /**
     * Queues a ContactsRefreshTask with flags 3 and the LOCAL_READ context. Without a current
     * token, or with an empty list, it does nothing.
     */
    public final void refreshContacts(Challenge2 authority, List contacts) {
        Object current;
        try {
            current = this.resultHolder.current();
        } catch (Throwable e) {
            current = new ResultFailure(e);
        }
        ExpiringEntry token = (ExpiringEntry) (current instanceof ResultFailure ? null : current);
        if (token == null || contacts.isEmpty()) {
            return;
        }
        connectWithDefaults(this, new MeetingActionFailureContext(SessionAction.LOCAL_READ, 2), new ContactsRefreshTask(this, token, authority, contacts, 20), 3);
    }

    /**
     * Rebuilds the meeting after a stale-session error. The error must be about the current
     * session, and that session's committed evidence, peer introduction and renewal binding must
     * exist, with the binding committed. The session is then reopened from the index's resume
     * selection under the same authority, after everything is torn down and reloaded.
     */
    public final void recoverFromStaleSession(StaleSessionException error) {
        SyncSession2 session = this.currentSession;
        if (session != null) {
            synchronized (session) {
                session.checkLocked();
                // The error's session, key and relay id must all match the current session;
                // otherwise the call fails with INVALID_STATE.
                ProtocolCodecs.ensure(error.session == session && error.key.equals(session.key) && Objects2.equalsOrBothNull(error.relayId, session.account.accountId), ErrorCode2.INVALID_STATE);
                CommittedEvidence current = session.evidenceSource.current();
                if (current == null) {
                    ProtocolCodecs.failUnreachable();
                    throw null;
                }
                MeetingIntroduction peer = session.introductionFor(current);
                if (peer == null) {
                    ProtocolCodecs.failUnreachable();
                    throw null;
                }
                ContactRenewalBinding binding = session.loadRenewal(peer, current);
                if (binding == null) {
                    ProtocolCodecs.failUnreachable();
                    throw null;
                }
                // A renewal binding that is not committed fails with AUTHORITY_CHANGED.
                ProtocolCodecs.ensure(session.vault.findItem(binding) == CommitState.COMMITTED, ErrorCode2.AUTHORITY_CHANGED);
            }
            // The authority comes from the published account, under the same rules as
            // startQrInvite, but here each miss fails instead of returning quietly.
            AccountSnapshot snapshot = this.state.account;
            if (snapshot != null) {
                if (!snapshot.needsKit && ByteArrays.asList(new KitState[]{KitState.READY, KitState.DORMANT}).contains(snapshot.status)) {
                    String id = snapshot.detail;
                    if (id != null) {
                        Long expires = snapshot.expiresAt;
                        if (expires != null) {
                            long expiry = expires;
                            Challenge2 oldAuthority = new Challenge2(expiry, id);
                            verifyInvite(oldAuthority);
                            RelayCatalog catalog = this.currentRelay;
                            if (catalog != null) {
                                RelayOption expectedService = catalog.findEntry(error.relayId);
                                if (expectedService != null) {
                                    // The authority is checked against the catalog before anything
                                    // is torn down.
                                    RelayOption latestEntry = resolveAuthorized(oldAuthority, expectedService);
                                    DraraNexApplication application = this.app;
                                    SecureVault account = requireAccount();
                                    Basis store = this.serviceStore;
                                    if (store != null) {
                                        IndexHost vault = new IndexHost(application, account, null);
                                        ArrayList relays;
                                        try {
                                            relays = vault.recoverSessions(store);
                                        } catch (Throwable e) {
                                            Objects2.closeWithSuppressed(vault, e);
                                            throw e;
                                        }
                                        Objects2.closeWithSuppressed(vault, null);
                                        int size = relays.size();
                                        boolean found = false;
                                        int index = 0;
                                        Object match = null;
                                        // Exactly one selection with the error's key and relay id
                                        // is taken. None, or duplicates, end in invalidState.
                                        while (true) {
                                            if (index < size) {
                                                Object item = relays.get(index);
                                                index++;
                                                MeetingResumeSelection candidate = (MeetingResumeSelection) item;
                                                if (!candidate.selectionId.equals(error.key) || !Objects2.equalsOrBothNull(candidate.meetingId, error.relayId)) {
                                                    continue;
                                                }
                                                if (!found) {
                                                    found = true;
                                                    match = item;
                                                    continue;
                                                }
                                                match = null;
                                            } else if (!found) {
                                                match = null;
                                            }
                                            break;
                                        }
                                        MeetingResumeSelection lease = (MeetingResumeSelection) match;
                                        if (lease != null) {
                                            byte[] resumeKey = lease.resumeKey;
                                            byte[] key;
                                            if (resumeKey != null) {
                                                // A copy of the resume key is decoded into the grant
                                                // and then zeroed, on failure as well.
                                                key = Arrays.copyOf(resumeKey, resumeKey.length);
                                            } else {
                                                key = null;
                                            }
                                            RelayBootstrapGrant grant;
                                            if (key != null) {
                                                try {
                                                    long now = System.currentTimeMillis();
                                                    DeferredTask2 decoder = new DeferredTask2(key, now, 2);
                                                    Object decoded;
                                                    try {
                                                        decoded = decoder.decode();
                                                    } catch (RelayServiceException e) {
                                                        throw e;
                                                    } catch (Exception e) {
                                                        ErrorKind2 kind = ErrorKind2.FORMAT;
                                                        throw new RelayServiceException(kind);
                                                    }
                                                    grant = (RelayBootstrapGrant) decoded;
                                                } catch (Throwable e) {
                                                    Arrays.fill(key, 0, key.length, (byte) 0);
                                                    throw e;
                                                }
                                            } else {
                                                grant = null;
                                            }
                                            if (key != null) {
                                                Arrays.fill(key, 0, key.length, (byte) 0);
                                            }
                                            // After teardown and reload, the authority and the
                                            // option are checked again against the freshly loaded
                                            // catalog before the relay is reopened with the grant.
                                            resetState();
                                            disconnect();
                                            loadService();
                                            verifyInvite(oldAuthority);
                                            RelayOption bootstrapService = resolveAuthorized(oldAuthority, latestEntry);
                                            openSession(error.relayId, oldAuthority, bootstrapService, grant);
                                            SyncSession2 resumed;
                                            try {
                                                // A failure to resume disconnects again, closing the
                                                // new lease.
                                                resumed = AuthorityOps.openSession(this.app, requireAccount(), requireService(), lease, this.eventLog);
                                            } catch (Throwable failure) {
                                                disconnect();
                                                throw failure;
                                            }
                                            this.currentSession = resumed;
                                            MeetingSnapshot resumedSnapshot = resumed.snapshot();
                                            PeerState resumedState = resumedSnapshot.state;
                                            PeerState connected = PeerState.CONNECTED;
                                            List tables;
                                            // A CONNECTED session gets its tables from the index
                                            // and its invitation entries refreshed; otherwise the
                                            // published tables stay.
                                            if (resumedState == connected) {
                                                DraraNexApplication application2 = this.app;
                                                SecureVault account2 = requireAccount();
                                                Basis store2 = this.serviceStore;
                                                if (store2 == null) {
                                                    Checks.failRequired("Required value was null.");
                                                    return;
                                                }
                                                IndexHost loadedVault = new IndexHost(application2, account2, this.eventLog);
                                                try {
                                                    tables = loadedVault.collectConnections(store2);
                                                } catch (Throwable e) {
                                                    Objects2.closeWithSuppressed(loadedVault, e);
                                                    throw e;
                                                }
                                                Objects2.closeWithSuppressed(loadedVault, null);
                                            } else {
                                                tables = this.state.tables;
                                            }
                                            if (resumedSnapshot.state == connected) {
                                                refreshInvite(error.relayId);
                                            }
                                            updateState(MeetingPage.copy$default(this.state, requireAccount().openDefaultStore(null), false, resumedSnapshot, tables, null, null, false, null,
                                                    null, null, null, null, null, null, false, null, false, false,
                                                    0L, null, null, null, 4194258));
                                            return;
                                        }
                                        Errors.invalidState();
                                        return;
                                    }
                                    Checks.failRequired("Required value was null.");
                                    return;
                                }
                            }
                            Errors.invalidState();
                            return;
                        }
                        Checks.unavailable();
                        return;
                    }
                    Checks.unavailable();
                    return;
                }
                Checks.unavailable();
                return;
            }
            Checks.failRequired("Required value was null.");
            return;
        }
        Errors.invalidState();
    }

    // The meeting pairing side: the preview being paired, its channel and a leave in progress.
    public volatile String previewId;
    /**
     * Cleared by onChannelOpened.
     */
    public volatile PendingPreview pendingPreview;
    public volatile Future<?> activeTask;
    public volatile PairingOutcome outcome;
    public volatile MeetingAccount boundAccount;
    public volatile MeetingChannel channel;
    public volatile Directory directory;
    public volatile KeySource keys;
    public volatile MeetingSession session;
    public volatile String meetingId;
    public volatile PendingLeave pendingLeave;
    public volatile Object leaveTicket;
    // The preview under review: the relay authority, option and stamp the screen showed it with,
    // whether it is locked, its account and origin; resuming while a resume runs.
    public volatile Challenge2 previewAuthority;
    public volatile RelayOption previewOption;
    public volatile long previewStamp;
    public volatile boolean previewLocked;
    public volatile MeetingAccount previewAccount;
    public volatile PreviewOrigin previewOrigin;
    public volatile boolean resuming;
    // The contacts store of the pairing side, and the pairing last announced with its start data.
    public volatile ContactStore contactStore;
    public volatile String announcedId;
    public volatile StartData announcedStart;

    /** The trust store's relay entries for the current account, listed on the app's worker. */
    public final TrustListing directory() throws InterruptedException, java.util.concurrent.ExecutionException {
        // Blocks until the listing task on the app's runner finishes.
        return (TrustListing) this.app.submitTask(new DispatchingFunction(8, this.app)).get();
    }

    /** Takes a fresh listing of the trusted relay entries, as a trust update does. */
    public final void applyEntries(List entries) {
        // Runs the invitation check of onDevicesUpdated, and so also queues its task on the
        // connect thread.
        onDevicesUpdated(entries);
    }

    /** The account vault the meeting reads its account from; the same as requireAccount. */
    public final SecureVault accountStore() {
        return requireAccount();
    }

    /**
     * Throws IllegalStateException until contactStore has been set.
     */
    public final ContactStore contacts() {
        ContactStore store = this.contactStore;
        if (store == null) {
            throw new IllegalStateException("Required value was null.");
        }
        return store;
    }

    // The meeting the pairing side has selected, as a channel is opened for it.
    public final MeetingLink currentLink() {
        // Passes meetingId as it stands, null included.
        return new MeetingLink(this.meetingId);
    }

    // A meeting session is opened for the selected meeting, and tells the event log of its steps.
    public final MeetingLink config() {
        return currentLink();
    }

    /**
     * The same recorder as eventLog, under a second name.
     */
    public final TimingRecorder notifier = eventLog;

    // Binds account and files the reviewed preview in the directory under the preview id.
    public final void loadPreview(MeetingAccount account, PreviewOrigin preview) {
        // The directory is created on first use. Without a previewId nothing is filed, but the
        // account is still bound.
        bindAccount(account);
        Directory current = this.directory;
        if (current == null) {
            current = new Directory();
            this.directory = current;
        }
        String id = this.previewId;
        if (id != null) {
            current.put(id, preview);
        }
    }

    // Records the pairing now going on (the origin id, with its start data when there is one) and
    // tells the screens. A newer announce wipes the start data of the one before.
    public final void announce(String id, MeetingAccount account, PreviewOrigin origin, StartData start) {
        bindAccount(account);
        this.previewOrigin = origin;
        // The previous start data is wiped only when it is a different object, so announcing the
        // same start twice keeps it.
        StartData previous = this.announcedStart;
        this.announcedId = id;
        this.announcedStart = start;
        if (previous != null && previous != start) {
            previous.wipe();
        }
        // refreshLocal queues a LOCAL_READ connect with flags 3.
        refreshLocal();
    }

    // Pairing work blocks on the network and the account, so it never runs on the main thread.
    public final void ensureWorkerThread() {
        // Throws on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public final void setState(MeetingPage page) {
        updateState(page);
    }

    public final void bindAccount(MeetingAccount account) {
        this.boundAccount = account;
    }

    public final void select(String meetingId) {
        this.meetingId = meetingId;
    }

    // The relays picked for a meeting list: the list is selected and read again over them.
    public final void applyRelayList(String listId, List relays) {
        // The list is copied, so later changes to the caller's list do not reach pickedRelays.
        this.pickedRelays = new ArrayList(relays);
        reopen(listId);
    }

    public volatile List pickedRelays = java.util.Collections.emptyList();

    // After a leave the meeting list is read again with the given meeting selected.
    public final void reopen(String meetingId) {
        // reload runs right here, on the calling thread, including its blocking loads.
        select(meetingId);
        reload();
    }

    // Closes the open meeting channel, if any, and forgets the pairing outcome.
    public final void resetConnection() {
        // The fields are cleared before the channel is closed.
        MeetingChannel open = this.channel;
        this.channel = null;
        this.outcome = null;
        if (open != null) {
            open.close();
        }
    }

    /**
     * Called by open before the meeting's page is published.
     */
    public final void onChannelOpened() {
        this.hasSession = true;
        this.pendingPreview = null;
    }

    // What a configuration change and a publication (ConfigChangeTask) call, handing on to the
    // connection's own steps: the publication runs on the connect thread, one at a time.
    public final AtomicBoolean publishing = new AtomicBoolean();
    /**
     * The same executor as connectExecutor.
     */
    public final ScheduledExecutorService executor = connectExecutor;

    public final void setPage(MeetingPage page) {
        updateState(page);
    }

    public final void stopMeeting() {
        disconnect();
    }

    public final void refreshRoutes() {
        reconcileService();
    }

    public final void clearConnections() {
        resetState();
    }

    // Publishes the current page again, which posts a refresh to the main thread.
    public final void refreshUi() {
        // Republishing the same page still posts a RefreshTask, and off the main thread it can
        // still merge stored tables.
        updateState(this.state);
    }

    // A publication needs a live session on a network, and none while the connection closes.
    public final boolean canPublish() {
        return this.hasSession && this.networkAvailable && !this.closing.get();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
