/*
 * Holds running, paused and cancelled flags, the current page and a listener, plus a Handler on
 * the main looper and a pending ActionRunnable tied to this instance; assertMainThread reports a
 * failed check when called off the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadScheduler {
  public boolean running;
  public boolean paused;
  public boolean cancelled;
  public RecoveryPage current;
  public final RecoveryAction listener;
  public final Handler handler;
  public final ActionRunnable pendingTask;

  public MainThreadScheduler(RecoveryAction listener) {
    this.listener = listener;
    handler = new Handler(Looper.getMainLooper());
    pendingTask = new ActionRunnable(17, this);
  }

  public static void assertMainThread() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      return;
    }
    StateChecks.fail("Check failed.");
  }
}
