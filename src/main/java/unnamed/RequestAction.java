package unnamed;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * An executor bound to the main thread: mode 2 posts each task to the handler, the other modes
 * run it on the activity's UI thread.
 */
public final class RequestAction implements Executor {
    public final int mode;
    public final Object target;

    public RequestAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 2:
                ((android.os.Handler) target).post(runnable);
                return;
            default:
                ((Activity) target).runOnUiThread(runnable);
        }
    }
}
