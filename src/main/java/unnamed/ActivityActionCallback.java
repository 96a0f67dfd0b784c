/*
 * Routes one callback to one of many actions on a DraraNexActivity, picked by the caseId fixed at
 * construction, so a single class can serve as a click handler, a data-loaded handler, a tab
 * handler or a result handler. Each call casts its argument to the type that case expects and then
 * acts through the activity: it stores snapshots, calls navigate or rebuildScreen, starts the
 * account or table activity, sets window flags or opens a dialog. Nearly all cases return
 * Unit.INSTANCE, but the tab case returns a Boolean saying whether it navigated. An argument of
 * the wrong type for the chosen case fails with ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexTavoloActivity;

public final class ActivityActionCallback implements Transform {
    /**
     * Picks the action in invoke. Any value outside 0 to 18 runs the default branch, which resets
     * the controller's lastShownAt before opening the table.
     */
    public final int caseId;
    public final DraraNexActivity activity;

    public ActivityActionCallback(DraraNexActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg0) {
        int i = this.caseId;
        DraraNexActivity act = this.activity;
        boolean z = false;
        switch (i) {
            case 0: {
                Runnable runnable = (Runnable) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Cancels a runnable posted to the activity's uiHandler. Removing one that is no
                // longer queued does nothing.
                act.uiHandler.removeCallbacks(runnable);
                return Unit.INSTANCE;
            }
            case 1: {
                VaultSnapshot home = (VaultSnapshot) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // The snapshot is stored first, so navigate already runs with the new homeData.
                act.homeData = home;
                act.navigate("cose");
                return Unit.INSTANCE;
            }
            case 2: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.startActivity(new Intent(act, (Class<?>) DraraNexAccountActivity.class));
                return Unit.INSTANCE;
            }
            case 3: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Cases 3, 4 and 6 open the same account screen with openRecovery set to true.
                // Cases 2 and 5 open it without that extra.
                act.startActivity(new Intent(act, (Class<?>) DraraNexAccountActivity.class).putExtra("openRecovery", true));
                return Unit.INSTANCE;
            }
            case 4: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.startActivity(new Intent(act, (Class<?>) DraraNexAccountActivity.class).putExtra("openRecovery", true));
                return Unit.INSTANCE;
            }
            case 5: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.startActivity(new Intent(act, (Class<?>) DraraNexAccountActivity.class));
                return Unit.INSTANCE;
            }
            case 6: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.startActivity(new Intent(act, (Class<?>) DraraNexAccountActivity.class).putExtra("openRecovery", true));
                return Unit.INSTANCE;
            }
            case 7: {
                ValuePair pair = (ValuePair) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                VaultSnapshot home = (VaultSnapshot) pair.first;
                AccountSnapshot account = (AccountSnapshot) pair.second;
                act.homeData = home;
                act.account = account;
                DraraNexActivity self = act;
                KitState status = account.status;
                // Example: status ABSENT or PENDING_KIT gives isFirstVisit true. Any other status
                // leaves it false, since z starts false.
                if (status == KitState.ABSENT || status == KitState.PENDING_KIT) {
                    z = true;
                }
                self.isFirstVisit = z;
                // rebuildScreen runs last, so it sees homeData, account and isFirstVisit all
                // updated.
                act.rebuildScreen();
                return Unit.INSTANCE;
            }
            case 8: {
                Object result = arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // The result is a success carrying a document, a failure, or the DefaultHandler2
                // marker, which needs no delivery. Any other object is reported as unexpected.
                if (result instanceof ReadSuccess) {
                    PreparedDocument pending = ((ReadSuccess) result).document;
                    byte[] bytes;
                    // Take and clear the bytes under the lock so they are delivered at most once;
                    // a later result for the same document finds null and delivers nothing.
                    synchronized (pending) {
                        bytes = pending.data;
                        pending.data = null;
                    }
                    if (bytes != null) {
                        // Whether the UI can show is read now and passed to deliver, along with
                        // two callbacks that both carry the taken bytes.
                        act.resultHolder.deliver(act.canShowUi(), new ActionTask(act, bytes, 10), new BytesCallback(bytes, 3));
                    }
                } else if (result instanceof ReadFailure) {
                    // A failure is handed over with the whole result object and a callback built
                    // with code 15.
                    act.resultHolder.deliver(act.canShowUi(), new ActionTask(act, result, 11), new CodeCallback(15));
                } else if (!result.equals(DefaultHandler2.INSTANCE)) {
                    ThrowHelpers.unexpected();
                    return null;
                }
                return Unit.INSTANCE;
            }
            case 9: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Clicks are ignored while the activity is busy. Cases 11 and 13 use the same
                // guard, while case 12 navigates regardless.
                if (!act.busy) {
                    act.navigate("cose");
                }
                return Unit.INSTANCE;
            }
            case 10: {
                boolean needed = ((Boolean) arg0).booleanValue();
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                if (needed) {
                    // The same window flag is added when the argument is true and cleared when it
                    // is false, so repeated calls with the same value leave the window unchanged.
                    act.getWindow().addFlags(128);
                } else {
                    act.getWindow().clearFlags(128);
                }
                return Unit.INSTANCE;
            }
            case 11: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                if (!act.busy) {
                    // Opens the table activity with its place extra set to gifts.
                    act.startActivity(new Intent(act, (Class<?>) DraraNexTavoloActivity.class).putExtra("org.draranex.app.PLACE", "gifts"));
                    boolean withAnim = ValueAnimator.areAnimatorsEnabled();
                    // With animators enabled, the two framework animation ids are used. With them
                    // disabled both are 0, which requests no transition animation.
                    act.overridePendingTransition(withAnim ? 17432576 : 0, withAnim ? 17432577 : 0);
                }
                return Unit.INSTANCE;
            }
            case 12: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.navigate("cose");
                return Unit.INSTANCE;
            }
            case 13: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                if (!act.busy) {
                    // Any dialog from an earlier click is dismissed before loadJob is replaced, so
                    // two load dialogs are not left open at once.
                    DialogController previous = act.loadJob;
                    if (previous != null) {
                        previous.dismissDialog();
                    }
                    ActionTask actionTask = new ActionTask(act, view, 12);
                    DispatchingFunction dispatchingFunction = new DispatchingFunction(7, view);
                    DialogController controller = new DialogController(act, actionTask, dispatchingFunction);
                    // Dialog setup must run on the main thread. On any other thread it fails with
                    // Check failed. and loadJob is not changed.
                    if (!Objects2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        ThrowHelpers.illegalState("Check failed.");
                        return null;
                    }
                    // The dialog is built and wired only while the activity is alive. Otherwise
                    // loadJob still takes the controller, just with no dialog attached.
                    if (controller.isActivityAlive()) {
                        SyncStep syncStep = new SyncStep(15, controller);
                        ScrollableDialog dlg = CborCodec.createDialog(act, syncStep);
                        // Both the cancel and the dismiss listener report to the controller, so it
                        // learns of the dialog closing by either route.
                        dlg.setOnCancelListener(new DialogCancelHandler(1, controller));
                        dlg.setOnDismissListener(new ThemeDismissListener(1, controller));
                        controller.dialog = dlg;
                    }
                    act.loadJob = controller;
                }
                return Unit.INSTANCE;
            }
            case 14: {
                VaultSnapshot home = (VaultSnapshot) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.homeData = home;
                DraraNexActivity self = act;
                // The toast text is stored before navigate, so it is already pending when the page
                // changes.
                self.pendingToast = "Salvata tra le tue cose";
                self.navigate("cose");
                return Unit.INSTANCE;
            }
            case 15: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.openTable(view);
                return Unit.INSTANCE;
            }
            case 16: {
                BarTab tab = (BarTab) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Example: ordinal 0 navigates to home and returns true, and ordinal 1 navigates
                // to cose and returns true. Any other tab returns false without navigating.
                int ordinal = tab.ordinal();
                boolean navigated = true;
                if (ordinal == 0) {
                    act.navigate("home");
                } else if (ordinal != 1) {
                    navigated = false;
                } else {
                    act.navigate("cose");
                }
                return Boolean.valueOf(navigated);
            }
            case 17: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                FrameLayout frameLayout = act.frame;
                // frame must already be set. A null frame goes to throwUninitialized with the name
                // frame instead of showing the toast.
                if (frameLayout != null) {
                    TableProtocol.showTopToast(frameLayout, "Resta qui sul tavolino");
                    return Unit.INSTANCE;
                }
                Objects2.throwUninitialized("frame");
                throw null;
            }
            case 18: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                act.openTable(view);
                return Unit.INSTANCE;
            }
            default: {
                View view = (View) arg0;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Clears lastShownAt on the app controller before opening the table. The cast
                // expects the application object to be a DraraNexApplication.
                Application app = act.getApplication();
                ((DraraNexApplication) app).getController().lastShownAt = 0L;
                act.openTable(view);
                return Unit.INSTANCE;
            }
        }
    }
}
