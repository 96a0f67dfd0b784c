/*
 * Routes callbacks for the tavolo activity through a single Transform whose behaviour is fixed by
 * the integer kind given at construction, each call running exactly one branch of the switch and
 * returning Unit.INSTANCE. Kind 4 applies a new TavoloPage to the activity. It compares the page
 * with the previous one, replaces activity.state, closes or dismisses anything tied to stale data,
 * moves between screens, and redraws only when a composed key changes. Kinds 0 to 3 and 5 react to
 * runnables, participants and note mutations. Kind 24 takes a Boolean, and every other kind treats
 * its argument as a clicked View and navigates, opens dialogs or starts activities.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRecoveryActivity;
import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class TavoloHandler implements Transform {
   /**
    * Selects the switch branch in handle. Values outside 0 to 24 fall through to the default
    * branch.
    */
   public final int kind;
   /**
    * Activity whose fields every branch reads and mutates; handle therefore has to run on the
    * thread that owns its views.
    */
   public final DraraNexTavoloActivity activity;

   /**
    * The kind is stored without validation, so an unknown value silently behaves like kind 21.
    */
   public TavoloHandler(DraraNexTavoloActivity activity, int value) {
      this.kind = value;
      this.activity = activity;
   }

   @Override
   public final Object handle(Object obj) {
      switch (this.kind) {
         case 0: {
            DraraNexTavoloActivity activity = this.activity;
            Runnable runnable = (Runnable) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Cancels a runnable that was posted to the activity handler, so it will not run if it
            // is still queued.
            activity.handler.removeCallbacks(runnable);
            return Unit.INSTANCE;
         }
         case 1: {
            DraraNexTavoloActivity activity = this.activity;
            Participant participant = (Participant) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            DocumentType type = DocumentType.PAGES;
            // Pages and photo participants (kind 2) are queued as the same task class with a
            // different DocumentType, so the two branches differ only in that type.
            activity.getController().scheduleAction(new DispatchTask3(activity, type, participant, 18));
            return Unit.INSTANCE;
         }
         case 2: {
            DraraNexTavoloActivity activity = this.activity;
            Participant participant = (Participant) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            DocumentType type = DocumentType.PHOTO;
            activity.getController().scheduleAction(new DispatchTask3(activity, type, participant, 18));
            return Unit.INSTANCE;
         }
         case 3: {
            DraraNexTavoloActivity activity = this.activity;
            Participant participant = (Participant) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Queues a Condition task for the participant on the controller rather than acting
            // immediately.
            activity.getController().scheduleAction(new Condition(activity, participant, 11));
            return Unit.INSTANCE;
         }
         case 4: {
            DraraNexTavoloActivity activity = this.activity;
            TavoloPage page = (TavoloPage) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            Unit result = Unit.INSTANCE;
            // sameItems, styleChanged and sessionChanged must all be computed before
            // activity.state is replaced below, because afterwards activity.state is the new page
            // and every comparison would be against itself.
            boolean sameItems = Objects2.equal(activity.state.items, page.items);
            TavoloPage previous = activity.state;
            boolean styleChanged;
            // Style is compared by reference while anchor is compared by value, so an equal but
            // newly built style object still counts as a change.
            if (previous.style == page.style && Objects2.equal(previous.anchor, page.anchor)) {
               styleChanged = false;
            } else {
               styleChanged = true;
            }

            AccountSnapshot oldSession = activity.state.session;
            String oldDetail = oldSession != null ? oldSession.detail : null;
            AccountSnapshot newSession = page.session;
            boolean sessionChanged;
            // The session counts as changed when either its detail or its expiry differs, treating
            // a missing session as null for both. For example, the same detail with expiresAt
            // going from 100 to 200 sets sessionChanged to true.
            if (Objects2.equal(oldDetail, newSession != null ? newSession.detail : null)) {
               Long oldExpiry = oldSession != null ? oldSession.expiresAt : null;
               if (Objects2.equal(oldExpiry, newSession != null ? newSession.expiresAt : null)) {
                  sessionChanged = false;
               } else {
                  sessionChanged = true;
               }
            } else {
               sessionChanged = true;
            }

            activity.state = page;
            // A different session invalidates whatever the gift screens were showing, so their
            // state is reset.
            if (sessionChanged && ByteArrays.asList(new String[]{"gifts", "giftDetail"}).contains(activity.screen)) {
               activity.resetState();
            }

            // Any incoming page closes the card binder if it is still open; an already closed
            // binder is left alone.
            Session3 binder = activity.cardBinder;
            if (binder != null) {
               if (binder.isClosed()) {
                  binder = null;
               }

               if (binder != null) {
                  binder.close();
               }
            }

            // backToHome is a one-shot request that waits for a page carrying a style. It is
            // cleared before openProposal so it fires only once.
            if (activity.active && activity.backToHome && page.style != null) {
               activity.backToHome = false;
               activity.openProposal(null);
            }

            // On the propose screen a session change abandons the flow: the codec buffer is
            // emptied, editCounter is advanced, the chosen table is dropped, and the user returns
            // to the table list.
            if (sessionChanged && Objects2.equal(activity.screen, "propose")) {
               MultiModeCodec buffer = activity.flowBuffer;
               buffer.forEncryption = false;
               buffer.primary = null;
               buffer.secondary = null;
               activity.editCounter += 1L;
               activity.currentTable2 = null;
               activity.screen = "tables";
            }

            activity.updateKeepScreenOn();
            // The cast assumes the Application is a DraraNexApplication.
            if (page.title != null) {
               // Whenever the page has a title, the application controller's lastShownAt is reset
               // to zero.
               Application application = activity.getApplication();
               ((DraraNexApplication) application).getController().lastShownAt = 0L;
            }

            // The contact dialog belongs to one snapshot. It stays open only while the newest
            // pinned revision of that table is equal to that snapshot.
            SocialTableSnapshot source = activity.contactSource;
            if (source != null) {
               ArrayList<SocialTableSnapshot> matching = new ArrayList<>();
               for (Object item : page.pinned) {
                  if (((SocialTableSnapshot) item).tableId.equals(source.tableId)) {
                     matching.add((SocialTableSnapshot) item);
                  }
               }

               // Newest revision of the table the contact dialog was opened for
               Iterator<SocialTableSnapshot> iterator = matching.iterator();
               SocialTableSnapshot latest;
               // The strict comparison keeps the first of several equal revisions. For example,
               // revisions 3, 5 and 5 select the first 5.
               if (!iterator.hasNext()) {
                  latest = null;
               } else {
                  latest = iterator.next();
                  long revision = latest.revision;
                  while (iterator.hasNext()) {
                     SocialTableSnapshot next = iterator.next();
                     if (revision < next.revision) {
                        latest = next;
                        revision = next.revision;
                     }
                  }
               }

               // When the table is no longer pinned, latest is null and differs from the source,
               // so the dialog is closed as well. For example, a source at revision 3 with pinned
               // revisions 3 and 5 closes the dialog.
               if (!Objects2.equal(latest, source)) {
                  Dialog dialog = activity.dialog;
                  if (dialog != null) {
                     dialog.dismiss();
                  }

                  activity.dialog = null;
                  activity.contactSource = null;
               }
            }

            activity.refreshOperationNotice();
            // Everything below is skipped while an animation runs for a page that has a title. A
            // page without a title always goes through and stops the animation.
            if (!activity.animating || page.title == null) {
               String title = page.title;
               if (title == null) {
                  activity.animating = false;
                  activity.currentCategory = null;
                  activity.aliasMap = null;
               }

               String userId = activity.localUserId;
               // The local user is kept only for an untitled, route-less page that still pins a
               // table with that user id. A collapsed page always passes the hasTopSub test
               // because hasTopSub was just set, while an expanded page after a collapsed one
               // fails it and clears the user.
               keepUser: {
                  if (userId != null) {
                     boolean collapsed = page.collapsed;
                     if (collapsed) {
                        activity.hasTopSub = true;
                     }

                     if (title == null && page.route == null && (!activity.hasTopSub || collapsed)) {
                        for (Object item : page.pinned) {
                           if (((SocialTableSnapshot) item).tableId.equals(userId)) {
                              break keepUser;
                           }
                        }
                     }

                     activity.localUserId = null;
                     activity.hasTopSub = false;
                  }
               }

               // The note screen survives only when the page title is the shown table, and that
               // table is pinned with the same revision and ACTIVE status. In every other case the
               // note closes.
               noteCheck: {
                  if (Objects2.equal(activity.screen, "note")) {
                     SocialTableSnapshot current = activity.currentTable;
                     if (Objects2.equal(page.title, current != null ? current.tableId : null)) {
                        for (Object item : page.pinned) {
                           SocialTableSnapshot table = (SocialTableSnapshot) item;
                           SocialTableSnapshot note = activity.currentTable;
                           if (table.tableId.equals(note != null ? note.tableId : null)) {
                              SocialTableSnapshot shown = activity.currentTable;
                              if (shown != null && table.revision == shown.revision && table.status == CircleState.ACTIVE) {
                                 break noteCheck;
                              }
                           }
                        }
                     }

                     Dialog confirm = activity.confirmDialog;
                     if (confirm != null) {
                        confirm.dismiss();
                     }

                     activity.confirmDialog = null;
                     activity.currentTable = null;
                     // Leaving the note goes to a single table when the page still has a title,
                     // and otherwise to the table list.
                     activity.screen = page.title == null ? "tables" : "table";
                     activity.renderScreen(null);
                  }
               }

               // Without a title or local user, the table-scoped screens fall back to the list and
               // drop the card format.
               if (page.title == null && activity.localUserId == null
                     && ByteArrays.asList(new String[]{"table", "pile", "detail", "talk"}).contains(activity.screen)) {
                  // The refresh only happens when the table screen was refreshed less than 4000 ms
                  // of uptime ago. For example, lastRefreshTime 10000 with uptime 12500 gives
                  // 2500, so it refreshes.
                  if (Objects2.equal(activity.screen, "table") && activity.lastRefreshTime > 0L
                        && SystemClock.uptimeMillis() - activity.lastRefreshTime < 4000L) {
                     activity.getController().refresh();
                  }

                  activity.screen = "tables";
                  activity.cardFormat = null;
               }

               String currentTitle = page.title;
               if (currentTitle == null) {
                  activity.lastTableId = null;
               }

               // A page with a title moves the list screen to the single-table screen. This runs
               // after the fallback above, so a titled page never ends on the list.
               if (currentTitle != null && Objects2.equal(activity.screen, "tables")) {
                  activity.screen = "table";
               }

               String issue = null;
               // Off the list screen, the layout issue contributes to the key only for
               // CONTROL_RECEIVE_ issues. Any other issue leaves issue null and causes no redraw
               // by itself.
               if (!Objects2.equal(activity.screen, "tables") && page.layout != null
                     && page.layout.issue != null && page.layout.issue.startsWith("CONTROL_RECEIVE_")) {
                  issue = page.layout.issue;
               }

               List states;
               // The list screen's extra key part records whether a style exists and whether its
               // selectable collection is non-empty. The second value is null when there is no
               // style or no collection.
               if (Objects2.equal(activity.screen, "tables")) {
                  Boolean hasStyle = page.style != null;
                  RosterMessage style = page.style;
                  Collection selectable;
                  Boolean hasSelectable;
                  // The style's peer is assumed to be a RelayCatalog; any other type throws
                  // ClassCastException here.
                  if (style != null && (selectable = ((RelayCatalog) style.peer).selectable) != null) {
                     hasSelectable = !selectable.isEmpty();
                  } else {
                     hasSelectable = null;
                  }

                  states = Lists.toList(new Object[]{hasStyle, hasSelectable, page.anchor});
               } else {
                  states = null;
               }

               // Key of everything the screen shows; it is redrawn only when the key changes
               AccountSnapshot session = page.session;
               Object[] parts = new Object[14];
               parts[0] = session != null ? session.status : null;
               parts[1] = page.enabled;
               parts[2] = page.items;
               parts[3] = page.pinned;
               parts[4] = page.title;
               parts[5] = page.actions;
               parts[6] = page.extras;
               parts[7] = page.tags;
               parts[8] = page.route;
               parts[9] = issue;
               parts[10] = states;
               parts[11] = activity.screen;
               parts[12] = activity.cardFormat;
               parts[13] = activity.localUserId;
               // The fourteen parts are joined with "|". Two pages that differ only in fields not
               // listed in parts yield the same key and therefore cause no redraw.
               String key = ListUtil.join(Lists.toList(parts), "|", null, 62);
               // The screens listed here are never redrawn from this path, even when the key
               // changes. lastScreenState is not compared for them.
               if (!ByteArrays.asList(new String[]{"detail", "propose", "gifts", "giftDetail", "note", "mediaImport", "talk"}).contains(activity.screen)
                     && !key.equals(activity.lastScreenState)) {
                  // The redraw receives the key, unlike the screen switches elsewhere, which pass
                  // null.
                  activity.renderScreen(key);
               }

               // Until the gift list is ready, the panel's label is hidden while the page has a
               // route and shown otherwise. INVISIBLE keeps its space in the layout.
               if (Objects2.equal(activity.screen, "gifts") && !activity.giftsReady) {
                  GiftPanelView panel = activity.cardRenderer;
                  if (panel != null) {
                     boolean loading = page.route != null;
                     View label = (TextView) panel.animator;
                     if (label != null) {
                        label.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                     }
                  }
               }

               if (Objects2.equal(activity.screen, "giftDetail")) {
                  LinearLayout rootView = activity.root;
                  if (rootView == null) {
                     // The root layout must already be built; an uninitialized root aborts the
                     // update here.
                     Objects2.throwUninitialized("root");
                     throw null;
                  }

                  View loadingView = rootView.findViewWithTag("gift-detail-loading");
                  if (loadingView != null) {
                     // The gift-detail loading view follows the route inversely: it is visible
                     // when there is no route and removed from layout when there is one.
                     loadingView.setVisibility(page.route == null ? View.VISIBLE : View.GONE);
                  }
               }

               // Deferred work runs only when the activity is active and resumed, the page has no
               // route and the controller is not running an action.
               if (activity.active && activity.resumed && page.route == null && !activity.getController().actionRunning.get()) {
                  if (activity.giftsLoaded && Objects2.equal(activity.screen, "gifts")) {
                     activity.requestGiftsIfReady();
                  }

                  Task pending = activity.pendingAction;
                  if (pending != null) {
                     // The pending task is cleared before it runs, so that if running it leads
                     // back into this update, the same task is not executed a second time.
                     activity.pendingAction = null;
                     pending.run();
                  }
               }

               if (Objects2.equal(activity.screen, "talk")) {
                  activity.refreshTableTalk();
               }

               // On the propose screen a style change redraws the relay panel. An items change
               // without a style change instead re-runs the controller's resume logic, so the two
               // never both fire.
               if (Objects2.equal(activity.screen, "propose") && styleChanged) {
                  activity.renderRelayPanel();
               }

               if (Objects2.equal(activity.screen, "propose") && !sameItems && !styleChanged) {
                  activity.getController().onResume();
               }

               if (styleChanged && ByteArrays.asList(new String[]{"table", "talk"}).contains(activity.screen)) {
                  activity.renderTopBar(false);
               }

               LinearLayout root = activity.root;
               if (root == null) {
                  Objects2.throwUninitialized("root");
                  throw null;
               }

               // Controls are enabled when the page is not collapsed. The gift screens keep them
               // enabled even when it is collapsed.
               activity.applyEnabledState(root, !page.collapsed
                     || ByteArrays.asList(new String[]{"gifts", "giftDetail"}).contains(activity.screen));
               activity.updateProposeControls();
               activity.refreshMediaConfirm();
            }

            return result;
         }
         case 5: {
            DraraNexTavoloActivity activity = this.activity;
            NoteMutation mutation = (NoteMutation) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Only an accepted intent opens the note screen, on the newest pinned revision of the
            // current table. When no pinned table matches, currentTable becomes null.
            if (mutation.newIntentAccepted) {
               ArrayList<SocialTableSnapshot> matching = new ArrayList<>();
               for (Object item : activity.state.pinned) {
                  if (((SocialTableSnapshot) item).tableId.equals(activity.state.title)) {
                     matching.add((SocialTableSnapshot) item);
                  }
               }

               Iterator<SocialTableSnapshot> iterator = matching.iterator();
               SocialTableSnapshot latest;
               if (!iterator.hasNext()) {
                  latest = null;
               } else {
                  latest = iterator.next();
                  long revision = latest.revision;
                  while (iterator.hasNext()) {
                     SocialTableSnapshot next = iterator.next();
                     if (revision < next.revision) {
                        latest = next;
                        revision = next.revision;
                     }
                  }
               }

               activity.currentTable = latest;
               activity.screen = "note";
               activity.renderScreen(null);
            }

            return Unit.INSTANCE;
         }
         case 6: {
            DraraNexTavoloActivity activity = this.activity;
            Runnable runnable = (Runnable) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            activity.handler.removeCallbacks(runnable);
            return Unit.INSTANCE;
         }
         case 7: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            TavoloPage page = activity.state;
            // An offer can only be started for a titled, expanded page while the activity is
            // active, and when the controller can build one.
            if (page.title != null && activity.active && !page.collapsed) {
               RegexPattern offerRef = new RegexPattern();
               Participant offer = activity.getController().buildOffer(null);
               if (offer != null) {
                  offerRef.pattern = offer;
                  // Any previous binder is closed before the new one replaces it, so only one
                  // binder is ever held in cardBinder.
                  Session3 oldBinder = activity.cardBinder;
                  if (oldBinder != null) {
                     oldBinder.close();
                  }

                  Session3 binder = new Session3(activity);
                  activity.cardBinder = binder;
                  // When the binder cannot be opened it is closed straight away and no dialog is
                  // shown.
                  if (!binder.tryOpen()) {
                     binder.close();
                  } else {
                     // The RegexPattern objects serve as mutable holders shared with the
                     // callbacks. choicesRef must be filled by the time runWith returns, otherwise
                     // the uninitialized check below aborts.
                     RegexPattern chooserRef = new RegexPattern();
                     RegexPattern choicesRef = new RegexPattern();
                     TaskDispatcher2 onChoice = new TaskDispatcher2(activity, choicesRef, binder, offerRef, chooserRef, 1);
                     chooserRef.pattern = UiHelpers.runWith(activity, onChoice);
                     OperationProgressView progress = new OperationProgressView(activity);
                     progress.setMessage("Carichiamo le tue cose\u2026");
                     Object choices = choicesRef.pattern;
                     if (choices == null) {
                        Objects2.throwUninitialized("choices");
                        throw null;
                     }

                     ((LinearLayout) choices).addView(progress);
                     Dialog previousDialog = activity.mainDialog;
                     if (previousDialog != null) {
                        // Only one main dialog is kept: the earlier one is dismissed before the
                        // new chooser is stored and handed to the binder.
                        previousDialog.dismiss();
                     }

                     Object chooser = chooserRef.pattern;
                     if (chooser == null) {
                        Objects2.throwUninitialized("chooser");
                        throw null;
                     }

                     binder.setDialog(activity.mainDialog = (AlertDialog) chooser);
                     DraraNexApplication application = activity.getDraraNexApplication();
                     PrivateThingsLoad task = new PrivateThingsLoad(activity, binder, chooserRef, progress, choicesRef, offerRef, 1);

                     try {
                        // Loading runs on the relay executor. When the executor refuses the task,
                        // the progress message is cleared and an explanatory text is added to the
                        // choices instead, with the chooser left open.
                        application.relayExecutor.execute(task);
                     } catch (RejectedExecutionException e) {
                        progress.setMessage(null);
                        Object choicesAgain = choicesRef.pattern;
                        if (choicesAgain == null) {
                           Objects2.throwUninitialized("choices");
                           throw null;
                        }

                        ((LinearLayout) choicesAgain).addView(
                              TableProtocol.createBodyTextSmall(activity, "Le tue cose salvate sono occupate. Puoi mettere una foto, un documento o un pensiero.", 13.0F),
                              TableProtocol.createMarginParams(activity, 12, 0, 0, 28));
                     }
                  }
               }
            }

            return Unit.INSTANCE;
         }
         case 8: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Opening the talk screen is ignored while the page is collapsed.
            if (!activity.state.collapsed) {
               activity.screen = "talk";
               activity.renderScreen(null);
            }

            return Unit.INSTANCE;
         }
         case 9: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // The stand handler only runs for a titled page that is not animating.
            if (!activity.animating && activity.state.title != null) {
               UiHelpers.runWith(activity, new TableStandHandler(activity, 2));
            }

            return Unit.INSTANCE;
         }
         case 10: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            RelayOption record = activity.findPersonRecord();
            // The meeting activity is opened for an explicit relay service only when the person's
            // record is available and the activity is active, expanded and has not built its
            // cards.
            if (record != null) {
               RelayOption available = null;
               if (record.available) {
                  available = record;
               }

               if (available != null && activity.active && !activity.state.collapsed && !activity.cardsBuilt) {
                  activity.startActivity(new Intent(activity, DraraNexMeetingActivity.class)
                        .putExtra("org.draranex.app.RELAY_EXPLICIT_SERVICE", true)
                        .putExtra("org.draranex.app.RELAY_SERVICE_ID", available.serviceId));
               }
            }

            return Unit.INSTANCE;
         }
         case 11: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Delegates to the controller's resume logic; kind 15 does the same.
            activity.getController().onResume();
            return Unit.INSTANCE;
         }
         case 12: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            context.startActivity(new Intent(context, DraraNexRelaysActivity.class));
            return Unit.INSTANCE;
         }
         case 13: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Unlike kind 5, this opens the note screen unconditionally, on the newest pinned
            // revision of the current table, which may be null.
            ArrayList<SocialTableSnapshot> matching = new ArrayList<>();
            for (Object item : activity.state.pinned) {
               if (((SocialTableSnapshot) item).tableId.equals(activity.state.title)) {
                  matching.add((SocialTableSnapshot) item);
               }
            }

            Iterator<SocialTableSnapshot> iterator = matching.iterator();
            SocialTableSnapshot latest;
            if (!iterator.hasNext()) {
               latest = null;
            } else {
               latest = iterator.next();
               long revision = latest.revision;
               while (iterator.hasNext()) {
                  SocialTableSnapshot next = iterator.next();
                  if (revision < next.revision) {
                     latest = next;
                     revision = next.revision;
                  }
               }
            }

            activity.currentTable = latest;
            activity.screen = "note";
            activity.renderScreen(null);
            return Unit.INSTANCE;
         }
         case 14: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            context.startActivity(new Intent(context, DraraNexAccountActivity.class));
            return Unit.INSTANCE;
         }
         case 15: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            activity.getController().onResume();
            return Unit.INSTANCE;
         }
         case 16: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            context.startActivity(new Intent(context, DraraNexRelaysActivity.class));
            return Unit.INSTANCE;
         }
         case 17: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            activity.openProposal(null);
            return Unit.INSTANCE;
         }
         case 18: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Entering the gift screen resets its flags and empties tableItems before rendering.
            // The request is made after the render so the screen exists first.
            activity.screen = "gifts";
            activity.giftsLoaded = true;
            activity.giftsRequestPending = false;
            activity.giftsReady = false;
            activity.tableItems = EmptyList.INSTANCE;
            activity.renderScreen(null);
            activity.requestGiftsIfReady();
            return Unit.INSTANCE;
         }
         case 19: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            context.startActivity(new Intent(context, DraraNexMeetingActivity.class));
            return Unit.INSTANCE;
         }
         case 20: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Opens the main activity at the "cose" place, adding an intent flag to the launch.
            context.startActivity(new Intent(context, DraraNexActivity.class)
                  .putExtra("org.draranex.app.PLACE", "cose").addFlags(131072));
            return Unit.INSTANCE;
         }
         case 21: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            context.startActivity(new Intent(context, DraraNexRecoveryActivity.class));
            return Unit.INSTANCE;
         }
         case 22: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            MediaImportTarget target = activity.cardHost;
            if (target != null) {
               byte[] image = activity.imageBytes;
               // An upload requires a pending image, an active activity, no image already loaded,
               // no gift upload in progress, and a target the controller can confirm.
               if (image != null && activity.active && !activity.imageLoaded && !activity.giftMode && activity.getController().canConfirmOffer(target)) {
                  TableController controller = activity.getController();
                  LiveTableHandle handle = controller.connection;
                  if (handle != null) {
                     TavoloMediaBinding mediaSource = target.mediaSource;
                     Controller table = handle.backend;
                     RosterMessage roster = table.roster;
                     String circle = (String) roster.circle;
                     // The target media must match the connected room's roster and key, and its
                     // kind must be an allowed recipient. Both this failure and a missing
                     // connection show the same error.
                     if (mediaSource.matchesRoom(roster.rosterId, circle, table.roomKey)
                           && TableController.isAllowedRecipient(handle, target.mediaKind)) {
                        EditText input = activity.inputField;
                        Editable text;
                        String raw;
                        String title;
                        if (input != null && (text = input.getText()) != null && (raw = text.toString()) != null) {
                           // The title is the trimmed input text. A missing field or text becomes
                           // an empty string and is then rejected as blank.
                           title = StringUtils.trim(raw).toString();
                        } else {
                           title = null;
                        }

                        if (title == null) {
                           title = "";
                        }

                        if (StringUtils.isBlank(title)) {
                           TextView field = activity.inputField;
                           if (field != null) {
                              field.setError("Scrivi un titolo");
                           }
                        } else {
                           // The account id is captured before the upload so the callback refers
                           // to the account current at submission time.
                           long accountId = activity.currentAccountId;
                           // giftMode is set before the refresh calls so the notice and confirm
                           // controls already reflect the upload in progress. It also blocks a
                           // second upload through the check above.
                           activity.giftMode = true;
                           activity.refreshOperationNotice();
                           activity.refreshMediaConfirm();

                           try {
                              activity.getController().uploadOffer(target, title, activity.mediaKind, image, new TaggedCallback(activity, accountId, target, 6));
                           } finally {
                              // The image must not stay in memory after the upload is handed off
                              Arrays.fill(image, 0, image.length, (byte) 0);
                              activity.imageBytes = null;
                           }
                        }
                     } else {
                        activity.showError("La persona scelta non è seduta al tavolo. Aspetta che torni oppure annulla: la cosa non sarà mostrata ad altri.");
                     }
                  } else {
                     activity.showError("La persona scelta non è seduta al tavolo. Aspetta che torni oppure annulla: la cosa non sarà mostrata ad altri.");
                  }
               }
            }

            return Unit.INSTANCE;
         }
         case 23: {
            DraraNexTavoloActivity activity = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // After the reset, the screen returns to a single table when a title is present and to
            // the list otherwise.
            activity.resetState2();
            String place = "table";
            if (activity.state.title == null) {
               place = "tables";
            }

            activity.screen = place;
            activity.renderScreen(null);
            return Unit.INSTANCE;
         }
         case 24: {
            DraraNexTavoloActivity activity = this.activity;
            // obj must be a Boolean. Unboxing a null value here throws NullPointerException.
            activity.keepAwake = (Boolean) obj;
            activity.updateKeepScreenOn();
            return Unit.INSTANCE;
         }
         default: {
            Context context = this.activity;
            View view = (View) obj;
            int ignored = DraraNexTavoloActivity.DEFAULT_ZERO;
            // Any unlisted kind opens the recovery activity, the same as kind 21.
            context.startActivity(new Intent(context, DraraNexRecoveryActivity.class));
            return Unit.INSTANCE;
         }
      }
   }
}
