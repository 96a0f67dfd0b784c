/*
 * Tracks the application's foreground state by counting started activities in app.state, leaving
 * the lock activity out of the count. When the count rises from zero, it checks how long the app
 * sat in the background and may clear the lock's active flag. It then bumps app.generation,
 * replaces the cached account future and refreshes account authority if unlocked. When the count
 * falls to zero, it stamps the background time under the lock's monitor, resets the session, turns
 * the notification controller back on and marks cache, sync and stats as backgrounded. Resumes
 * refresh the cache under the conditions below.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexLockActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The application whose counters, lock state and services every callback reads and writes.
     */
    public final DraraNexApplication app;

    public ActivityLifecycleTracker(DraraNexApplication app) {
        this.app = app;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Tavolo and lock activities never trigger this. The cache refreshes only when
        // AppLockGate.isLocked returns false.
        if (!(activity instanceof DraraNexTavoloActivity) && !(activity instanceof DraraNexLockActivity) && !AppLockGate.isLocked(this.app)) {
            this.app.getCacheService().refresh();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // The lock activity never touches the started count, so showing it neither ends nor begins
        // a foreground period.
        if (!(activity instanceof DraraNexLockActivity)) {
            DraraNexApplication application = this.app;
            boolean expired = true;
            // started holds the count before this start; only the step from 0 to 1 runs the
            // return-from-background work below.
            int started = application.state;
            application.state = started + 1;
            if (started == 0) {
                OutputSink lock = AppLockGate.lockState;
                // backgroundedAt is read and cleared under the same monitor that onActivityStopped
                // writes it under, so one return consumes one timestamp.
                synchronized (lock) {
                    Long backgroundedAt = lock.backgroundedAt;
                    lock.backgroundedAt = null;
                    // Five minutes in the background
                    if (backgroundedAt == null || ((Number) ElapsedRealtimeClock3.ELAPSED_REALTIME.call()).longValue() - backgroundedAt.longValue() < 300000) {
                        expired = false;
                    }
                    // For example, backgrounded at 1000000 and back at 1250000: 250000 is under
                    // 300000, so the lock state stays as it was. Back at 1400000: 400000 clears
                    // active, so the app locks again. A missing timestamp never expires.
                    if (expired) {
                        lock.active = false;
                    }
                }
                DraraNexApplication application2 = this.app;
                // generation is incremented on both the foreground and the background transition.
                long generation = application2.generation;
                application2.generation = generation + 1;
                application2.cachedAccountFuture = application2.getController().disable();
                // Checked after the expiry step above, so an expired lock is already inactive when
                // this decides whether to refresh authority.
                if (!AppLockGate.isLocked(this.app)) {
                    this.app.refreshAccountAuthority();
                }
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // The same lock activity exclusion as in onActivityStarted keeps starts and stops paired.
        if (!(activity instanceof DraraNexLockActivity)) {
            DraraNexApplication application = this.app;
            application.state--;
            // Zero means the last counted activity has stopped, so the app is now in the
            // background.
            if (application.state == 0) {
                DraraNexApplication application2 = this.app;
                application2.generation++;
                application2.resetSession();
                OutputSink lock = AppLockGate.lockState;
                synchronized (lock) {
                    // The next first start measures against this timestamp for the 300000 ms
                    // window.
                    lock.backgroundedAt = (Long) ElapsedRealtimeClock3.ELAPSED_REALTIME.call();
                }
                NotificationController controller = this.app.getController();
                // In the background the listener may hold its session again, as at process start.
                controller.disabled.set(false);
                controller.enabled.set(true);
                controller.refresh();
                // coreServices is cast to a DelayedTaskScheduler, which is handed a
                // NetworkCallbackTask built with that scheduler and 0.
                DelayedTaskScheduler delayedTaskScheduler = (DelayedTaskScheduler) this.app.coreServices.getValue();
                delayedTaskScheduler.execute(new NetworkCallbackTask(delayedTaskScheduler, 0));
                // Cache, sync and stats are told the app has left the foreground.
                this.app.getCacheService().setForeground(false);
                this.app.getSyncService().active = false;
                this.app.getStatsStore().hasPendingRefresh = false;
            }
        }
    }
}
