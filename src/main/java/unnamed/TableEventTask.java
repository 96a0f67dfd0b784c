/*
 * Runs one of several table-screen steps on the activity, chosen by kind and usually posted on its
 * handler. Kind 0 flies the local person's card views toward their seat, then posts a SeatTask and
 * a kind 1 task. Kind 1 resets refresh state and tears down the controller's live connection
 * before restarting it on the scheduler. Kind 2 re-renders the screen once no other person is
 * present, kind 3 redraws the seats, and any other kind shows a notice. Every kind except 3 first
 * checks that the activity is active, and kinds 0, 2 and default also require the "table" screen.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.draranex.app.DraraNexTavoloActivity;

public final class TableEventTask implements Runnable {
    public final int kind;
    public final DraraNexTavoloActivity activity;

    public TableEventTask(DraraNexTavoloActivity draraNexTavoloActivity, int i) {
        this.kind = i;
        this.activity = draraNexTavoloActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int index = 0;
        DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
        switch (this.kind) {
            case 0:
                if (draraNexTavoloActivity.active && Objects2.areEqual(draraNexTavoloActivity.screen, "table")) {
                    Handler handler = draraNexTavoloActivity.handler;
                    // The animating flag stops a second run while one is in progress; it is
                    // cleared by no code here.
                    if (!draraNexTavoloActivity.animating && draraNexTavoloActivity.state.title != null) {
                        draraNexTavoloActivity.animating = true;
                        // Returns false when the system animator scale is zero, in which case no
                        // flights run and both follow-up tasks are posted with no delay.
                        boolean areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled();
                        // Find the local person at the table
                        Iterator iterator = draraNexTavoloActivity.state.actions.iterator();
                        Object found;
                        // Stops at the first person marked local; found is null when there is
                        // none.
                        do {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator.next();
                        } while (!((TavoloPerson) found).local);
                        TavoloPerson localPerson = (TavoloPerson) found;
                        String localId;
                        if (localPerson != null) {
                            localId = localPerson.personId;
                        } else {
                            localId = null;
                        }
                        // With no local person the lookup uses a null key, and seat may be null
                        // too.
                        SeatLabel seatView = (SeatLabel) draraNexTavoloActivity.seatViews.get(localId);
                        InitialAvatarView seat;
                        if (seatView != null) {
                            seat = seatView.getSeat();
                        } else {
                            seat = null;
                        }
                        // Views keyed "personId:..." that belong to the local person
                        LinkedHashMap personViews = draraNexTavoloActivity.cardLayouts;
                        LinkedHashMap ownViews = new LinkedHashMap<>();
                        for (Map.Entry entry : (Set<Map.Entry>) personViews.entrySet()) {
                            // Keys are matched on the text before the first ':', so "p1:card"
                            // belongs to person "p1".
                            if (StringUtils.substringBefore((String) entry.getKey(), ':').equals(localId)) {
                                ownViews.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // The person's card views come first, then the cached animation view if
                        // one exists.
                        ArrayList views = ListUtil.plus(ListUtil.toList(ownViews.values()),
                                ListUtil.listOfNotNull(draraNexTavoloActivity.animationCache.get(localId)));
                        draraNexTavoloActivity.animStartFrames.clear();
                        if (areAnimatorsEnabled) {
                            int size = views.size();
                            int position = 0;
                            while (position < size) {
                                Object item = views.get(position);
                                position++;
                                int next = index + 1;
                                View view = (View) item;
                                PathInterpolator interpolator = ViewAnimations.DECELERATE_INTERPOLATOR;
                                ClippedFrameLayout frame = draraNexTavoloActivity.frame;
                                // Views start 90 ms apart and each flies for 800 ms, so with three
                                // views the last starts at 180 ms.
                                ViewAnimations.animateFlyToView(frame, view, seat, -30.0F, 6.0F, 800L, 0.0F, index * 90L,
                                        new EndAction(5), 192);
                                index = next;
                            }
                        }
                        // SeatTask runs at 820 ms, just after a single 800 ms flight, and the kind
                        // 1 reset follows at 1820 ms; with equal zero delays the handler keeps
                        // this order.
                        handler.postDelayed(new SeatTask(draraNexTavoloActivity, seat, 9), areAnimatorsEnabled ? 820L : 0L);
                        handler.postDelayed(new TableEventTask(draraNexTavoloActivity, 1), areAnimatorsEnabled ? 1820L : 0L);
                    }
                }
                break;
            case 1:
                // Runs only after a kind 0 run has set animating.
                if (draraNexTavoloActivity.active && draraNexTavoloActivity.animating) {
                    draraNexTavoloActivity.lastRefreshTime = SystemClock.uptimeMillis();
                    draraNexTavoloActivity.lastTableId = null;
                    draraNexTavoloActivity.animationStep = 0;
                    TableController controller = draraNexTavoloActivity.getController();
                    // The old connection is saved before cancelJobs so it can be handed to the
                    // StateRunnable below.
                    controller.revision.incrementAndGet();
                    LiveTableHandle liveTableHandle = controller.connection;
                    controller.cancelJobs();
                    LiveTableHandle currentHandle = controller.connection;
                    if (currentHandle != null) {
                        // Any in-flight call on the current stream is cancelled before the
                        // connection is cleared.
                        Channel3 pendingCall = currentHandle.stream.activeChannel();
                        if (pendingCall != null) {
                            pendingCall.cancel();
                        }
                    }
                    controller.connection = null;
                    controller.actionQueue.switchSession(null);
                    TavoloPage page = controller.state;
                    EmptyList noItems = EmptyList.INSTANCE;
                    // Clears the list fields of the page to empty values while copying the rest
                    // from the current state.
                    controller.setState(TavoloPage.copy(page, null, null, null, null, null, null, noItems, Empty2.INSTANCE, noItems, false, null, null, null, null, null, 130079));
                    // Work on the saved connection continues off the UI thread through the
                    // scheduler.
                    controller.scheduler.execute(new StateRunnable(controller, liveTableHandle, 1));
                }
                break;
            case 2:
                if (draraNexTavoloActivity.active && Objects2.areEqual(draraNexTavoloActivity.screen, "table")) {
                    // Acts only when the shown table is still the current one.
                    if (Objects2.areEqual(draraNexTavoloActivity.state.title, draraNexTavoloActivity.currentTableId)) {
                        List list = draraNexTavoloActivity.state.actions;
                        if (list == null || !list.isEmpty()) {
                            Iterator it = list.iterator();
                            while (it.hasNext()) {
                                TavoloPerson tavoloPerson = (TavoloPerson) it.next();
                                // Any present person other than the local one keeps the current
                                // screen.
                                if (!tavoloPerson.local && tavoloPerson.present) {
                                    return;
                                }
                            }
                        }
                        // Reached only when nobody but the local person is present, or the list is
                        // empty.
                        draraNexTavoloActivity.renderScreen(null);
                        break;
                    }
                }
                break;
            case 3:
                int i = DraraNexTavoloActivity.DEFAULT_ZERO;
                // Runs without checking active or the screen.
                draraNexTavoloActivity.updateSeats();
                break;
            default:
                if (draraNexTavoloActivity.active && Objects2.areEqual(draraNexTavoloActivity.screen, "table")) {
                    draraNexTavoloActivity.showMessage("Sul tavolo: la vedono le persone sedute");
                    break;
                }
                break;
        }
    }
}
