package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * A no-argument action run later (posted, executed or given as an end action). The mode says what
 * target and extra hold and what runs on them.
 */
public final class RefreshTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object extra;
    /** True for the one-target form, whose modes are counted apart from the two-target form. */
    public final boolean single;

    public RefreshTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = null;
        this.single = true;
    }

    public RefreshTask(Object target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        this.single = false;
    }

    @Override
    public final void run() {
        if (single) {
            // Mode 1: after a resource closed, the recovery file check runs again on the
            // manager's scheduler, as the periodic check does.
            new RecoveryDocumentTask((RecoveryDocumentManager) target, 2).run();
            return;
        }
        switch (mode) {
            case 1: {
                // The slide-in has ended: the pending transition runs unless the screen is gone.
                DraraNexMeetingActivity activity = (DraraNexMeetingActivity) target;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ((Task) extra).execute();
                }
                return;
            }
            case 2: {
                // On the main thread: every listener gets the current page, timed from the
                // snapshot taken when the callback was enqueued.
                PersonaConnection connection = (PersonaConnection) target;
                EventToken token = (EventToken) extra;
                connection.eventLog.recordSpan(TableEvent.MAIN_CALLBACK_STARTED, token, CompletionStatus.COMPLETE);
                MeetingPage page = connection.state;
                Iterator iterator = new ArrayList(connection.pageListeners).iterator();
                while (iterator.hasNext()) {
                    ((Transform) iterator.next()).invoke(page);
                }
                connection.eventLog.recordSpan(TableEvent.MAIN_CALLBACK_RETURNED, token, CompletionStatus.COMPLETE);
                return;
            }
            case 8: {
                // 20 s after a tap on a table: if it is still pending and nothing opened, the tap
                // is dropped so the tables can be tapped again.
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) target;
                SocialTableSnapshot table = (SocialTableSnapshot) extra;
                if (!activity.isFinishing() && table.tableId.equals(activity.localUserId) && activity.state.title == null) {
                    activity.localUserId = null;
                    activity.hasTopSub = false;
                    activity.renderScreen(null);
                }
                return;
            }
            case 12: {
                // The floating notice has faded out: it leaves its parent.
                View notice = (View) extra;
                ViewParent parent = notice.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(notice);
                }
                return;
            }
            case 14: {
                // The gift media is ready: the callback gets the buffer on the main thread.
                ((Transform) extra).invoke((SecureBuffer) target);
                return;
            }
            case 16: {
                // The task's one result goes to its listener.
                CancellableTask task = (CancellableTask) target;
                task.listener.handleEvent((ReadEvent) extra);
                return;
            }
            case 19: {
                // First read on the stream: a session closed meanwhile closes its stream too.
                Disposable session = (Disposable) extra;
                if (!session.isActive()) {
                    session.close();
                }
                return;
            }
            case 22: {
                // The slot's connection has settled: the client releases it if it is idle.
                RelayClient client = (RelayClient) extra;
                client.releaseIfIdle((FutureSlot) target);
                return;
            }
            case 24: {
                // Runs the client's queue on its executor, then completes the refresh.
                RelayClient client = (RelayClient) target;
                CompletableFuture future = (CompletableFuture) extra;
                try {
                    client.drainQueue();
                    future.complete(Unit.INSTANCE);
                } catch (Throwable e) {
                    future.completeExceptionally(e);
                }
                return;
            }
            case 25: {
                // Posted after the dialog was shown: a screen that went away meanwhile takes its
                // dialog with it.
                Activity activity = (Activity) target;
                Dialog dialog = (Dialog) extra;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    dialog.dismiss();
                }
                return;
            }
            default: {
                // Mode 26: one check runs; the flag is released afterwards so the next can start.
                Task poll = (Task) target;
                PollState state = (PollState) extra;
                try {
                    poll.invoke();
                } finally {
                    state.running.set(false);
                }
                return;
            }
        }
    }
}
