/*
 * A Runnable that carries one of many deferred UI or session actions, chosen by kind, with its
 * three fields cast to the types that kind expects. Most kinds first check that a view is still
 * attached, or that the session, request or scheduled task they captured is still current, and
 * drop the work otherwise. This stops a late result from acting on newer state. The actions
 * include avatar animations, publishing a meeting snapshot, applying notification snapshots,
 * handling a scanned QR code, fetching table rows, ending an app session for a matching account
 * and finishing document requests. Any throwable, checked or not, leaves run unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexNotificationService;
import org.draranex.app.DraraNexQrActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class DispatchTask2 implements Runnable {
    /**
     * Selects the branch of run; the types and meaning of first, second and third depend on it.
     */
    public final int kind;
    public final Object second;
    public final Object third;
    public final Object first;

    /**
     * Builds kind 1, storing the activity in third and the two avatars in first and second, the
     * fields that branch reads them from.
     */
    public DispatchTask2(DraraNexMeetingActivity activity, Notifier heroAvatar, InitialAvatarView meAvatar) {
        this.kind = 1;
        this.third = activity;
        this.first = heroAvatar;
        this.second = meAvatar;
    }

    public DispatchTask2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    Notifier heroAvatar = (Notifier) this.first;
                    InitialAvatarView meAvatar = (InitialAvatarView) this.second;
                    DraraNexAccountActivity activity = (DraraNexAccountActivity) this.third;
                    int flags = DraraNexAccountActivity.INITIAL_FLAGS;
                    // Nothing starts once the hero view has left the window. Otherwise the avatar
                    // switches to MINE with animation and a pulse ring starts at once in the
                    // activity's accent colour.
                    if (heroAvatar.isAttachedToWindow()) {
                        meAvatar.transitionTo(RenderMode.MINE, true);
                        PathInterpolator interpolator = ViewAnimations.DECELERATE_INTERPOLATOR;
                        ViewAnimations.animatePulseRing(heroAvatar, meAvatar, activity.colors().accent, 0L);
                    }
                    return;
                }
                case 1: {
                    Context context = (DraraNexMeetingActivity) this.third;
                    Notifier heroAvatar = (Notifier) this.first;
                    View meAvatar = (InitialAvatarView) this.second;
                    int zero = DraraNexMeetingActivity.ZERO;
                    // The offsets scale with hero scale times display density. For example, scale
                    // 1.5 at density 2 gives 3, so the avatar moves 30 px right and 24 px down
                    // while turning 8 degrees, starting after 400 ms and lasting 900 ms.
                    float density = context.getResources().getDisplayMetrics().density;
                    float dimension = heroAvatar.getScale() * density;
                    meAvatar.animate().translationX(10.0f * dimension).translationY(dimension * 8.0f).rotation(8.0f).setStartDelay(400L).setDuration(900L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
                    return;
                }
                case 2: {
                    View heroAvatar = (Notifier) this.first;
                    InitialAvatarView meAvatar = (InitialAvatarView) this.second;
                    InitialAvatarView remoteAvatar = (InitialAvatarView) this.third;
                    int zero = DraraNexMeetingActivity.ZERO;
                    // This runs only while the hero view is still in its window. The avatar
                    // bounces in its palette's highlight colour, and a ViewRefreshTask refreshes
                    // the remote avatar 120 ms later.
                    if (heroAvatar.isAttachedToWindow()) {
                        meAvatar.bounce(meAvatar.palette.highlightColor);
                        remoteAvatar.postDelayed(new ViewRefreshTask(remoteAvatar, 1), 120L);
                    }
                    return;
                }
                case 3: {
                    PersonaConnection connection = (PersonaConnection) this.first;
                    EventToken trace = (EventToken) this.second;
                    SyncSession2 session = (SyncSession2) this.third;
                    // The start is recorded even when the session turns out below to be stale or a
                    // duplicate.
                    TimingRecorder.recordSample(connection.eventLog, TableEvent.PUBLICATION_STARTED, trace, null, null, null, null, null, null, 252);
                    // Publishes only for the connection's current session and only for a key not
                    // already seen.
                    if (connection.currentSession == session && !connection.dedupe.isDuplicate(session.key)) {
                        try {
                            TimingRecorder snapshotLog = connection.eventLog;
                            TableEvent step = TableEvent.PUBLICATION_SNAPSHOT;
                            EventToken snapshotToken = snapshotLog.captureSnapshot();
                            CompletionStatus failed = CompletionStatus.FAILED;
                            MeetingSnapshot snapshot;
                            CompletionStatus complete;
                            // Each timed step records COMPLETE on success, or records FAILED and
                            // rethrows on error. An Exception then reaches handleError with
                            // MultiFunction2(18), while other throwables escape run.
                            try {
                                snapshot = session.snapshot();
                                complete = CompletionStatus.COMPLETE;
                            } catch (Throwable th) {
                                TimingRecorder.recordSample(snapshotLog, step, snapshotToken, failed, null, null, null, null, null, 248);
                                throw th;
                            }
                            TimingRecorder.recordSample(snapshotLog, step, snapshotToken, complete, null, null, null, null, null, 248);
                            PeerState peerState = snapshot.state;
                            PeerState connected = PeerState.CONNECTED;
                            // Contacts are refreshed only when the snapshot state is CONNECTED;
                            // otherwise the state's existing tables are carried over.
                            List list = peerState == connected ? (List) connection.eventLog.timed(TableEvent.CONTACTS_REFRESH, new ConnectionAction(connection, 4)) : connection.state.tables;
                            TimingRecorder accountLog = connection.eventLog;
                            TableEvent accountStep = TableEvent.ACCOUNT_REFRESH;
                            EventToken accountToken = accountLog.captureSnapshot();
                            AccountSnapshot account;
                            try {
                                account = connection.accountStore().load(connection.eventLog.reporter);
                            } catch (Throwable th) {
                                TimingRecorder.recordSample(accountLog, accountStep, accountToken, failed, null, null, null, null, null, 248);
                                throw th;
                            }
                            TimingRecorder.recordSample(accountLog, accountStep, accountToken, complete, null, null, null, null, null, 248);
                            // Directory entries are applied only for a connected snapshot. After
                            // that, updateState replaces the state with a copy carrying the new
                            // account, snapshot and list.
                            if (snapshot.state == connected) {
                                connection.applyEntries(connection.directory().entries);
                            }
                            connection.updateState(MeetingPage.copy$default(connection.state, account, false, snapshot, list, null, null, false, null, null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194258));
                        } catch (Exception e) {
                            connection.handleError(e, new MultiFunction2(18));
                        }
                    }
                    return;
                }
                case 4: {
                    PersonaConnection connection = (PersonaConnection) this.first;
                    SyncSession2 session = (SyncSession2) this.second;
                    Exception error = (Exception) this.third;
                    // An error from a session that is no longer current is dropped.
                    if (connection.currentSession == session) {
                        connection.handleError(error, new MultiFunction2(19));
                    }
                    return;
                }
                case 5: {
                    NotificationController controller = (NotificationController) this.first;
                    DraraNexNotificationService service = (DraraNexNotificationService) this.second;
                    Snapshot snapshot = (Snapshot) this.third;
                    // A snapshot is applied only to the same service instance and only if its
                    // revision is not older. An equal revision is applied again.
                    if (controller.service == service && snapshot.revision >= controller.syncState.revision) {
                        controller.syncState = snapshot;
                        controller.sync();
                    }
                    return;
                }
                case 6: {
                    DraraNexQrActivity activity = (DraraNexQrActivity) this.first;
                    CameraController session = (CameraController) this.second;
                    String code = (String) this.third;
                    Handler handler = DraraNexQrActivity.cameraHandler;
                    FrameDecoder frameDecoder = activity.decoder;
                    // A result is ignored unless the activity is resumed, not already closing and
                    // still using this camera session, and that session is not stopped. Setting
                    // closing below turns any later result for this scan into a no-op.
                    if (activity.resumed && !activity.closing && activity.cameraSession == session && !session.stopped.get()) {
                        // In relay-owner mode the code must parse as a relay owner URL. On failure
                        // a message is shown and scanning continues; on success the raw code
                        // becomes the result.
                        if (activity.relayOwner) {
                            Object result;
                            try {
                                result = RelayProtocol2.parseRelayOwnerUrl(code);
                            } catch (Throwable th) {
                                result = new Failure(th);
                            }
                            if (result instanceof Failure) {
                                TextView textView = activity.message;
                                // The message view must be set before any scan arrives; a null
                                // view goes to Objects2.throwUninitialized.
                                if (textView == null) {
                                    Objects2.throwUninitialized("message");
                                    throw null;
                                }
                                textView.setText("Questo QR non è una configurazione del relay. Inquadra quello nella pagina del tuo relay sul computer.");
                                return;
                            }
                        } else {
                            Base64.Encoder encoder = UrlBase64.encoder;
                            if (!code.startsWith("DPQR2:") && !code.startsWith("DPQR1:")) {
                                frameDecoder.close();
                                if (!code.startsWith("https://")) {
                                    TextView textView = activity.message;
                                    if (textView == null) {
                                        Objects2.throwUninitialized("message");
                                        throw null;
                                    }
                                    textView.setText("Questo QR non è un invito DraraNex. Inquadra quello mostrato nell’app dell’altra persona.");
                                    return;
                                }
                            } else {
                                BitReader reader;
                                try {
                                    // A prefixed code may span several frames. If accept throws, a
                                    // rescan message is shown. If it returns a reader with null
                                    // data, more parts are needed and a message shows byteIndex of
                                    // bitIndex parts read.
                                    reader = frameDecoder.accept(SystemClock.elapsedRealtime(), code);
                                } catch (Exception e) {
                                    TextView textView = activity.message;
                                    if (textView == null) {
                                        Objects2.throwUninitialized("message");
                                        throw null;
                                    }
                                    textView.setText("Inquadra di nuovo il codice mostrato nell’app dell’altra persona.");
                                    return;
                                }
                                code = (String) reader.data;
                                if (code == null) {
                                    TextView textView = activity.message;
                                    if (textView == null) {
                                        Objects2.throwUninitialized("message");
                                        throw null;
                                    }
                                    textView.setText("Continua a inquadrare il codice: " + reader.byteIndex + " di " + reader.bitIndex + " parti lette.");
                                    return;
                                }
                            }
                        }
                        // On success the decoder is closed, and the activity returns RESULT_OK
                        // (-1) with the link in the MEETING_LINK extra. The camera session is
                        // released and cleared before the activity finishes.
                        frameDecoder.close();
                        activity.closing = true;
                        activity.setResult(-1, new Intent().putExtra("org.draranex.app.MEETING_LINK", code));
                        session.release();
                        activity.cameraSession = null;
                        activity.finish();
                    }
                    return;
                }
                case 7: {
                    DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.first;
                    ImageView view = (ImageView) this.second;
                    Bitmap bitmap = (Bitmap) this.third;
                    ViewGroup viewGroup = activity.frame;
                    if (viewGroup == null) {
                        Objects2.throwUninitialized("frame");
                        throw null;
                    }
                    // The view is removed before its bitmap is recycled, so the frame never draws
                    // a recycled bitmap.
                    viewGroup.removeView(view);
                    bitmap.recycle();
                    return;
                }
                case 8: {
                    TableController controller = (TableController) this.first;
                    LiveTableHandle connection = (LiveTableHandle) this.second;
                    SessionRecord table = (SessionRecord) this.third;
                    Object result;
                    // A failing query is captured as a Failure and becomes null rows instead of an
                    // exception.
                    try {
                        Dispatcher store = connection.resources.getSource();
                        String tableId = table.name;
                        store.getClass();
                        tableId.getClass();
                        result = (List) store.query(new ContentTask(store, tableId, 3));
                    } catch (Throwable th) {
                        result = new Failure(th);
                    }
                    List rows = (List) (!(result instanceof Failure) ? result : null);
                    // offerTracker.offer is called first and hears about every attempt, successful
                    // or not, along with the current time. The rows are scheduled only if it
                    // accepts them and the controller is still active on the same connection.
                    if (controller.offerTracker.offer(table, rows != null, SystemClock.elapsedRealtime()) && rows != null && controller.active && controller.connection == connection) {
                        controller.scheduler.execute(new BatchTask(rows, controller, connection, table, 3));
                    }
                    return;
                }
                case 9: {
                    TableController controller = (TableController) this.first;
                    String fingerprint = (String) this.second;
                    Long expiry = (Long) this.third;
                    // Blocks on get until the submitted task yields the account snapshot.
                    AccountSnapshot accountSnapshot = (AccountSnapshot) controller.app.submit(new ValueMapper(29)).get();
                    // The session ends only when both values are given and match the account's
                    // detail and expiresAt. A null in either leaves everything untouched.
                    if (fingerprint != null && expiry != null && Objects2.areEqual(accountSnapshot.detail, fingerprint)) {
                        Long expiresAt = accountSnapshot.expiresAt;
                        long expected = expiry;
                        if (expiresAt != null && expiresAt.longValue() == expected) {
                            AppSession appSession = controller.session;
                            if (appSession != null) {
                                // The session is marked inactive first. The pending peer ids are
                                // copied and cleared under its lock. Outside the lock, each peer
                                // is stopped and its control session closed, and then ActionTask
                                // is posted with those ids.
                                appSession.active.set(false);
                                Iterable peerIds;
                                synchronized (appSession.lock) {
                                    Set keys = ((AbstractMap) appSession.pendingSessionPeers).keySet();
                                    keys.getClass();
                                    peerIds = ListUtil.toList(keys);
                                    appSession.pendingSessionPeers.clear();
                                }
                                for (String peerId : (Iterable<String>) peerIds) {
                                    PeerConnection peerConnection = (PeerConnection) appSession.peers.get(peerId);
                                    if (peerConnection != null) {
                                        peerConnection.stopped = true;
                                        ControlSession controlSession = peerConnection.session;
                                        if (controlSession != null) {
                                            controlSession.close();
                                        }
                                    }
                                }
                                appSession.post(new ActionTask(appSession, peerIds, 29));
                            }
                        }
                    }
                    return;
                }
                case 17: {
                    // A progress poll from the document reader: while this handler is still the
                    // current request, the screen keeps showing that it is loading.
                    CancellableRequestHolder holder = (CancellableRequestHolder) this.first;
                    if (holder.currentRequest == this.second) {
                        holder.resultListener.invoke(Boolean.TRUE);
                    }
                    return;
                }
                case 10: {
                    CancellableRequestHolder holder = (CancellableRequestHolder) this.first;
                    Options handler = (Options) this.second;
                    Object result = this.third;
                    // The current request clears itself and its snapshot, turns loading off with
                    // FALSE, and then hands the result to its decoder.
                    if (holder.currentRequest == handler) {
                        holder.currentRequest = null;
                        synchronized (handler) {
                            handler.snapshot = null;
                        }
                        holder.resultListener.invoke(Boolean.FALSE);
                        handler.decoder.invoke(result);
                    } else {
                        // A superseded request never gets the result. Under the handler's monitor
                        // it is marked closed, and its pending document is wiped and dropped.
                        synchronized (handler) {
                            handler.closed = true;
                            PreparedDocument pending = handler.snapshot;
                            if (pending != null) {
                                pending.wipeData();
                            }
                            handler.snapshot = null;
                        }
                    }
                    return;
                }
                default: {
                    ImageCallback callback = (ImageCallback) this.first;
                    RegexPattern holder = (RegexPattern) this.second;
                    Task task = (Task) this.third;
                    // The task runs only if the callback's pending runnable is still the one
                    // recorded in holder.pattern, which must be set. pending is cleared first, and
                    // the task runs only when the callback is not stopped and its condition
                    // returns true.
                    Runnable pending = callback.pending;
                    Object scheduled = holder.pattern;
                    if (scheduled == null) {
                        Objects2.throwUninitialized("task");
                        throw null;
                    }
                    if (pending == (Runnable) scheduled) {
                        callback.pending = null;
                        if (!callback.stopped && (Boolean) callback.condition.run()) {
                            task.run();
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
