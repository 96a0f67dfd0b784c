package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * The scope of one sheet on the Tavolo screen (a card binder): it lives from the moment the sheet
 * opens until it is dismissed or replaced, and owns the preview loads and callbacks started for
 * it. An optional condition (for example "the thing is still allowed") must hold for it to open
 * and to stay active.
 */
public class Session3 {
    public final DraraNexTavoloActivity activity;
    public final Task allowed;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MediaGuard permitPool = new MediaGuard();
    /** Image callbacks still waiting for a preview of this sheet. */
    public final LinkedHashSet pendingCallbacks = new LinkedHashSet();
    /** The same set, under the name the cleanup code uses. */
    public final LinkedHashSet activeTrackers = pendingCallbacks;
    public Dialog dialog;
    public boolean opened;
    public boolean closed;

    public Session3(DraraNexTavoloActivity activity) {
        this(activity, null);
    }

    public Session3(DraraNexTavoloActivity activity, Task allowed) {
        this.activity = activity;
        this.allowed = allowed;
    }

    private boolean conditionHolds() {
        if (!activity.active || activity.isFinishing()) {
            return false;
        }
        return allowed == null || Boolean.TRUE.equals(allowed.call());
    }

    /** Opens the scope when the screen is active and the condition holds. */
    public final boolean tryOpen() {
        if (!closed && !opened && conditionHolds()) {
            opened = true;
        }
        return opened && !closed;
    }

    public final boolean isReady() {
        return tryOpen();
    }

    public final boolean isOpen() {
        return opened && !closed;
    }

    /** Open, on an active screen, with the condition still true. */
    public final boolean isActive() {
        return isOpen() && conditionHolds();
    }

    public final boolean isClosed() {
        return closed;
    }

    /** Shows dialog as this scope's sheet; dismissing it closes the scope. */
    public final void start(Dialog sheet) {
        setDialog(sheet);
        if (isOpen() && sheet != null && !sheet.isShowing()) {
            sheet.show();
        }
    }

    public final void setContent(Dialog sheet) {
        start(sheet);
    }

    public final void setDialog(Dialog sheet) {
        if (closed) {
            if (sheet != null) {
                sheet.dismiss();
            }
            return;
        }
        this.dialog = sheet;
        if (sheet != null) {
            sheet.setOnDismissListener(new DismissListener(null, this, 3));
        }
    }

    public final void setDialog(AlertDialog sheet) {
        setDialog((Dialog) sheet);
    }

    /** Runs task on the main thread after delayMs, unless the scope has closed by then. */
    public final void schedule(long delayMs, final Task task) {
        handler.postDelayed(new DelayedAction(task, 0L, this, 6), delayMs);
    }

    /** The same as schedule: task runs after delayMs unless the scope has closed. */
    public final void postDelayed(long delayMs, Task task) {
        schedule(delayMs, task);
    }

    /**
     * Ends the scope once: stops scheduled work, gives back every preview permit, cancels the
     * callbacks still waiting and dismisses the sheet.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        permitPool.close();
        ArrayList waiting = new ArrayList(pendingCallbacks);
        pendingCallbacks.clear();
        for (Object callback : waiting) {
            ((ImageCallback) callback).cancel();
        }
        Dialog sheet = dialog;
        dialog = null;
        if (sheet != null && sheet.isShowing()) {
            sheet.dismiss();
        }
    }
}
