package unnamed;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * An executor bound to the main thread: mode 0 runs each task on the activity's UI thread, mode 1
 * posts it to the handler.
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
            case 1:
                ((android.os.Handler) target).post(runnable);
                return;
            default:
                ((Activity) target).runOnUiThread(runnable);
        }
    }
}
