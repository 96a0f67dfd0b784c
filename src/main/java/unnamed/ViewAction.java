/*
 * Packs an Android UI step and its target into a Task so it can run later. apply and call reach
 * the same switch and always return Unit.INSTANCE. Each constructor fixes kind, target and flag,
 * and none of them changes afterwards, so every run takes the same branch with the same flag.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

import org.draranex.app.DraraNexRecoveryActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * Runs one of four deferred UI actions. The constructor sets kind, and kind fixes the runtime
 * type of target: 0 is a RelayNotifyPairEvent, 1 is a TextView, 2 is a DraraNexTavoloActivity,
 * 15 is a view to show or hide.
 * The cast in call() depends on this pairing.
 */
public final class ViewAction implements Task {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ViewAction(DraraNexTavoloActivity activity, boolean flag) {
        this.kind = 2;
        this.target = activity;
        this.flag = flag;
    }

    /** Kind 15 shows or hides a chooser's list of options (the view) on each run. */
    public ViewAction(int kind, android.view.View view) {
        // Any kind can be passed here. call treats only 15 as show or hide, and any value other
        // than 0, 1 and 15 reaches the default branch, which casts the target to
        // DraraNexTavoloActivity.
        this.kind = kind;
        this.target = view;
        this.flag = false;
    }

    public ViewAction(boolean flag, RelayNotifyPairEvent exchange) {
        this.kind = 0;
        this.flag = flag;
        this.target = exchange;
    }

    public ViewAction(boolean flag, DraraNexRecoveryActivity activity, TextView view) {
        this.kind = 1;
        this.flag = flag;
        // The activity argument is not stored; only the TextView becomes the target.
        this.target = view;
    }

    /** Runs the action for a newly published screen state (the state itself is read from the screen). */
    public final Object apply(Object page) {
        // The page argument is not read.
        return call();
    }

    @Override
    public final Object call() {
        int currentKind = this.kind;
        Unit unit = Unit.INSTANCE;
        boolean flagValue = this.flag;
        Object value = this.target;
        switch (currentKind) {
            case 0: {
                RelayNotifyPairEvent exchange = (RelayNotifyPairEvent) value;
                // The exchange is closed only when flag is true; otherwise the run does nothing.
                if (flagValue) {
                    exchange.close();
                }
                return unit;
            }
            case 1: {
                TextView view = (TextView) value;
                int defaultCode = DraraNexRecoveryActivity.DEFAULT_CODE;
                if (flagValue) {
                    // With animators disabled the upper-cased text is set at once. Otherwise the
                    // view fades to alpha 0 over 200 ms and ActionRunnable kind 5 runs at the end.
                    // Locale.ROOT keeps the upper-casing independent of the device language.
                    if (!ValueAnimator.areAnimatorsEnabled()) {
                        String text = "Tutto al suo posto".toUpperCase(Locale.ROOT);
                        text.getClass();
                        view.setText(text);
                    } else {
                        view.animate().alpha(0.0f).setDuration(200L).withEndAction(new ActionRunnable(5, view)).start();
                    }
                }
                return unit;
            }
            case 15: {
                android.view.View options = (android.view.View) value;
                // Each run flips the view between VISIBLE and GONE; an INVISIBLE view counts as
                // not visible and becomes VISIBLE.
                options.setVisibility(options.getVisibility() == android.view.View.VISIBLE ? android.view.View.GONE : android.view.View.VISIBLE);
                return unit;
            }
            default: {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) value;
                // resumed is set first, whatever active is.
                activity.resumed = true;
                if (activity.active && activity.giftsLoaded && Objects2.equal(activity.screen, "gifts")) {
                    activity.requestGiftsIfReady();
                }
                if (activity.active) {
                    boolean flag = activity.backToHome;
                    // backToHome is cleared before openProposal runs, so one set flag opens the
                    // proposal once, even if openProposal leads back here.
                    if (flag) {
                        activity.backToHome = false;
                        activity.openProposal(null);
                    }
                }
                // startUpload runs on every call, active or not.
                activity.startUpload();
                // active and screen are read afresh at each check, so a change made by an earlier
                // step in this run affects the later checks.
                if (activity.active && flagValue) {
                    boolean contains = ByteArrays.asList(new String[]{"giftDetail", "note"}).contains(activity.screen);
                    if (contains) {
                        activity.renderScreen(null);
                    }
                }
                if (activity.active && Objects2.equal(activity.screen, "propose")) {
                    activity.renderContacts();
                }
                Task pendingAction = activity.pendingAction;
                // pendingAction is cleared before it runs, so it runs at most once; an action it
                // sets anew is left for the next run.
                if (pendingAction != null) {
                    activity.pendingAction = null;
                    pendingAction.call();
                }
                return unit;
            }
        }
    }
}
