/*
 * Keeps ThemeHelper.themeCache in step with activity lifetimes: each created activity is entered
 * with false, and its entry is removed when the activity is destroyed, so destroyed activities do
 * not stay in the cache.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ThemeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getClass throws on a null activity before the cache is touched.
        activity.getClass();
        ThemeHelper.themeCache.put(activity, false);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ThemeHelper.themeCache.remove(activity);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // getClass throws on a null bundle.
        outState.getClass();
    }
}
