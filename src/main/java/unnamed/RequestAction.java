package unnamed;

import android.app.Activity;

import java.util.concurrent.Executor;

/** An executor bound to an activity; mode 0 runs each task on the activity's UI thread. */
public final class RequestAction implements Executor {
    public final int mode;
    public final Object target;

    public RequestAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void execute(Runnable runnable) {
        ((Activity) target).runOnUiThread(runnable);
    }
}
