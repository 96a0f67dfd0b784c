/*
 * Dialog dismissal handler with two modes chosen by variant. Variant 0 closes a Session3; any
 * other value completes a pending ThemeSettings choice held by a DialogController. In that mode it
 * saves and applies the chosen theme on the main thread, using night mode on API 31 and above or
 * recreating tracked activities below that. It then hands the choice to the controller's lifecycle
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class ThemeDismissListener
implements DialogInterface.OnDismissListener {
    public final int variant;
    public final Object target;

    public ThemeDismissListener(int n, Object object) {
        this.variant = n;
        this.target = object;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0:
                ((Session3)this.target).close();
                return;
            default: {
                DialogController controller = (DialogController)this.target;
                // The dialog and callback are cleared first, so a repeated dismiss finds no
                // callback and does nothing.
                controller.dialog = null;
                ThemeSettings themeSettings2 = controller.callback;
                controller.callback = null;
                if (themeSettings2 != null && controller.isActivityAlive()) {
                    boolean enabled = ThemeHelper.initialized;
                    Activity activity = controller.activity;
                    WeakHashMap danglingStates = ThemeHelper.themeCache;
                    // theme changes are only applied on the main thread
                    if (Objects2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        // When the activity is finishing, destroyed or already on this theme,
                        // nothing is saved or applied, but the listener below still receives the
                        // choice.
                        if (!activity.isFinishing() && !activity.isDestroyed() && ThemeHelper.loadTheme(activity) != themeSettings2) {
                            activity.getSharedPreferences("draranex_appearance", 0).edit().putString("theme", themeSettings2.themeName).apply();
                            if (Build.VERSION.SDK_INT >= 31) {
                                ThemeHelper.applyNightMode(activity, themeSettings2);
                            } else {
                                // The current activity is added as not yet recreated only if it is
                                // absent; one already marked TRUE is skipped below.
                                if (!danglingStates.containsKey(activity)) {
                                    danglingStates.put(activity, Boolean.FALSE);
                                }
                                Set set = danglingStates.keySet();
                                for (Activity activity2 : (List<Activity>)ListUtil.toList(set)) {
                                    if (activity2.isFinishing() || activity2.isDestroyed()) continue;
                                    Object state = danglingStates.get(activity2);
                                    Boolean recreated = Boolean.TRUE;
                                    // TRUE marks an activity as already recreated, so each is
                                    // recreated once. Example: with A FALSE and B TRUE, only A is
                                    // recreated, and A is then set to TRUE.
                                    if (!Objects2.areEqual(state, recreated)) {
                                        danglingStates.put(activity2, recreated);
                                        activity2.recreate();
                                    }
                                }
                            }
                        }
                        controller.lifecycleListener.invoke(themeSettings2);
                    } else {
                        ThrowHelpers.throwIllegalState("Check failed.");
                    }
                }
                return;
            }
        }
    }
}
