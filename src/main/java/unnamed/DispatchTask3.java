/*
 * Runs one of many small operations behind a single Task. invoke reads caseId and either runs an
 * inline branch or calls a private helper. Each branch casts the three stored objects to the types
 * it needs and acts on them: table controller sessions and state, peer sessions on a channel,
 * document permissions, activity cards, meeting previews and channels, envelope decryption, key
 * export and contact confirmation. Several cases combine the Boolean result of another Task or
 * Guard held in payload or extra, using short-circuit evaluation. Every throwable, checked or not,
 * leaves through sneakyThrow unwrapped, so callers catch the original type.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * A single Task whose caseId picks the action invoke runs. target, payload and extra are cast
 * differently per case, so a caseId that does not fit the objects fails with a ClassCastException.
 * Any id without its own branch, besides those listed, runs the state update at the end.
 */
public final class DispatchTask3 implements Task {
    /**
     * Selects the branch in invoke. Each value from 0 to 28 has its own branch or helper, and any
     * other value falls to the final state update, which expects a TableController, a Transform
     * and a Long.
     */
    public final int caseId;
    /**
     * The role of target, payload and extra differs per case; for example, case 8 reads the
     * fingerprint from payload and the snapshot from extra.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Fixes caseId at 8 and stores the snapshot in extra and the fingerprint in payload, which is
     * exactly where case 8 reads them back.
     */
    public DispatchTask3(InboxSession screen, RecoveryPeerSnapshot change, String fingerprint) {
        caseId = 8;
        target = screen;
        extra = change;
        payload = fingerprint;
    }

    /**
     * Arguments come in the order target, payload, extra, then caseId; the caller must pick
     * objects matching the casts of that case.
     */
    public DispatchTask3(Object target, Object payload, Object extra, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Case 25: asks the controller to load the message and hands it a LoadCallback built from the
     * same controller and message, so the listener is served when loading finishes; returns Unit
     * without waiting for the load.
     */
    private Object fetchMessage() {
        TableController owner = (TableController) target;
        String message = (String) payload;
        StateListener sourceConsumer = (StateListener) extra;
        owner.load(message, sourceConsumer, new LoadCallback(owner, message, 1));
        return Unit.INSTANCE;
    }

    /**
     * Case 28: binds the session to the controller and starts it at most once. A second call with
     * an already started session only rebinds it and records the request id.
     */
    private Object attachSession() {
        TableController owner = (TableController) target;
        AppSession session = (AppSession) payload;
        Long requestId = (Long) extra;
        owner.session = session;
        // Checked before locking so a closed session fails fast; checked again inside the lock
        // because another thread may close it in between.
        session.checkOpen();
        boolean alreadyStarted;
        synchronized (session.stateLock) {
            session.checkOpen();
            // getAndSet makes the start idempotent: the first caller sees false and runs the start
            // steps below, and every later caller sees true and skips them.
            alreadyStarted = session.started.getAndSet(true);
            if (!alreadyStarted) {
                // A pending close is discarded only on the first start, inside the same lock that
                // guards the started flag.
                session.pendingClose = null;
            }
        }
        if (!alreadyStarted) {
            // The start steps run outside the lock: a sweeper on the worker, registration in the
            // live set, an observer for the current network when one is set, then sync and a
            // change notice.
            session.runOnWorker(new SessionSweeper(session, 9));
            AppSession.liveSessions.add(session);
            Object pendingTable = AppSession.currentNetwork;
            if (pendingTable != null) {
                session.addObserver(pendingTable);
            }
            session.startSync();
            session.notifyChanged();
        }
        // Recorded on every call, including when the session was already started.
        owner.pendingRequestId = requestId;
        return Unit.INSTANCE;
    }

    /**
     * Case 26: decodes every pending input of the current session, posts a report of all outcomes
     * to the main handler, and only then rethrows the first error seen. Generation and request
     * counter are read before any work, so ResultsDelivery can compare them with their values when
     * it runs on the main thread.
     */
    private Object publishResults() {
        try {
            TableController owner = (TableController) target;
            Transform message = (Transform) payload;
            Task consumer = (Task) extra;
            long sessionGeneration = owner.generation.get();
            long requestId = owner.requestCounter.get();
            // Example: three inputs where the second fails its checksum. The report holds three
            // outcomes, the second with a null value, and that IllegalStateException is thrown
            // after posting.
            AppSession session = owner.requireSession();
            PendingInputs result = owner.pendingInputs(session);
            ArrayList pending = result.inputs;
            List list = new ArrayList<>(CollectionUtil.sizeOrDefault(pending));
            Iterator it = pending.iterator();
            Throwable throwable = null;
            while (it.hasNext()) {
                PendingInput pendingInput = (PendingInput) it.next();
                InputResult input;
                try {
                    // Throws NullPointerException for a null element; like every failure inside
                    // this try, it becomes a failed InputResult and the loop carries on with the
                    // next input.
                    pendingInput.getClass();
                    // Each input fails if the controller has switched to another session or this
                    // one closed while earlier inputs were being applied.
                    if (owner.session != session || !session.isOpen()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    String str = pendingInput.name;
                    DecodedInput input2 = session.decodeInput(pendingInput.kind, str, pendingInput.slot);
                    // An input is applied only when the decoded checksum equals the stored one, so
                    // a changed input is reported as failed rather than applied.
                    if (input2.checksum.equals(pendingInput.checksum)) {
                        input = owner.applyInput(pendingInput.slot, input2);
                    } else {
                        throw new IllegalStateException("Check failed.");
                    }
                } catch (Exception e) {
                    input = new InputResult(null, e);
                }
                // Only the first error is kept; later failures still appear in their outcomes,
                // with a null value.
                if (throwable == null) {
                    throwable = input.error;
                }
                list.add(new InputOutcome(pendingInput, input.value));
            }
            InputReport result2 = new InputReport(list, throwable);
            // Posting before throwing guarantees the consumer receives the report even when this
            // call ends in an exception.
            owner.mainHandler.post(new ResultsDelivery(owner, sessionGeneration, requestId, session, message, result2, consumer));
            // Errors from individual inputs take precedence over the error the pending-input
            // lookup itself reported.
            if (throwable == null) {
                throwable = result.error;
            }
            if (throwable != null) {
                throw throwable;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Case 23: installs a content deadline on the channel's content store. The source is started
     * first; the transaction then runs only when no deadline is active or the active one is this
     * same source.
     */
    private Object setContentDeadline() {
        RelayChannel contentDeadline = (RelayChannel) target;
        String input = (String) payload;
        ContentDeadline source = (ContentDeadline) extra;
        ContentStore input2 = contentDeadline.database.contents();
        // These getClass calls only force a NullPointerException when the store or the key is
        // null.
        input2.getClass();
        input.getClass();
        DeadlineTask checked = new DeadlineTask(input2, input, 5);
        source.start();
        ContentDeadline context = (ContentDeadline) input2.activeDeadline.get();
        // Re-installing the active deadline is allowed; any other active deadline makes the call
        // fail instead.
        if (context == null || context == source) {
            input2.runInTransaction(new QuadAction(input2, source, checked, context, 6));
            return Unit.INSTANCE;
        }
        Requirements.fail("An active content deadline cannot be replaced");
        return null;
    }

    /**
     * Case 22: answers whether the member bound to the import is active. Every throwable,
     * including an unmatched identity lookup or a missing or duplicate member, turns into a
     * Failure and ends as FALSE, so callers never see an exception from this case.
     */
    private Object isContactActive() {
        TableController owner = (TableController) target;
        MediaImportTarget contact = (MediaImportTarget) payload;
        AppSession input = (AppSession) extra;
        Object outcome;
        try {
            // Blocks the calling thread until the scheduler has produced the account snapshot.
            AccountSnapshot identity = (AccountSnapshot) owner.scheduler.submit(new ValueTask(owner.app, 26)).get();
            TavoloMediaBinding keyMaterial = contact.mediaSource;
            identity.getClass();
            boolean matches = keyMaterial.matches(identity);
            boolean active = false;
            // The member table is searched only when the binding matches the current identity and
            // the import is still the controller's current one; otherwise the answer stays false.
            if (matches && owner.isImportCurrent(contact)) {
                ArrayList members = input.liveTable.members();
                int size = members.size();
                Object single = null;
                boolean found = false;
                int index = 0;
                // Requires exactly one member whose id equals the media key and whose serial
                // equals the binding generation; zero or two matches throw, and the catch below
                // turns that into false.
                while (index < size) {
                    Object candidate = members.get(index);
                    index++;
                    TableMember member = (TableMember) candidate;
                    if (member.id.equals(keyMaterial.mediaKey) && member.serial == keyMaterial.generation) {
                        if (found) {
                            throw new IllegalArgumentException("Collection contains more than one matching element.");
                        }
                        found = true;
                        single = candidate;
                    }
                }
                if (!found) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                if (((TableMember) single).status == TableMemberStatus.ACTIVE) {
                    active = true;
                }
            }
            outcome = active;
        } catch (Throwable th) {
            outcome = new Failure(th);
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (outcome instanceof Failure ? fallback : outcome);
    }

    /**
     * Case 27: runs a TitleQuery with both strings against the channel's content store, then
     * refreshes the controller. requireChannel decides what happens when no channel is bound.
     */
    private Object updateTitle() {
        TableController owner = (TableController) target;
        String info = (String) payload;
        String str = (String) extra;
        ContentStore store = owner.requireChannel().database.contents();
        store.getClass();
        info.getClass();
        String title = (String) store.query(new TitleQuery(store, info, str, 3));
        owner.refresh();
        return Unit.INSTANCE;
    }

    /**
     * Case 24: looks the message up on the calling thread and posts the result to the main
     * handler. The generation read before the lookup lets StatePost compare it with the
     * controller's generation when it runs.
     */
    private Object postLoadedState() {
        TableController owner = (TableController) target;
        String message = (String) payload;
        StateListener consumer = (StateListener) extra;
        long sessionGeneration = owner.generation.get();
        MessageRecord record = owner.requireSession().messages.find(message);
        owner.mainHandler.post(new StatePost(owner, sessionGeneration, consumer, record, 3));
        return Unit.INSTANCE;
    }

    /**
     * Case 16: brings the sessions of one channel in line with the current route and returns those
     * kept or opened. First it closes stale ones, then it reuses or opens one session per matching
     * peer, and finally it closes the rest. Any exception after the stale sessions are closed also
     * closes every session gathered so far before it is rethrown.
     */
    private Object openPeerSessions() {
        try {
            Guard check = (Guard) target;
            ChannelManager manager = (ChannelManager) payload;
            String channelId = (String) extra;
            // The guard must hold on entry; otherwise the call goes straight to the error at the
            // end of this method.
            if ((Boolean) check.holds()) {
                PeerRoute route = manager.resolveRoute(channelId);
                ChannelRoute outgoing = manager.routeFor(route, false);
                // Close the sessions on this channel whose route is no longer current.
                Iterable entries = manager.sessions.entrySet();
                entries.getClass();
                ArrayList staleEntries = new ArrayList<>();
                for (Object item : entries) {
                    Map.Entry entry = (Map.Entry) item;
                    entry.getClass();
                    Object key = entry.getKey();
                    key.getClass();
                    PeerSession session = (PeerSession) key;
                    Object value = entry.getValue();
                    value.getClass();
                    ChannelRoute sessionRoute = (ChannelRoute) value;
                    // A session on this channel is stale when it has no handle, a different
                    // endpoint generation, an origin from another device, a route that is no
                    // longer current, or it is no longer alive.
                    if (session.channelId.equals(channelId) && (session.handle == null
                            || session.generation != route.endpoint.generation
                            || !((String) sessionRoute.origin.deviceId).equals(route.deviceId)
                            || !manager.isRouteCurrent(sessionRoute) || !session.isAlive())) {
                        staleEntries.add(item);
                    }
                }
                // Stale entries are collected first and closed only afterwards, so no session is
                // closed while the map is still being iterated.
                ArrayList staleSessions = new ArrayList<>(CollectionUtil.sizeOrDefault(staleEntries));
                int size = staleEntries.size();
                int index = 0;
                while (index < size) {
                    Object item = staleEntries.get(index);
                    index++;
                    staleSessions.add((PeerSession) ((Map.Entry) item).getKey());
                }
                int staleCount = staleSessions.size();
                int staleIndex = 0;
                while (staleIndex < staleCount) {
                    Object item = staleSessions.get(staleIndex);
                    staleIndex++;
                    ((PeerSession) item).close();
                }
                ArrayList result = new ArrayList<>();
                try {
                    List peers;
                    // The lock is held only while the matching peers are copied into a list; the
                    // slow work for each peer runs outside it.
                    synchronized (manager.lock) {
                        Iterable values = manager.peers.values();
                        values.getClass();
                        ArrayList matching = new ArrayList<>();
                        for (Object item : values) {
                            ChannelPeer peer = (ChannelPeer) item;
                            // A peer qualifies when it sits on the route's device, belongs to this
                            // local device and has a known last address.
                            if (peer.route.deviceId.equals(route.deviceId)
                                    && Objects2.areEqual(peer.localDeviceId, manager.localDeviceId())
                                    && peer.lastAddress != null) {
                                matching.add(item);
                            }
                        }
                        peers = ListUtil.toList(matching);
                    }
                    Iterator peerIterator = peers.iterator();
                    while (peerIterator.hasNext()) {
                        Object next = peerIterator.next();
                        next.getClass();
                        ChannelPeer channel = (ChannelPeer) next;
                        // Reuse a live session to this peer if there is one.
                        Iterable current = manager.sessions.entrySet();
                        current.getClass();
                        Iterator entryIterator = current.iterator();
                        Object found;
                        // Finds the first entry on this channel with a handle that also matches
                        // generation, origin device, current route and peer id and is alive; found
                        // ends as null when no entry qualifies.
                        while (true) {
                            if (!entryIterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = entryIterator.next();
                            Map.Entry entry = (Map.Entry) found;
                            entry.getClass();
                            Object key = entry.getKey();
                            key.getClass();
                            PeerSession session = (PeerSession) key;
                            Object value = entry.getValue();
                            value.getClass();
                            ChannelRoute sessionRoute = (ChannelRoute) value;
                            if (session.handle == null || !session.channelId.equals(channelId)) {
                                continue;
                            }
                            if (session.generation == route.endpoint.generation
                                    && ((String) sessionRoute.origin.deviceId).equals(route.deviceId)
                                    && manager.isRouteCurrent(sessionRoute)
                                    && session.address.descriptor.owner.id.equals(channel.peerId) && session.isAlive()) {
                                break;
                            }
                        }
                        Map.Entry foundEntry = (Map.Entry) found;
                        PeerSession existing;
                        if (foundEntry != null) {
                            existing = (PeerSession) foundEntry.getKey();
                        } else {
                            existing = null;
                        }
                        if (existing != null) {
                            // The reused session is touched and the route republished; the guard
                            // is then rechecked, and a failed check throws into the cleanup below.
                            existing.touch();
                            manager.publishRoute(outgoing, route);
                            if (!(Boolean) check.holds()) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // A session that is no longer alive at this point is not reused; a new
                            // session is opened for the same peer instead.
                            if (existing.isAlive()) {
                                result.add(existing);
                                continue;
                            }
                        }
                        // This first probe serves only to read startDataAccepted and is closed at
                        // once, with the failure reason passed along when reading it throws.
                        Probe deferred = manager.openProbe(channel, outgoing);
                        boolean startDataAccepted;
                        try {
                            startDataAccepted = deferred.startDataAccepted;
                        } catch (Throwable reason) {
                            Objects2.closeFinally(deferred, reason);
                            throw reason;
                        }
                        Objects2.closeFinally(deferred, null);
                        // Try with start data first and, unless the peer accepts it, once more without.
                        Iterator attempts = (startDataAccepted ? SingletonLists.of(Boolean.TRUE)
                                : java.util.Arrays.asList(new Boolean[]{Boolean.TRUE, Boolean.FALSE})).iterator();
                        while (attempts.hasNext()) {
                            boolean allowStartData = (Boolean) attempts.next();
                            // Opening fails once the manager already holds 16 or more sessions.
                            if (manager.sessions.size() >= 16) {
                                throw new IllegalStateException("Check failed.");
                            }
                            ChannelConnection connection = manager.openConnection(outgoing, allowStartData, check, startDataAccepted);
                            try {
                                Probe deferred2 = manager.openProbe(channel, outgoing);
                                ChannelKeys sessionHandle;
                                try {
                                    // The handshake uses a fresh probe, which is closed afterwards
                                    // whether the handshake succeeds or throws.
                                    sessionHandle = connection.handshake(deferred2, manager.handshakeFor(channel, outgoing),
                                            manager.settings.handshakeConfig());
                                } catch (Throwable reason) {
                                    Objects2.closeFinally(deferred2, reason);
                                    throw reason;
                                }
                                Objects2.closeFinally(deferred2, null);
                                // A null handle means the handshake was refused. The connection is
                                // dropped and the next attempt, if any, is tried; after the last
                                // attempt the peer simply gets no session.
                                if (sessionHandle == null) {
                                    manager.pendingConnections.remove(connection);
                                    connection.close();
                                    continue;
                                }
                                // Exactly one route address must be owned by this peer; zero or
                                // several throw, and the handler below closes the connection.
                                Iterator addressIterator = route.addresses.iterator();
                                Object single = null;
                                boolean matched = false;
                                while (addressIterator.hasNext()) {
                                    Object candidate = addressIterator.next();
                                    if (((PeerAddress) candidate).descriptor.owner.id.equals(channel.peerId)) {
                                        if (matched) {
                                            throw new IllegalArgumentException("Collection contains more than one matching element.");
                                        }
                                        single = candidate;
                                        matched = true;
                                    }
                                }
                                if (!matched) {
                                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                                }
                                PeerAddress address = (PeerAddress) single;
                                // The start-data callback exists only for attempts that allowed
                                // start data; sessions opened without start data carry null here.
                                StartDataCallback retention = !allowStartData ? null
                                        : new StartDataCallback(manager, channel, outgoing, connection, sessionHandle, 5);
                                Endpoint endpoint = route.endpoint;
                                String endpointId = (String) endpoint.id;
                                long generation = endpoint.generation;
                                PairAction onClose = new PairAction(manager, connection, 19);
                                PeerSession opened = new PeerSession(address, endpointId, generation, sessionHandle, connection,
                                        retention, onClose);
                                // The session is registered, the route published and the listener
                                // notified before the keep-alive is set up.
                                manager.sessions.put(opened, outgoing);
                                result.add(opened);
                                manager.publishRoute(outgoing, route);
                                manager.listener.onChanged();
                                // Only sessions opened with start data get a keep-alive, running
                                // every 3000 ms after an initial 3000 ms delay; a session that is
                                // already dead by then is closed right away.
                                if (allowStartData) {
                                    opened.keepAlive = manager.scheduler.scheduleWithFixedDelay(new Runnable2(8, opened), 3000L,
                                            3000L, TimeUnit.MILLISECONDS);
                                    if (!opened.isAlive()) {
                                        opened.close();
                                    }
                                }
                                // Leaving the attempt loop after a success keeps the attempt
                                // without start data from also running.
                                break;
                            } catch (Exception e) {
                                manager.pendingConnections.remove(connection);
                                connection.close();
                                throw e;
                            }
                        }
                    }
                    // Close the remaining sessions on this channel that were not reused or opened.
                    Iterable sessionKeys = ((AbstractMap) manager.sessions).keySet();
                    sessionKeys.getClass();
                    ArrayList leftover = new ArrayList<>();
                    for (Object item : sessionKeys) {
                        PeerSession session = (PeerSession) item;
                        if (session.channelId.equals(channelId) && !result.contains(session)) {
                            leftover.add(item);
                        }
                    }
                    int leftoverCount = leftover.size();
                    int leftoverIndex = 0;
                    while (leftoverIndex < leftoverCount) {
                        Object item = leftover.get(leftoverIndex);
                        leftoverIndex++;
                        ((PeerSession) item).close();
                    }
                    manager.publishRoute(outgoing, route);
                    // The guard is checked once more after all changes; a failure throws into the
                    // handler below, which closes every session in result.
                    if (!(Boolean) check.holds()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    return result;
                } catch (Exception e) {
                    int openedCount = result.size();
                    int openedIndex = 0;
                    while (openedIndex < openedCount) {
                        Object item = result.get(openedIndex);
                        openedIndex++;
                        ((PeerSession) item).close();
                    }
                    throw e;
                }
            }
            Failures.error("Check failed.");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke() {
        try {
            // Plain if-else chain on caseId; most branches return Unit, and the rest return the
            // value of their operation.
            int i = this.caseId;
            if (i == 28) {
                return attachSession();
            } else if (i == 16) {
                return openPeerSessions();
            } else if (i == 1) {
                // Case 1: runs the action while holding a persisted read and write grant on a
                // content URI. Any other scheme fails the requirement, and a grant that still does
                // not show as persisted after being taken ends in DOCUMENT_PERMISSION_UNAVAILABLE.
                Uri documentUri = (Uri) this.target;
                RecoveryDocumentManager access = (RecoveryDocumentManager) this.payload;
                Task action = (Task) this.extra;
                if (Objects2.areEqual(documentUri.getScheme(), "content")) {
                    // Recorded before taking the grant, so the failure path can tell whether this
                    // call created it.
                    boolean isPersisted = access.hasPersistedPermission(documentUri);
                    // Flag value 3 combines the read and write URI grant flags, matching the flags
                    // used to release the grant below.
                    access.app.getContentResolver().takePersistableUriPermission(documentUri, 3);
                    if (access.hasPersistedPermission(documentUri)) {
                        try {
                            return action.invoke();
                        } catch (Exception exception) {
                            // The grant is released only when this call created it and the URI is
                            // not the location saved in state. For example, a grant that existed
                            // before, or one for the saved sender location, survives a failing
                            // action.
                            if (!isPersisted) {
                                ReceiptHeader saved = access.state.state.sender;
                                if (!Objects2.areEqual(saved != null ? saved.location : null, documentUri.toString())) {
                                    try {
                                        access.app.getContentResolver().releasePersistableUriPermission(documentUri, 3);
                                    } catch (Throwable ignored) {
                                        // Releasing the grant is best effort.
                                    }
                                }
                            }
                            throw exception;
                        } finally {
                            // Runs after the action returns or throws, but only once the grant has
                            // been confirmed.
                            access.drainInFlight();
                        }
                    }
                    Failures.error("DOCUMENT_PERMISSION_UNAVAILABLE");
                } else {
                    Requirements.fail("Failed requirement.");
                }
                return null;
            } else if (i == 0) {
                // Case 0: builds the card announcing that a contact has a new phone. The card has
                // an avatar with a phone badge, a text block with the formatted change time, and
                // two buttons: later, and confirm, which carries the options and the key change.
                DraraNexActivity activity = (DraraNexActivity) this.target;
                DateLabels options = (DateLabels) this.payload;
                ContactKeyChange contactKey = (ContactKeyChange) this.extra;
                Set set = DraraNexActivity.openInstances;
                LinearLayout block = activity.card(null, null, null);
                // Orientation 1 stacks the card vertically; the header row below uses 0 for
                // horizontal.
                block.setOrientation(1);
                block.setGravity(0);
                LinearLayout header = new LinearLayout(activity);
                header.setOrientation(0);
                header.setGravity(48);
                // Clipping is off on the header and the avatar frame so the badge and the negative
                // margins can draw past their bounds.
                header.setClipChildren(false);
                FrameLayout avatarFrame = new FrameLayout(activity);
                avatarFrame.setClipChildren(false);
                avatarFrame.setClipToPadding(false);
                // Value 2 hides the avatar frame from accessibility services; the text block
                // carries the contact's name instead.
                avatarFrame.setImportantForAccessibility(2);
                AvatarView initial = new AvatarView(activity, 38.0f);
                String str = contactKey.name;
                initial.setInitial(DraraNexActivity.initialOf(str));
                initial.setState(RenderMode.SET, false);
                avatarFrame.addView(initial);
                FrameLayout badge = new FrameLayout(activity);
                badge.setBackground(TableProtocol.createSolidDrawable(activity.palette().surface, activity.dp(7), null, 0));
                ImageView status = TableProtocol.createIconView(activity, "phone", activity.palette().accent, 12);
                int iconWidth = activity.dp(12);
                int iconHeight = activity.dp(12);
                badge.addView(status, new FrameLayout.LayoutParams(iconWidth, iconHeight, 17));
                int badgeWidth = activity.dp(20);
                int badgeHeight = activity.dp(20);
                // Bottom-end gravity puts the 20dp badge in the avatar's lower trailing corner,
                // pulled in by the right and bottom margins.
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeWidth, badgeHeight, 8388693);
                badgeParams.rightMargin = activity.dp(4);
                badgeParams.bottomMargin = activity.dp(6);
                avatarFrame.addView(badge, badgeParams);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                // Negative 10dp margins on every side let the avatar frame overlap the card
                // padding without enlarging the header row.
                layoutParams.leftMargin = -activity.dp(10);
                layoutParams.topMargin = -activity.dp(10);
                layoutParams.bottomMargin = -activity.dp(10);
                layoutParams.rightMargin = -activity.dp(10);
                header.addView(avatarFrame, layoutParams);
                LinearLayout title = activity.textBlock(str + " ha un telefono nuovo", options.format(contactKey.changedAt).concat(" · Confermalo dopo una telefonata o un incontro."));
                // Zero width with weight 1 lets the text take all the header width the avatar
                // leaves over.
                ViewGroup.MarginLayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                titleParams.setMarginStart(activity.dp(12));
                header.addView(title, titleParams);
                block.addView(header);
                int rowHeight = activity.dp(50);
                ViewGroup actions = new ButtonRow(activity, rowHeight);
                Button later = TableProtocol.createActionButton(activity, "Più tardi", ButtonStyle.SOFT, null, null, new ActivityActionCallback(activity, 17), 24);
                actions.addView(later, new LinearLayout.LayoutParams(-2, -2));
                Button confirm = TableProtocol.createActionButton(activity, "Sì, è lui o lei", ButtonStyle.PRIMARY, "phone-change", null, new TripleAction(activity, options, contactKey, 9), 16);
                ViewGroup.MarginLayoutParams confirmParams = new LinearLayout.LayoutParams(-2, -2);
                confirmParams.setMarginStart(activity.dp(8));
                actions.addView(confirm, confirmParams);
                block.addView(actions, TableProtocol.createMarginParams(activity, 6, 0, 0, 28));
                return block;
            } else if (i == 2) {
                // Case 2: clears the pending removal and dialog, starts removing the person named
                // by payload through the connection, and shows a toast with the name from extra. A
                // frame that was never set ends in an uninitialized-property error, after the
                // removal has already started.
                DraraNexMeetingActivity onDiscard = (DraraNexMeetingActivity) this.target;
                String str2 = (String) this.payload;
                String str3 = (String) this.extra;
                onDiscard.removalTarget = null;
                onDiscard.activeDialog = null;
                PersonaConnection session = onDiscard.session();
                session.getClass();
                PersonaConnection.connectWithDefaults(session, null, new PersonRemovalTask(session, str2), 7);
                FrameLayout frameLayout = onDiscard.frame;
                if (frameLayout != null) {
                    TableProtocol.showTopToast(frameLayout, str3 + " non è più tra le tue persone");
                    return Unit.INSTANCE;
                }
                Objects2.throwUninitialized("frame");
                throw null;
            } else if (i == 3) {
                // Case 3: marks the offer as sent and closes the dialog. It then reads the current
                // request and, only when one exists, runs the cleanup action with it, the relay
                // challenge and the chosen cleanup mode.
                DraraNexMeetingActivity sentToPeer = (DraraNexMeetingActivity) this.target;
                RelayCatalog outcome = (RelayCatalog) this.payload;
                MeetingCleanupSelection mode = (MeetingCleanupSelection) this.extra;
                sentToPeer.awaitingPeer = false;
                sentToPeer.offerSent = true;
                sentToPeer.activeDialog = null;
                PersonaConnection session = sentToPeer.session();
                Challenge2 agreementBody = outcome.relay;
                session.getClass();
                Object notice;
                try {
                    notice = session.resultHolder.current();
                } catch (Throwable e) {
                    notice = new Failure(e);
                }
                // A failure while reading the current request counts as no request, so the cleanup
                // action is skipped silently.
                ExpiringEntry newRequest = (ExpiringEntry) (notice instanceof Failure ? null : notice);
                if (newRequest != null) {
                    SessionAction kind = SessionAction.LOCAL_READ;
                    PersonaConnection.connectWithDefaults(session, new MeetingActionFailureContext(kind, 2), new QuadAction(session, newRequest, agreementBody, mode, 22), 3);
                }
                return Unit.INSTANCE;
            } else if (i == 4) {
                // Case 4: decrypts every envelope in the batch, then advances the stored cursor.
                // An expired envelope is recorded as seen and skipped, while any other decryption
                // error stops the batch before the cursor moves.
                Unit done = Unit.INSTANCE;
                EnvelopeBatch batch = (EnvelopeBatch) this.target;
                ValuePair cursorEntry = (ValuePair) this.payload;
                MeetingChannel channel = (MeetingChannel) this.extra;
                Store store = channel.store;
                long lastCursor = ((Number) cursorEntry.second).longValue();
                MethodRef decrypt = new MethodRef(2, channel, MeetingChannel.class, "receive", "receive([B[B)V", 6);
                long[] delays = EnvelopeTimings.DELAYS;
                batch.getClass();
                ArrayList envelopes = batch.envelopes;
                int size = envelopes.size();
                int index = 0;
                while (index < size) {
                    Object item = envelopes.get(index);
                    index++;
                    MeetingEnvelope envelope = (MeetingEnvelope) item;
                    byte[] header = envelope.header;
                    // Header and body are decrypted from copies, which the finally block zeroes
                    // after each envelope whether decryption succeeded or not.
                    byte[] headerCopy = Arrays.copyOf(header, header.length);
                    byte[] body = envelope.body;
                    byte[] bodyCopy = Arrays.copyOf(body, body.length);
                    try {
                        decrypt.call(headerCopy, bodyCopy);
                    } catch (CborException e) {
                        if (e.code != ErrorCode2.AUTHENTICATED_ENVELOPE_EXPIRED) {
                            throw e;
                        }
                        // Only the expired-envelope error is absorbed; the key is "seen-" plus the
                        // hex of the header, stored with a single byte value.
                        store.put("seen-".concat(Utils.toHex(headerCopy)), new byte[]{1});
                    } finally {
                        Arrays.fill(headerCopy, 0, headerCopy.length, (byte) 0);
                        Arrays.fill(bodyCopy, 0, bodyCopy.length, (byte) 0);
                    }
                }
                long newCursor = batch.cursor;
                // The cursor only moves forward. Example: last cursor 40 and batch cursor 42 store
                // key "cursor-42" with a CBOR map from 0 to 42; a batch cursor of 40 or lower
                // writes nothing.
                if (newCursor > lastCursor) {
                    String key = "cursor-" + newCursor;
                    ValuePair[] entries = new ValuePair[1];
                    Integer field = 0;
                    CborValue value = CborValues.ofLong(newCursor);
                    entries[0] = new ValuePair(field, value);
                    store.put(key, CborEncoder.encode(CborValues.mapOf(entries)));
                }
                return done;
            } else if (i == 5) {
                PersonaConnection session = (PersonaConnection) this.target;
                Challenge2 otherIdentity = (Challenge2) this.payload;
                MeetingService link = (MeetingService) this.extra;
                // verifyInvite runs first, so its own failure propagates before the service check
                // below.
                session.verifyInvite(otherIdentity);
                // The authority is checked against the account first. A service that was swapped
                // or is not enabled then aborts.
                if (session.service == link && (Boolean) link.authenticator.get()) {
                    return Unit.INSTANCE;
                }
                Failures.abort();
                return null;
            } else if (i == 6) {
                // Case 6: confirms the selected meeting preview and opens its channel. The stamp
                // must still be current, and the filter must match the preview fields. Then id,
                // account and origin must be present, and no task may be active or resuming. A
                // pending preview takes the pairing path; otherwise the preview is loaded from the
                // directory.
                PersonaConnection session = (PersonaConnection) this.target;
                ExpiringEntry stamp = (ExpiringEntry) this.payload;
                MeetingInvitationReview filter = (MeetingInvitationReview) this.extra;
                Unit done = Unit.INSTANCE;
                if (!(session.resultHolder.isCurrent(stamp) && filter.matches(session.previewAuthority, session.previewOption,
                        session.previewStamp, session.previewId != null && !session.previewLocked))) {
                    Failures.error("MEETING_PREVIEW_CHANGED");
                    return null;
                }
                String previewId = session.previewId;
                if (previewId == null) {
                    Failures.error("NO_PREVIEW");
                    return null;
                }
                MeetingAccount account = session.previewAccount;
                if (account == null) {
                    Failures.error("NO_PREVIEW_ACCOUNT");
                    return null;
                }
                PreviewOrigin preview = session.previewOrigin;
                if (preview == null) {
                    Failures.error("NO_PREVIEW_ORIGIN");
                    return null;
                }
                PendingPreview pending = session.pendingPreview;
                if (session.activeTask != null || session.resuming) {
                    Failures.abort();
                    return null;
                }
                // Called again after the blocking pairing task, before its outcome is read.
                session.ensureWorkerThread();
                if (pending != null) {
                    session.bindAccount(account);
                    // The pending preview must still describe the same id, origin and label as the
                    // one on screen; otherwise the preview is reported as changed.
                    if (!(PreviewIds.idOf(pending).equals(previewId) && pending.origin.originId.equals(preview.originId)
                            && pending.peer.label.equals(preview.label))) {
                        Failures.error("MEETING_PREVIEW_CHANGED");
                        return null;
                    }
                    pending.markUsed(System.currentTimeMillis());
                    // Claiming the stamp makes this confirmation the only one for that screen
                    // state; a stamp that has moved on ends in MEETING_UI_CHANGED.
                    if (!session.resultHolder.tryClaim(stamp)) {
                        Failures.error("MEETING_UI_CHANGED");
                        return null;
                    }
                    DraraNexApplication app = session.app;
                    PairingPreviewTask previewTask = new PairingPreviewTask(account, session, pending);
                    // Blocks until the pairing task has finished on the application executor; its
                    // result is then read from session.outcome.
                    app.submit(new PairAction(app, previewTask, 12)).get();
                    session.ensureWorkerThread();
                    PairingOutcome outcome = session.outcome;
                    if (outcome == null) {
                        Requirements.fail("Required value was null.");
                        return null;
                    }
                    String label = preview.label;
                    MeetingAccount outcomeAccount = outcome.account;
                    if (!(outcomeAccount.equals(account) && preview.confirmed)) {
                        Failures.abort();
                        return null;
                    }
                    String originKeyId = preview.id;
                    if (originKeyId == null || label == null) {
                        Failures.abort();
                        return null;
                    }
                    // The confirmed origin is accepted only when it is confirmed, not revoked, has
                    // the same origin id and label, a serial equal to the account serial, and a
                    // signature; anything else ends in abort.
                    PreviewOrigin confirmed = outcome.findOrigin(originKeyId);
                    if (confirmed != null) {
                        if (confirmed.confirmed && !confirmed.revoked && confirmed.originId.equals(preview.originId)
                                && Objects2.areEqual(confirmed.label, label)) {
                            Long serial = confirmed.serial;
                            long accountSerial = outcomeAccount.serial;
                            if (serial == null || serial.longValue() != accountSerial || confirmed.signature == null) {
                                confirmed = null;
                            }
                        } else {
                            confirmed = null;
                        }
                    }
                    if (confirmed == null) {
                        Failures.abort();
                        return null;
                    }
                    session.resetConnection();
                    String confirmedId = confirmed.id;
                    CryptoProvider provider = CryptoDefaults.PROVIDER;
                    byte[] startKey = pending.startKey;
                    // The start key is copied before being handed to StartData together with the
                    // secret and creation time.
                    byte[] startKeyCopy = Arrays.copyOf(startKey, startKey.length);
                    byte[] secret = pending.credentials.secretKey.bytes();
                    long createdAt = pending.createdAt;
                    session.announce(confirmedId, account, confirmed, new StartData(createdAt, startKeyCopy, secret));
                    MeetingChannel channel;
                    try {
                        DraraNexApplication channelApp = session.app;
                        ContactStore contacts = session.contacts();
                        MeetingLink link = session.currentLink();
                        String endpoint = pending.credentials.endpoint;
                        KeySource keys = session.keys;
                        endpoint.getClass();
                        channel = MeetingChannels.open(channelApp, contacts, link, 1, endpoint, keys);
                    } catch (Throwable reason) {
                        // resetConnection runs again before rethrowing, so a failed open does not
                        // leave the connection in its announced state.
                        session.resetConnection();
                        throw reason;
                    }
                    session.channel = channel;
                    session.onChannelOpened();
                    MeetingPage state = session.state;
                    MeetingChannel opened = session.channel;
                    opened.getClass();
                    // The state keeps everything else and takes the new channel's status.
                    session.setState(MeetingPage.copy$default(state, null, false, opened.status(), null, null,
                            null, false, null, null, null, null,
                            null, null, null, false, null, false,
                            false, 0L, null, null, null, 4194251));
                    return done;
                }
                // Without a pending preview, the preview is loaded and its directory entry must
                // carry the same id before the stamp is claimed.
                session.loadPreview(account, preview);
                Directory directory = session.directory;
                if (directory == null) {
                    Requirements.fail("Required value was null.");
                    return null;
                }
                if (!Objects2.areEqual(directory.lookup(previewId).id, preview.id)) {
                    Failures.error("Check failed.");
                    return null;
                }
                if (!session.resultHolder.tryClaim(stamp)) {
                    Failures.error("MEETING_UI_CHANGED");
                    return null;
                }
                session.resetConnection();
                session.announce(preview.id, account, preview, null);
                MeetingChannel channel;
                try {
                    // Here the account is bound inside the try, so a failure while binding also
                    // resets the connection.
                    session.bindAccount(account);
                    channel = MeetingChannels.open(session.app, session.contacts(), session.currentLink(), 1, previewId, session.keys);
                } catch (Throwable reason) {
                    session.resetConnection();
                    throw reason;
                }
                session.channel = channel;
                session.onChannelOpened();
                session.setState(MeetingPage.copy$default(session.state, null, false, channel.status(), null, null, null, false, null, null,
                        null, null, null, null, null, false, null, false, false, 0L, null,
                        null, null, 4194251));
                return done;
            } else if (i == 7) {
                // Case 7: sets a contact label, then reloads the directory rows into the page
                // state and refreshes notifications. With a directory missing, the label has still
                // been written before the requirement fails.
                PersonaConnection session = (PersonaConnection) this.target;
                String key = (String) this.payload;
                String value = (String) this.extra;
                session.ensureWorkerThread();
                MeetingChannel channel = session.channel;
                if (channel != null) {
                    key.getClass();
                    value.getClass();
                    // With an open channel, the label is written under the channel's lock and
                    // tagged with its session tag; without one, it goes to the contact store with
                    // no tag.
                    synchronized (channel) {
                        channel.contacts.setLabel(key, value, channel.sessionTag);
                    }
                } else {
                    session.contacts().setLabel(key, value, null);
                }
                MeetingPage state = session.state;
                DraraNexApplication app = session.app;
                ContactStore contacts = session.contacts();
                Directory directory = session.directory;
                if (directory != null) {
                    KeySource displayName = session.keys;
                    RowLoader loader = new RowLoader(app, contacts, displayName);
                    ArrayList rows;
                    try {
                        // The loader is closed on both paths, with the failure reason passed along
                        // when loading throws.
                        rows = loader.load(directory);
                    } catch (Throwable reason) {
                        Objects2.closeFinally(loader, reason);
                        throw reason;
                    }
                    Objects2.closeFinally(loader, null);
                    session.setState(MeetingPage.copy$default(state, null, false, null, rows, null, null, false, null, null, null, null, null,
                            null, null, false, null, false, false, 0L, null, null, null, 4193751));
                    session.app.notifier().refresh();
                    return Unit.INSTANCE;
                }
                Requirements.fail("Required value was null.");
                return null;
            } else if (i == 8) {
                // Case 8: confirms a contact's new device key and opens the conversation for it,
                // returning TRUE. A missing or ambiguous record, or a device key that is already
                // confirmed, ends in the CONTACT error.
                FailureKind contactFailure = FailureKind.CONTACT;
                InboxSession screen = (InboxSession) this.target;
                RecoveryPeerSnapshot change = (RecoveryPeerSnapshot) this.extra;
                String fingerprint = (String) this.payload;
                Keyring keyring = screen.keyring;
                String contactId = change.peerId;
                keyring.getClass();
                contactId.getClass();
                keyring.ensureLoaded();
                Iterator iterator = ((ContactStore) keyring.store).keyRecords().iterator();
                Object match = null;
                boolean found = false;
                // Exactly one record must match; none or several yields no record.
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    KeyRecord candidate = (KeyRecord) item;
                    // A record matches when its owner fingerprint equals the contact id and, if a
                    // fingerprint was given, its device key fingerprint equals it. Example: with a
                    // null fingerprint and two device records for the contact, the second match
                    // clears the result, which ends in the CONTACT error.
                    if (!Fingerprints.of(candidate.owner.identity.publicKey.bytes()).equals(contactId)
                            || fingerprint != null && !Fingerprints.of(candidate.deviceKey().bytes()).equals(fingerprint)) {
                        continue;
                    }
                    if (found) {
                        match = null;
                        break;
                    }
                    found = true;
                    match = item;
                }
                if (!found) {
                    match = null;
                }
                KeyRecord record = (KeyRecord) match;
                if (record != null) {
                    keyring.acknowledge(record);
                    if (!keyring.confirmedFingerprints().contains(Fingerprints.of(record.deviceKey().bytes()))) {
                        ArrayList pending = keyring.pendingConfirmations();
                        // Starts at the end and walks backwards, so the newest pending entry for
                        // the same device key supplies the conversation id.
                        ListIterator pendingIterator = pending.listIterator(pending.size());
                        Object last;
                        do {
                            if (!pendingIterator.hasPrevious()) {
                                last = null;
                                break;
                            }
                            last = pendingIterator.previous();
                        } while (!Arrays.equals(((KeyRecord) ((ValuePair) last).second).deviceKey().bytes(), record.deviceKey().bytes()));
                        ValuePair entry = (ValuePair) last;
                        String conversationId;
                        if (entry != null) {
                            conversationId = (String) entry.first;
                        } else {
                            // Without a pending entry, the conversation id comes from the key
                            // service, which fails with CLOSED or SERVICE before any lease is
                            // acquired.
                            KeyService service = (KeyService) keyring.service;
                            KeyAddress address = record.deviceKey().address;
                            LeaseAction action = new LeaseAction(keyring, record, 13);
                            boolean closed = service.closed.get();
                            FailureKind closedFailure = FailureKind.CLOSED;
                            if (closed) {
                                Failures.errorWith(closedFailure);
                                return null;
                            }
                            AccountRef account = service.directory().resolve(address);
                            String accountId = account.accountId;
                            boolean available = service.isAvailable(accountId);
                            FailureKind serviceFailure = FailureKind.SERVICE;
                            if (!available) {
                                Failures.errorWith(serviceFailure);
                                return null;
                            }
                            AutoCloseable closeable = (AutoCloseable) service.pool.acquire(accountId);
                            Object value;
                            try {
                                ServiceLease lease = (ServiceLease) closeable;
                                // The lease is verified both before and after the action, and it
                                // is closed on both paths.
                                service.verify(account, lease);
                                value = action.apply(lease.client);
                                service.verify(account, lease);
                            } catch (Throwable reason) {
                                Objects2.closeFinally(closeable, reason);
                                throw reason;
                            }
                            Objects2.closeFinally(closeable, null);
                            conversationId = (String) value;
                        }
                        screen.openConversation(conversationId);
                        return Boolean.TRUE;
                    }
                    Failures.errorWith(contactFailure);
                } else {
                    Failures.errorWith(contactFailure);
                }
                return null;
            } else if (i == 9) {
                // Case 9: the bundle in extra is encoded when the task runs, not when it is
                // created.
                return ViewHelpers.createRecord(6, null, (byte[]) this.target, (byte[]) this.payload, null, null, null,
                        ((SecretBundle2) this.extra).encoded(), null, 370);
            } else if (i == 10) {
                // Case 10: exports a stored key after checking that its stored info matches the
                // request and the live table. The key is opened with the address public key; a
                // null handle ends in an error.
                AppSession keyMaterial = (AppSession) this.target;
                KeyRequest match = (KeyRequest) this.payload;
                PeerAddress address = (PeerAddress) this.extra;
                String keyId = match.keyId;
                String type = match.version;
                KeyHandle checked = keyMaterial.openKey(keyId, KeyCodec.decode(address.publicKey));
                ExportedKey exported;
                if (checked != null) {
                    try {
                        StoredKeyInfo keyBundle = checked.info;
                        // Context, key id, owner, version, table config version and the address
                        // key version all have to match, or the check fails and the handle is
                        // closed.
                        if (!Objects2.areEqual(keyBundle.context, match.context) || !keyBundle.keyId.equals(keyId)
                                || !keyBundle.ownerId.equals(match.ownerId) || !keyBundle.version.equals(type)
                                || keyBundle.tableVersion != keyMaterial.liveTable.config.version
                                || keyBundle.keyVersion != address.keyVersion) {
                            throw new IllegalStateException("Check failed.");
                        }
                        byte[] keyBytes;
                        // Raw key bytes are exported only when the requested version sorts after
                        // the minimum version; otherwise the bundle is exported. String compareTo
                        // is lexicographic, so "10" sorts before "9".
                        if (keyMaterial.minimumVersion().compareTo(type) < 0) {
                            keyBytes = checked.exportKey();
                        } else {
                            keyBytes = null;
                        }
                        byte[] bundleBytes;
                        if (keyBytes == null) {
                            bundleBytes = checked.bundle.export();
                        } else {
                            bundleBytes = null;
                        }
                        try {
                            exported = new ExportedKey(keyBytes, bundleBytes);
                        } finally {
                            if (keyBytes != null) {
                                Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
                            }
                            if (bundleBytes != null) {
                                Arrays.fill(bundleBytes, 0, bundleBytes.length, (byte) 0);
                            }
                        }
                    } catch (Throwable reason) {
                        Objects2.closeFinally(checked, reason);
                        throw reason;
                    }
                    Objects2.closeFinally(checked, null);
                } else {
                    Failures.error("Required value was null.");
                    exported = null;
                }
                return exported;
            } else if (i == 11) {
                AppSession input5 = (AppSession) this.target;
                Task session17 = (Task) this.payload;
                EpochToken duplicateKeyCheck = (EpochToken) this.extra;
                // Case 11: short-circuits, so the task is not invoked unless the session is ready,
                // and the epoch is compared only after the task returns true.
                return Boolean.valueOf(input5.isReady() && ((Boolean) session17.invoke()).booleanValue() && input5.epoch.get() == duplicateKeyCheck.epoch);
            } else if (i == 12) {
                PendingTask task = (PendingTask) this.target;
                AppSession session = (AppSession) this.payload;
                String keyBytes = (String) this.extra;
                // remove(id, task) succeeds only while the id still maps to this exact task, so a
                // task that was replaced or already completed is left alone.
                if (task.isPending() && session.pendingTasks.remove(task.id, task)) {
                    session.complete(keyBytes);
                    session.lastTask = null;
                    ContentCache confirmedKeys = task.owner.cache;
                    String str8 = task.id;
                    confirmedKeys.getClass();
                    // The cached content for the task id is dropped from both the entry map and
                    // the index before listeners are notified.
                    CacheEntry key4 = (CacheEntry) confirmedKeys.entries.get(str8);
                    if (key4 != null) {
                        confirmedKeys.remove(key4, false, key4.isExpired());
                    }
                    confirmedKeys.index.drop(str8);
                    session.notifyChanged();
                }
                return Unit.INSTANCE;
            } else if (i == 13) {
                SocialTableManager row = (SocialTableManager) this.target;
                DispatchTask3 other = (DispatchTask3) this.payload;
                Task row2 = (Task) this.extra;
                // Case 13: true only when the row is current and both nested tasks return true,
                // evaluated left to right with short-circuiting.
                return Boolean.valueOf(row.isCurrent() && ((Boolean) other.invoke()).booleanValue() && ((Boolean) row2.invoke()).booleanValue());
            } else if (i == 14) {
                LinkedHashSet selectedValues = (LinkedHashSet) this.target;
                Map sessionsByDevice = (Map) this.payload;
                SocialTableManager row = (SocialTableManager) this.extra;
                // Case 14: delegates the comparison of selected values against sessions by device,
                // using lookups through the row.
                return Errors.matchesCounters(selectedValues, sessionsByDevice, new LookupFunction(row, 5));
            } else if (i == 15) {
                ChannelManager pair = (ChannelManager) this.target;
                ChannelRoute input6 = (ChannelRoute) this.payload;
                Task reason10 = (Task) this.extra;
                // Cases 15 and 17 share one shape: the route must be current, and only then is the
                // task or guard consulted.
                return Boolean.valueOf(pair.isRouteCurrent(input6) && ((Boolean) reason10.invoke()).booleanValue());
            } else if (i == 17) {
                ChannelManager manager = (ChannelManager) this.target;
                ChannelRoute input7 = (ChannelRoute) this.payload;
                Guard reason11 = (Guard) this.extra;
                return Boolean.valueOf(manager.isRouteCurrent(input7) && ((Boolean) reason11.holds()).booleanValue());
            } else if (i == 18) {
                // Case 18: starts a media import from the activity. It must run on the main
                // looper. An import target is built only when every precondition below holds;
                // otherwise nothing changes and Unit is returned.
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.target;
                DocumentType kind = (DocumentType) this.payload;
                Participant localImportKey = (Participant) this.extra;
                int screenId = DraraNexTavoloActivity.screenId;
                TableController owner2 = activity.getController();
                owner2.getClass();
                if (!Objects2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                    Failures.error("Check failed.");
                    return null;
                }
                MediaImportTarget mediaImport = null;
                // Preconditions: the participant can import, the controller has started and is not
                // collapsed, a media store exists, the session is open, and the channel is open
                // and belongs to that session.
                if (owner2.canImport(localImportKey) && owner2.started && !owner2.state.collapsed && owner2.mediaStore.get() != null) {
                    AppSession imports = owner2.session;
                    if (imports != null && !imports.isOpen()) {
                        imports = null;
                    }
                    if (imports != null) {
                        RelayChannel channel = owner2.channel;
                        if (channel != null && (imports.channel() != channel || !channel.isOpen())) {
                            channel = null;
                        }
                        if (channel != null) {
                            AccountSnapshot uid = owner2.state.session;
                            if (uid != null && !TableStates.isUsable(uid)) {
                                uid = null;
                            }
                            if (uid != null) {
                                PeerRoute route = channel.route;
                                String myId = uid.detail;
                                if (myId == null) {
                                    Failures.error("Required value was null.");
                                    return null;
                                }
                                Number serial = uid.expiresAt;
                                if (serial == null) {
                                    Failures.error("Required value was null.");
                                    return null;
                                }
                                long settingsId = serial.longValue();
                                Endpoint endpoint = route.endpoint;
                                String str9 = (String) endpoint.id;
                                long j3 = endpoint.generation;
                                String str10 = route.deviceId;
                                // The binding combines the account detail and expiry with the
                                // route's endpoint id, generation and device id, the values case
                                // 22 later compares members against.
                                TavoloMediaBinding importKey = new TavoloMediaBinding(myId, settingsId, str9, j3, str10);
                                String qrString = route.label;
                                TavoloObjectAudience destination = localImportKey.destination;
                                mediaImport = new MediaImportTarget(importKey, imports, qrString, destination);
                                // Replacing the pending import marks the previous one as
                                // cancelled, so only the latest import stays pending.
                                MediaImportTarget andSet = (MediaImportTarget) owner2.pendingImport.getAndSet(mediaImport);
                                if (andSet != null) {
                                    ((AtomicReference) andSet.entries.target).set(SessionStatus.CANCELLED);
                                }
                            }
                        }
                    }
                }
                if (mediaImport != null) {
                    activity.dismissOverlays();
                    activity.cardHost = mediaImport;
                    activity.mediaKind = kind;
                    activity.busy = true;
                    activity.imageLoaded = false;
                    activity.screen = "mediaImport";
                    activity.render(null);
                    try {
                        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        // Photos ask the document picker for any image type, everything else for
                        // PDF; flag 1 grants read access to the returned URI.
                        intent.setType(kind == DocumentType.PHOTO ? "image/*" : "application/pdf");
                        intent.addFlags(1);
                        activity.startActivityForResult(intent, 7401);
                    } catch (Exception e2) {
                        // When no picker can be started, busy is cleared and the screen goes back
                        // to the table, or to the table list when the state has no title, before
                        // the error is shown.
                        activity.busy = false;
                        activity.dismissOverlays();
                        activity.screen = activity.state.title == null ? "tables" : "table";
                        activity.render(null);
                        activity.showError("Il selettore dei file non è disponibile su questo telefono.");
                    }
                }
                return Unit.INSTANCE;
            } else if (i == 19) {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.target;
                Session3 publicBundle = (Session3) this.payload;
                ImageSource2 selection = (ImageSource2) this.extra;
                int screenId = DraraNexTavoloActivity.screenId;
                // Case 19: blocks until the media worker has produced the bytes; a null result
                // throws NullPointerException before the cast.
                Object bytes = activity.mediaWorker().schedule(new PairAction(publicBundle, selection, 22)).get();
                bytes.getClass();
                return (byte[]) bytes;
            } else if (i == 20) {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.target;
                FrameLayout button = (FrameLayout) this.payload;
                View avatar = (View) this.extra;
                int screenId = DraraNexTavoloActivity.screenId;
                // Case 20: pins a gift reveal badge to the button's top-end corner with a pop-in.
                // If the avatar is an AvatarView it shows the accent colour as confirmed, and the
                // button gives haptic feedback.
                GiftRevealView giftRevealView = new GiftRevealView(activity, false);
                giftRevealView.setElevation(activity.dp(6));
                int w2 = activity.dp(34);
                int w3 = activity.dp(30);
                FrameLayout.LayoutParams revealParams = new FrameLayout.LayoutParams(w2, w3, 8388661);
                revealParams.topMargin = activity.dp(2);
                revealParams.setMarginEnd(activity.dp(2));
                button.addView(giftRevealView, revealParams);
                PathInterpolator easing = ViewAnimations.EASING;
                ViewAnimations.popIn(giftRevealView, 0L);
                AvatarView avatarView;
                if (avatar instanceof AvatarView) {
                    avatarView = (AvatarView) avatar;
                } else {
                    avatarView = null;
                }
                if (avatarView != null) {
                    avatarView.showConfirmed(activity.getPalette().accent);
                }
                button.performHapticFeedback(6);
                return Unit.INSTANCE;
            } else if (i == 21) {
                return showOfferDialog();
            } else if (i == 22) {
                return isContactActive();
            } else if (i == 23) {
                return setContentDeadline();
            } else if (i == 24) {
                return postLoadedState();
            } else if (i == 25) {
                return fetchMessage();
            } else if (i == 26) {
                return publishResults();
            } else if (i == 27) {
                return updateTitle();
            } else {
                // Fallback for every other caseId: applies the transform to the current page state
                // and stores a snapshot with the started flag, the generation and the request id.
                // Holding stateLock makes the read, transform and write one step for other holders
                // of the lock.
                TableController owner3 = (TableController) this.target;
                Transform currentPlan = (Transform) this.payload;
                Long requestId5 = (Long) this.extra;
                synchronized (owner3.stateLock) {
                    owner3.setState(TableStates.snapshot((TavoloPage) currentPlan.apply(owner3.state), owner3.started,
                            owner3.generation.get(), requestId5));
                }
                return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Case 21: shows the offer status with the person's display name first, then invokes the task
     * in extra; an exception from that task propagates after the status is already visible.
     */
    private Object showOfferDialog() {
        DraraNexTavoloActivity tavoloActivity = (DraraNexTavoloActivity) this.target;
        TavoloPerson offer = (TavoloPerson) this.payload;
        Task reason = (Task) this.extra;
        int i = DraraNexTavoloActivity.screenId;
        tavoloActivity.showStatus("Offerta a " + offer.displayName + ": se la accetta, resta sua");
        reason.invoke();
        return Unit.INSTANCE;
    }

    // Rethrows any throwable without wrapping it or declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The unchecked cast does not change the object, so the original throwable is thrown.
        // Declaring a RuntimeException return type lets call sites write throw sneakyThrow(...),
        // although the method never returns.
        throw (E) thrown;
    }
}
