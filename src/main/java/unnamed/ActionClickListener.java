/*
 * Routes a click to one of several activities by an integer action code fixed at construction,
 * together with a payload object whose type that code also fixes. Each branch casts the stored
 * activity and payload, often drops the click while the screen is busy or loading, and usually
 * gives haptic feedback. It then either updates activity fields and re-renders, replaces
 * controller state under its lock, or starts loading work. The default branch can also queue the
 * first few open cards of a remote person's pile into a cache before showing the pile screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * Handles clicks for several buttons. The action code picks the branch and the required types: 0
 * and 1 need a DraraNexActivity, all other codes a DraraNexTavoloActivity, and each branch casts
 * target to its own type. A mismatched pairing throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed per listener and read only by onClick to choose the branch.
     */
    public final int action;
    public final Activity activity;
    /**
     * Payload whose type depends on the action: a Transform for 0, 7 and 10, a ValuePair for 8 and
     * 13, a TextView for 3.
     */
    public final Object target;

    /**
     * Nothing is validated here, so a wrong activity or payload type only shows up when the first
     * click runs.
     */
    public ActionClickListener(Activity activity, Object obj, int action) {
        this.action = action;
        this.activity = activity;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        // Used only by the default branch, as the index into the list of cards missing from the
        // cache.
        int index = 0;
        switch (action) {
            case 0:
                // Both casts run before the busy check, so a wrong pairing throws even on a click
                // that would have been ignored.
                DraraNexActivity draraNexActivity = (DraraNexActivity) this.activity;
                Transform transform = (Transform) this.target;
                // While busy or leaving the table the click is dropped silently, with no haptic
                // feedback and no transform.
                if (draraNexActivity.busy || draraNexActivity.leavingTable) {
                    return;
                }
                // Dereferences view, so a null view fails here before any side effect.
                view.getClass();
                view.performHapticFeedback(6);
                transform.applyTo(view);
                return;
            case 1:
                DraraNexActivity draraNexActivity2 = (DraraNexActivity) this.activity;
                EditorialPage editorialPage = (EditorialPage) this.target;
                if (draraNexActivity2.busy) {
                    return;
                }
                // Unlike case 0, this only checks busy and gives no haptic feedback before
                // navigating.
                draraNexActivity2.navigate(editorialPage.pageId);
                return;
            case 2:
                DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.activity;
                CardRemovalInfo cardRemovalInfo = (CardRemovalInfo) this.target;
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                // The card id is removed from the seen set first, then the gift offer is shown for
                // the same card.
                draraNexTavoloActivity.seenCards.remove(cardRemovalInfo.cardId);
                draraNexTavoloActivity.showTableGiftOffer(cardRemovalInfo);
                return;
            case 3:
                DraraNexTavoloActivity draraNexTavoloActivity2 = (DraraNexTavoloActivity) this.activity;
                TextView textView = (TextView) this.target;
                int defaultZero2 = DraraNexTavoloActivity.DEFAULT_ZERO;
                TableController controller = draraNexTavoloActivity2.getController();
                // The label text is turned into a String so it can be compared with the current
                // route.
                String charSequence = textView.getText().toString();
                controller.getClass();
                charSequence.getClass();
                // Reading the state, comparing the route and setting the new state all happen
                // under stateLock, so no other writer can change the state between the read and
                // the write; when the text differs, the same page is set again unchanged.
                synchronized (controller.stateLock) {
                    TavoloPage tavoloPage = controller.state;
                    tavoloPage.getClass();
                    // Clear the route-dependent part of the state when the text matches the current route
                    controller.setState(Objects2.areEqual(tavoloPage.route, charSequence)
                            ? TavoloPage.copy(tavoloPage, null, null, null, null, null, null, null, null, null, false, null, EmptyList.INSTANCE, null, null, null, 118783)
                            : tavoloPage);
                }
                return;
            case 4:
                DraraNexTavoloActivity draraNexTavoloActivity3 = (DraraNexTavoloActivity) this.activity;
                SocialTableSnapshot socialTableSnapshot = (SocialTableSnapshot) this.target;
                // A tap is ignored while collapsed or once a table id is already set, so a second
                // tap cannot start another load until localUserId is cleared.
                if (draraNexTavoloActivity3.state.collapsed || draraNexTavoloActivity3.localUserId != null) {
                    return;
                }
                view.getClass();
                view.performHapticFeedback(6);
                // The table screen is rendered before loading starts, with the place cleared and
                // the tapped table's id as the local user id.
                draraNexTavoloActivity3.currentPlaceId = null;
                draraNexTavoloActivity3.localUserId = socialTableSnapshot.tableId;
                draraNexTavoloActivity3.hasTopSub = false;
                draraNexTavoloActivity3.animationStep = 0;
                draraNexTavoloActivity3.animateHeaderSnapshot();
                draraNexTavoloActivity3.screen = "table";
                draraNexTavoloActivity3.renderScreen(null);
                TableController controller2 = draraNexTavoloActivity3.getController();
                String str = socialTableSnapshot.tableId;
                controller2.getClass();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Each open takes a new revision number, passed with the table id and the start
                // time to the load task.
                long incrementAndGet = controller2.revision.incrementAndGet();
                TableController.launch(controller2, null, null, new LoadTableTask(controller2, incrementAndGet, str, elapsedRealtime), 3);
                // RefreshTask for this snapshot runs on the main handler 20000 ms (20 seconds)
                // after the tap.
                draraNexTavoloActivity3.mainHandler.postDelayed(new RefreshTask(draraNexTavoloActivity3, socialTableSnapshot, 8), 20000L);
                return;
            case 5:
                DraraNexTavoloActivity draraNexTavoloActivity4 = (DraraNexTavoloActivity) this.activity;
                TableCard tableCard = (TableCard) this.target;
                int defaultZero3 = DraraNexTavoloActivity.DEFAULT_ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                // Opens the card's object description, passing false and the tapped view.
                draraNexTavoloActivity4.openObject(tableCard.objectDescription, false, view);
                return;
            // Cases 7 to 9 serve the meeting screen: 7 a row's tap (target: the Transform given the
            // view), dropped while the page loads; 8 a button (target: its tag and Task) that runs
            // under the loading state; 9 opens the account screen.
            case 7: {
                DraraNexMeetingActivity meeting = (DraraNexMeetingActivity) this.activity;
                if (meeting.meetingState.isLoading) return;
                view.performHapticFeedback(6);
                ((Transform) this.target).invoke(view);
                return;
            }
            case 8: {
                ValuePair button = (ValuePair) this.target;
                view.performHapticFeedback(6);
                ((DraraNexMeetingActivity) this.activity).runWithLoading((String) button.first, (Task) button.second);
                return;
            }
            case 9:
                this.activity.startActivity(new Intent(this.activity, DraraNexAccountActivity.class));
                return;
            // Cases 10 to 12 serve the relays screen: 10 a relay row's tap (target: the Transform
            // given the view), dropped while busy; 11 reads the configurations again for the account,
            // unless busy; 12 goes back to the list.
            case 10:
                if (!((DraraNexRelaysActivity) this.activity).busy) {
                    ((Transform) this.target).invoke(view);
                }
                return;
            case 11: {
                DraraNexRelaysActivity relays = (DraraNexRelaysActivity) this.activity;
                if (relays.busy) return;
                // The challenge result is stored before loadConfigs runs, so the reload can see
                // it.
                relays.pendingRetry = relays.accountChallenge();
                relays.loadConfigs(null);
                return;
            }
            case 12:
                ((DraraNexRelaysActivity) this.activity).renderList(null);
                return;
            case 13: {
                // A gallery card's tap puts the item (its id) in the selection or takes it out.
                ValuePair pick = (ValuePair) this.target;
                // toggle's result becomes the view's selected flag, so the card's look follows the
                // selection.
                view.setSelected(((Selection) pick.first).toggle((String) pick.second));
                return;
            }
            default:
                DraraNexTavoloActivity draraNexTavoloActivity5 = (DraraNexTavoloActivity) this.activity;
                TavoloTray tavoloTray = (TavoloTray) this.target;
                int defaultZero4 = DraraNexTavoloActivity.DEFAULT_ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                // The tapped view's position and a header snapshot are taken before the place id
                // changes and the screen switches.
                draraNexTavoloActivity5.cardMatrix = draraNexTavoloActivity5.positionInFrame(view);
                draraNexTavoloActivity5.animateHeaderSnapshot();
                draraNexTavoloActivity5.currentPlaceId = tavoloTray.person.personId;
                // A local person's pile is shown at once, with no cache work.
                if (tavoloTray.person.local) {
                    draraNexTavoloActivity5.screen = "pile";
                    draraNexTavoloActivity5.renderScreen(null);
                    return;
                }
                TableController controller3 = draraNexTavoloActivity5.getController();
                String personId = tavoloTray.person.personId;
                controller3.getClass();
                // Cache work runs only while the controller is active and connected; otherwise the
                // code goes straight to the pile screen.
                if (controller3.active && controller3.connection != null) {
                    LaneManager assetCache = controller3.laneManager;
                    assetCache.getClass();
                    ArrayList released = new ArrayList();
                    boolean trayFound = false;
                    // Cache changes happen under the cache's monitor; evicted entries are gathered
                    // in released and handed on only after the lock is left.
                    synchronized (assetCache) {
                        // Only people listed in excludedNames, and only with a session set, get
                        // their cards queued.
                        if (assetCache.session != null && assetCache.excludedNames.contains(personId)) {
                            // Linear search for the first pending tray of this person; found stays
                            // null when none matches.
                            Iterator trayIterator = assetCache.pendingKeys.iterator();
                            Object found;
                            while (true) {
                                if (!trayIterator.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = trayIterator.next();
                                if (((TavoloTray) found).person.personId.equals(personId)) {
                                    break;
                                }
                            }
                            TavoloTray matchedTray = (TavoloTray) found;
                            if (matchedTray != null) {
                                ArrayList pile = matchedTray.pile;
                                ArrayList openCards = new ArrayList();
                                int size = pile.size();
                                // Restricted cards are left out before the first four are taken.
                                for (int cardIndex = 0; cardIndex < size; cardIndex++) {
                                    Object card = pile.get(cardIndex);
                                    if (!((TableCard) card).restricted) {
                                        openCards.add(card);
                                    }
                                }
                                // E.g. a pile of six with two restricted leaves four open cards,
                                // all taken; seven open cards give the first four.
                                Iterable firstCards = ListUtil.take(openCards, 4);
                                ArrayList missingCards = new ArrayList();
                                Iterator cardIterator = firstCards.iterator();
                                while (cardIterator.hasNext()) {
                                    Object candidate = cardIterator.next();
                                    TableCard tableCard2 = (TableCard) candidate;
                                    Map map = assetCache.entries;
                                    tableCard2.getClass();
                                    ObjectDescription objectDescription = tableCard2.objectDescription;
                                    // Cache keys are owner and id joined by a colon, so owner "a"
                                    // and id "b" give "a:b"; cards already cached are skipped.
                                    if (!map.containsKey(objectDescription.owner + ":" + objectDescription.id)) {
                                        missingCards.add(candidate);
                                    }
                                }
                                int size2 = missingCards.size();
                                // Reuses index from the top of onClick, which is still 0 here.
                                while (index < size2) {
                                    Object missing = missingCards.get(index);
                                    index++;
                                    assetCache.addEntry((TableCard) missing);
                                }
                                // Trims the cache to its limit and fills released with the entries
                                // it drops.
                                assetCache.trimToLimit(released);
                                trayFound = true;
                            }
                        }
                    }
                    // Releasing entries and scheduling the fetch happen outside the lock, and only
                    // when a matching tray was found.
                    if (trayFound) {
                        assetCache.releaseEntries(null, released);
                        assetCache.scheduleFetch(personId);
                    }
                }
                // Whether or not cards were queued, the pile screen is shown for the chosen
                // person.
                draraNexTavoloActivity5.screen = "pile";
                draraNexTavoloActivity5.renderScreen(null);
                return;
        }
    }
}
