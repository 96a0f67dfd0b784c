/*
 * Turns either a click or a newly delivered recovery page into an action on the recovery activity,
 * with the int kind picking the behaviour. Kinds 0 and 2 open the account screen or the tables
 * screen, and kind 1 and every other unlisted kind start a coordinator sync with different jobs.
 * Kind 3 rebuilds the activity's body and footer from a RecoveryPage. That rebuild reads and
 * writes state held on the activity (recoveryState, fileState, ready, pendingItems, labels,
 * loaded), and it only redraws when a key built from the page and that state has changed. The page
 * renders as a loading or error view when no session exists, as a peer recognition view while a
 * restore is running, or else as a checklist. After any accepted page, the details, the progress
 * banner and the enabled state are refreshed.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRecoveryActivity;
import org.draranex.app.DraraNexTavoloActivity;

/**
 * One class serves as the callback for several buttons and for page delivery; the render path
 * itself creates kinds 0, 1, 2 and 4 for its buttons. Kind 3 casts its argument to RecoveryPage
 * and every other kind casts it to View, so passing the wrong type fails with a
 * ClassCastException.
 */
public final class RecoveryAction implements Action2 {

    /**
     * Chooses the switch branch in invoke. 0, 1, 2 and 3 have their own cases, and any other
     * value, including the 4 used by the retry button, runs the default branch.
     */
    public final int kind;

    /**
     * Every branch acts on this activity: it starts intents, reads the data store and reads or
     * writes the rendering state kept on it.
     */
    public final DraraNexRecoveryActivity activity;

    /**
     * Stores both values as given; nothing is checked here, so an unknown kind only shows its
     * effect when invoke falls through to the default branch.
     */
    public RecoveryAction(DraraNexRecoveryActivity draraNexRecoveryActivity, int kind) {
        this.kind = kind;
        this.activity = draraNexRecoveryActivity;
    }

    /**
     * Returns Unit.INSTANCE on every path, including when a page is ignored because the activity
     * is not in a state to show it.
     */
    @Override
    public final Object invoke(Object obj) {
        int currentKind = this.kind;
        DraraNexRecoveryActivity draraNexRecoveryActivity = this.activity;
        Unit unit = Unit.INSTANCE;
        // Each branch first calls getClass on its argument, which throws NullPointerException for
        // a null argument before any side effect happens.
        switch (currentKind) {
            case 0: {
                View view = (View) obj;
                int mode = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.getClass();
                // Opens the account screen on top of this one; the recovery activity stays in the
                // back stack, unlike in case 2.
                draraNexRecoveryActivity.startActivity(new Intent(draraNexRecoveryActivity, (Class<?>) DraraNexAccountActivity.class));
                return unit;
            }
            case 1: {
                View view = (View) obj;
                int mode = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.getClass();
                // Asks the activity's coordinator to sync, passing null, a SyncJob built with kind
                // 4 and the value 3 exactly as given. This is the job behind the button for peers
                // that did not answer.
                RecoveryCoordinator dataStore = draraNexRecoveryActivity.getDataStore();
                dataStore.getClass();
                RecoveryCoordinator.startSync(dataStore, null, new SyncJob(dataStore, 4), 3);
                return unit;
            }
            case 2: {
                View view = (View) obj;
                int mode = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.getClass();
                // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing tables activity
                // is brought forward instead of stacking a new one; finish then removes the
                // recovery screen from the back stack.
                draraNexRecoveryActivity.startActivity(new Intent(draraNexRecoveryActivity, (Class<?>) DraraNexTavoloActivity.class).addFlags(131072));
                draraNexRecoveryActivity.finish();
                return unit;
            }
            case 3: {
                // Page delivery: the argument must be a non-null RecoveryPage.
                final RecoveryPage recoveryPage = (RecoveryPage) obj;
                int mode = DraraNexRecoveryActivity.DEFAULT_CODE;
                recoveryPage.getClass();
                final DraraNexRecoveryActivity recoveryActivity = this.activity;
                // Pages are dropped, and not even stored, unless the activity is resumed, not
                // finishing and not destroyed, and AppLockGate.isLocked returns false. In that
                // case the banner and enabled state are not touched either.
                if (recoveryActivity.resumed && !recoveryActivity.isFinishing() && !recoveryActivity.isDestroyed() && !AppLockGate.isLocked(recoveryActivity)) {
                    // The page is stored before rendering because every later step reads
                    // recoveryActivity.recoveryState rather than the local parameter.
                    recoveryActivity.recoveryState = recoveryPage;
                    Application application = recoveryActivity.getApplication();
                    application.getClass();
                    // Captured now for the banner text and the enable or disable step at the end,
                    // which run even when the body is not rebuilt.
                    final boolean hasMore = recoveryPage.hasMore;
                    // Stored on the activity and read later by the checklist's fileVerified test
                    // and the file row summary, both of which allow it to be null.
                    recoveryActivity.fileState = ((DraraNexApplication) application).getStatsStore().buildUiState(recoveryPage.session);
                    // The device counts as online only when the service exists, an active network
                    // exists, its capabilities can be read and they include internet access. Any
                    // missing step yields offline.
                    ConnectivityManager systemService = recoveryActivity.getSystemService(ConnectivityManager.class);
                    boolean online;
                    if (systemService != null) {
                        Network activeNetwork = systemService.getActiveNetwork();
                        NetworkCapabilities networkCapabilities;
                        Boolean hasInternet;
                        if (activeNetwork != null && (networkCapabilities = systemService.getNetworkCapabilities(activeNetwork)) != null) {
                            // 12 = NET_CAPABILITY_INTERNET
                            hasInternet = networkCapabilities.hasCapability(12);
                        } else {
                            hasInternet = null;
                        }
                        // A null hasInternet, meaning no network or no capabilities, compares
                        // unequal to TRUE, so it counts as offline just like an explicit false.
                        online = Objects2.areEqual(hasInternet, Boolean.TRUE);
                    } else {
                        online = false;
                    }
                    // Kept on the activity and used twice: once inside the change key below, and
                    // once in the recovery notes, where being offline adds the "resumes when the
                    // connection returns" sentence.
                    recoveryActivity.ready = online;
                    List items = recoveryPage.items;
                    // Each meeting is copied into a presentation holding only sessionId,
                    // commitHash, label and note, so the change key depends on just those four
                    // fields of each item.
                    ArrayList connections = new ArrayList(CollectionUtil.sizeOrDefault(items));
                    for (MeetingConnection meetingConnection : (Iterable<MeetingConnection>) items) {
                        connections.add(new RecoveryConnectionPresentation(meetingConnection.sessionId, meetingConnection.commitHash, meetingConnection.label, meetingConnection.note));
                    }
                    // Key for the page: every page field the screen uses, with the converted
                    // connections in place of the raw items.
                    List pageValues = Lists.listOf(new Object[]{recoveryPage.session, Boolean.valueOf(recoveryPage.loading), connections, recoveryPage.sections, recoveryPage.actions, recoveryPage.selectedIds, recoveryPage.warnings, recoveryPage.extras, Boolean.valueOf(recoveryPage.requestsWaiting), recoveryPage.cursor, Boolean.valueOf(hasMore)});
                    // The full change key also includes the file state and the online flag. A
                    // change in connectivity alone, with the same page, still forces a redraw.
                    List pendingItems = Lists.listOf(new Object[]{pageValues, recoveryActivity.fileState, Boolean.valueOf(recoveryActivity.ready)});
                    // When the key equals the previous one, the whole rebuild is skipped, so
                    // views, animations and the labels map stay as they are. Only the steps after
                    // the rebuild run again.
                    if (!Objects2.areEqual(recoveryActivity.pendingItems, pendingItems)) {
                        // Stored before rebuilding. If rebuilding throws partway, the same page
                        // will not be retried until the key changes.
                        recoveryActivity.pendingItems = pendingItems;
                        ViewGroup viewGroup = recoveryActivity.bodyLayout;
                        // The body layout must have been created before any page arrives; if it is
                        // null, the call ends with an exception before anything is cleared.
                        if (viewGroup == null) {
                            Objects2.throwUninitialized("body");
                            throw null;
                        }
                        // Body and footer are cleared on every rebuild, so each branch below draws
                        // from scratch rather than patching earlier views.
                        viewGroup.removeAllViews();
                        ViewGroup viewGroup2 = recoveryActivity.footerLayout;
                        if (viewGroup2 == null) {
                            Objects2.throwUninitialized("footer");
                            throw null;
                        }
                        viewGroup2.removeAllViews();
                        ViewGroup footerLayout = recoveryActivity.footerLayout;
                        if (footerLayout == null) {
                            Objects2.throwUninitialized("footer");
                            throw null;
                        }
                        // 8 is View.GONE. The footer stays hidden unless a branch below adds a
                        // button and sets it back to visible, which only the recognized peer view
                        // and the not-ready checklist do.
                        footerLayout.setVisibility(8);
                        RecoveryPage recoveryPage2 = recoveryActivity.recoveryState;
                        AccountSnapshot accountSnapshot = recoveryPage2.session;
                        // A page without a session gets the loading or error view. This path does
                        // not set loaded, so the first screen with a session still plays its entry
                        // animations.
                        if (accountSnapshot == null) {
                            ViewGroup viewGroup3 = recoveryActivity.bodyLayout;
                            if (viewGroup3 == null) {
                                Objects2.throwUninitialized("body");
                                throw null;
                            }
                            viewGroup3.addView(TableProtocol.createLabel(recoveryActivity, "La chiave", false), TableProtocol.createMarginParams(recoveryActivity, 8, 0, 0, 28));
                            ViewGroup viewGroup4 = recoveryActivity.bodyLayout;
                            if (viewGroup4 == null) {
                                Objects2.throwUninitialized("body");
                                throw null;
                            }
                            String cursor = recoveryActivity.recoveryState.cursor;
                            // A null cursor gives the heading "Apriamo la chiave.". A non-null
                            // cursor switches it to "La chiave non si apre." and the cursor text
                            // replaces the default body sentence below.
                            viewGroup4.addView(TableProtocol.createTitleTextWithDefaults(recoveryActivity, cursor == null ? "Apriamo" : "La chiave", cursor == null ? "la chiave." : "non si apre.", 0.0f, 8), TableProtocol.createMarginParams(recoveryActivity, 10, 0, 0, 28));
                            ViewGroup viewGroup5 = recoveryActivity.bodyLayout;
                            if (viewGroup5 == null) {
                                Objects2.throwUninitialized("body");
                                throw null;
                            }
                            String str4 = recoveryActivity.recoveryState.cursor;
                            if (str4 == null) {
                                str4 = "Stiamo leggendo i dati salvati su questo telefono.";
                            }
                            viewGroup5.addView(TableProtocol.createBodyText(recoveryActivity, str4), TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                            // The retry button appears only alongside a cursor message. Its kind 4
                            // falls to the default branch, which starts a sync with SyncJob kind
                            // 5.
                            if (recoveryActivity.recoveryState.cursor != null) {
                                ViewGroup viewGroup6 = recoveryActivity.bodyLayout;
                                if (viewGroup6 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup6.addView(TableProtocol.createActionButton(recoveryActivity, "Riprova", ButtonStyle.PRIMARY, "recovery-refresh", null, new RecoveryAction(recoveryActivity, 4), 48), TableProtocol.createMarginParams(recoveryActivity, 22, 0, 0, 28));
                            }
                        } else {
                            boolean needsKit = accountSnapshot.needsKit;
                            KitState kitState2 = accountSnapshot.status;
                            // A kit that is still needed, or an inactive account, keeps the screen
                            // on the checklist. This flag also gates the file row's click and the
                            // footer button. An account restored from its file (DORMANT) is active.
                            final boolean accountReady = !needsKit && (kitState2 == KitState.READY || kitState2 == KitState.DORMANT);
                            // The recovery view is shown while peers still have to recognize the new phone.
                            boolean showRecovery = false;
                            // The peer view is chosen only when the account is ready and the page
                            // is loading, and then only if the kit is DORMANT, requests are
                            // waiting, or some active peer is not yet CONNECTED. Every other case
                            // shows the checklist.
                            if (accountReady && recoveryPage2.loading) {
                                // For example, a ready account with a DORMANT kit shows the peer
                                // view as soon as loading is true, whatever the peer states are. A
                                // READY kit with all active peers CONNECTED and no waiting
                                // requests shows the checklist instead.
                                if (kitState2 == KitState.DORMANT || recoveryPage2.requestsWaiting) {
                                    showRecovery = true;
                                } else {
                                    for (Object peerObj : recoveryPage2.actions) {
                                        RecoveryPeerSnapshot peer = (RecoveryPeerSnapshot) peerObj;
                                        if (peer.active && peer.state != PeerState3.CONNECTED) {
                                            showRecovery = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (showRecovery) {
                                List actions = recoveryActivity.recoveryState.actions;
                                ArrayList visiblePeers = new ArrayList();
                                // Visible peers are every active peer, plus inactive peers in
                                // CONSENT_REQUIRED or FINALIZING. For an inactive CONNECTED peer
                                // the note is null, so it is skipped. The note string here only
                                // acts as a flag.
                                for (Object peerObj : actions) {
                                    RecoveryPeerSnapshot peer = (RecoveryPeerSnapshot) peerObj;
                                    boolean active = peer.active;
                                    if (!active) {
                                        PeerState3 state = peer.state;
                                        if (state != PeerState3.CONSENT_REQUIRED) {
                                            String finalizingNote = !active && state == PeerState3.FINALIZING
                                                    ? "Conferma salvata. I telefoni stanno completando il collegamento. Tieni DraraNex aperta."
                                                    : null;
                                            if (finalizingNote == null) {
                                                continue;
                                            }
                                        }
                                    }
                                    visiblePeers.add(peerObj);
                                }
                                // Only active visible peers count toward recognition and toward
                                // the restored count in the notes.
                                ArrayList activePeers = new ArrayList();
                                for (Object peerObj : visiblePeers) {
                                    if (((RecoveryPeerSnapshot) peerObj).active) {
                                        activePeers.add(peerObj);
                                    }
                                }
                                boolean recognized = false;
                                if (!recoveryActivity.recoveryState.requestsWaiting && !activePeers.isEmpty()) {
                                    recognized = true;
                                    for (Object peerObj : activePeers) {
                                        if (((RecoveryPeerSnapshot) peerObj).state != PeerState3.CONNECTED) {
                                            recognized = false;
                                            break;
                                        }
                                    }
                                }
                                ViewGroup viewGroup7 = recoveryActivity.bodyLayout;
                                if (viewGroup7 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup7.addView(TableProtocol.createLabel(recoveryActivity, "Il tuo account", false), TableProtocol.createMarginParams(recoveryActivity, 8, 0, 0, 28));
                                ViewGroup viewGroup8 = recoveryActivity.bodyLayout;
                                if (viewGroup8 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                String str5 = recognized ? "riconosciuto." : "da recuperare.";
                                String str6 = recognized ? "Ti hanno" : "I collegamenti";
                                viewGroup8.addView(TableProtocol.createTitleTextWithDefaults(recoveryActivity, str6, str5, 0.0f, 8), TableProtocol.createMarginParams(recoveryActivity, 10, 0, 0, 28));
                                // The "no usable links" explanation appears only with a DORMANT
                                // kit, no visible peers, no waiting requests, no further pages and no
                                // cursor.
                                if (kitState2 == KitState.DORMANT && visiblePeers.isEmpty()) {
                                    RecoveryPage currentState = recoveryActivity.recoveryState;
                                    // The extra conditions keep this explanation hidden while
                                    // something could still add peers: waiting requests, more
                                    // pages to come, or a cursor message.
                                    if (!currentState.requestsWaiting && !currentState.hasMore && currentState.cursor == null) {
                                        ViewGroup viewGroup9 = recoveryActivity.bodyLayout;
                                        if (viewGroup9 == null) {
                                            Objects2.throwUninitialized("body");
                                            throw null;
                                        }
                                        viewGroup9.addView(TableProtocol.createBodyText(recoveryActivity, "Al momento non ci sono collegamenti utilizzabili per il recupero a distanza. I dati conservati nel file non bastano se i loro relay sono rimossi o disattivati nell’app. Aggiungere un relay nuovo non rende raggiungibili le persone conosciute su un altro relay."), TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                                    }
                                }
                                // A cursor message is shown as body text here too, in addition to
                                // the peer list.
                                String str7 = recoveryActivity.recoveryState.cursor;
                                if (str7 != null) {
                                    ViewGroup viewGroup10 = recoveryActivity.bodyLayout;
                                    if (viewGroup10 == null) {
                                        Objects2.throwUninitialized("body");
                                        throw null;
                                    }
                                    viewGroup10.addView(TableProtocol.createBodyText(recoveryActivity, str7), TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                                }
                                if (recoveryActivity.recoveryState.requestsWaiting) {
                                    ViewGroup viewGroup11 = recoveryActivity.bodyLayout;
                                    if (viewGroup11 == null) {
                                        Objects2.throwUninitialized("body");
                                        throw null;
                                    }
                                    viewGroup11.addView(TableProtocol.createBodyText(recoveryActivity, "Alcune richieste devono attendere la conclusione di quelle già avviate. Se un relay non risponde, l’attesa può continuare: i collegamenti già recuperati restano disponibili."), TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                                }
                                // 1 is LinearLayout.VERTICAL. Turning off child clipping here, on
                                // each row and on the avatar frame lets the avatar drawn with
                                // negative margins spill outside its row.
                                LinearLayout peerList = new LinearLayout(recoveryActivity);
                                peerList.setOrientation(1);
                                peerList.setClipChildren(false);
                                ViewGroup viewGroup12 = recoveryActivity.bodyLayout;
                                if (viewGroup12 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup12.addView(peerList, TableProtocol.createMarginParams(recoveryActivity, 16, 0, 0, 28));
                                ArrayList peerRows = new ArrayList();
                                for (Object peerObj : visiblePeers) {
                                    RecoveryPeerSnapshot recoveryPeerSnapshot = (RecoveryPeerSnapshot) peerObj;
                                    LinearLayout peerRow = new LinearLayout(recoveryActivity);
                                    // 0 is HORIZONTAL and gravity 16 is Gravity.CENTER_VERTICAL,
                                    // so avatar, text and check mark line up on one centred row
                                    // with 16dp padding.
                                    peerRow.setOrientation(0);
                                    peerRow.setGravity(16);
                                    peerRow.setPadding(recoveryActivity.dp(16), recoveryActivity.dp(16), recoveryActivity.dp(16), recoveryActivity.dp(16));
                                    peerRow.setClipChildren(false);
                                    TableProtocol.styleCard(peerRow, 0.0f, 0.0f, 14);
                                    FrameLayout frameLayout = new FrameLayout(recoveryActivity);
                                    frameLayout.setClipChildren(false);
                                    frameLayout.setClipToPadding(false);
                                    // Built at 40f, set to the host's initial and switched to
                                    // RenderMode.SET without animating. 2 is
                                    // IMPORTANT_FOR_ACCESSIBILITY_NO, so only the row's
                                    // description is read aloud.
                                    InitialAvatarView avatarView = new InitialAvatarView(recoveryActivity, 40.0f);
                                    String host = recoveryPeerSnapshot.host;
                                    PeerState3 peerState = recoveryPeerSnapshot.state;
                                    String nickname = recoveryPeerSnapshot.nickname;
                                    avatarView.setInitial(DraraNexRecoveryActivity.capitalizeInitial(host));
                                    avatarView.transitionTo(RenderMode.SET, false);
                                    avatarView.setImportantForAccessibility(2);
                                    frameLayout.addView(avatarView);
                                    // The negative start, top and bottom margins of 10dp pull the
                                    // avatar into the row's padding, which is why the clipping is
                                    // turned off above.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                                    layoutParams.setMarginStart(-recoveryActivity.dp(10));
                                    layoutParams.topMargin = -recoveryActivity.dp(10);
                                    layoutParams.bottomMargin = -recoveryActivity.dp(10);
                                    peerRow.addView(frameLayout, layoutParams);
                                    LinearLayout textColumn = new LinearLayout(recoveryActivity);
                                    textColumn.setOrientation(1);
                                    textColumn.addView(TableProtocol.createDisplayText(recoveryActivity, host, 21.0f));
                                    // Secondary line reads "relay · status", using the data
                                    // store's relay description for the nickname and the
                                    // activity's status text for the peer.
                                    TextView statusView = TableProtocol.createStyledText(recoveryActivity, StringConcat.of(recoveryActivity.getDataStore().describeRelay(nickname), " · ", DraraNexRecoveryActivity.statusText(recoveryPeerSnapshot)), 13.0f, 400, ((ThemeColors) recoveryActivity.theme.getValue()).onSurfaceMuted);
                                    TableProtocol.setLineHeightFactor(statusView, 1.38f);
                                    textColumn.addView(statusView, TableProtocol.createMarginParams(recoveryActivity, 4, 0, 0, 28));
                                    // The in-row confirm button needs both CONSENT_REQUIRED and a
                                    // non-null endpoint. This view builds PeerConfirmAction with
                                    // 1, whereas the checklist's confirm cards use 0.
                                    if (peerState == PeerState3.CONSENT_REQUIRED && recoveryPeerSnapshot.endpoint != null) {
                                        textColumn.addView(TableProtocol.createActionButton(recoveryActivity, "Sì, è lui o lei", ButtonStyle.PRIMARY, null, null, new PeerConfirmAction(recoveryActivity, recoveryPeerSnapshot, 1), 24), TableProtocol.createMarginParams(recoveryActivity, 8, 0, 0, 20));
                                    }
                                    // Width 0 with weight 1 lets the text column take all space
                                    // left after the avatar and the check mark.
                                    ViewGroup.MarginLayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                                    textParams.setMarginStart(recoveryActivity.dp(4));
                                    peerRow.addView(textColumn, textParams);
                                    View checkMark = FieldElement.createCheckMark(recoveryActivity);
                                    boolean connected = peerState == PeerState3.CONNECTED;
                                    // 4 is View.INVISIBLE rather than GONE, so unconnected rows
                                    // keep the check mark's space and all rows stay the same
                                    // width.
                                    checkMark.setVisibility(connected ? 0 : 4);
                                    peerRow.addView(checkMark);
                                    // 1 is IMPORTANT_FOR_ACCESSIBILITY_YES. The description
                                    // repeats host, relay and status as "host, relay: status", so
                                    // the row is announced as one item.
                                    peerRow.setImportantForAccessibility(1);
                                    String relayName = recoveryActivity.getDataStore().describeRelay(nickname);
                                    String status = DraraNexRecoveryActivity.statusText(recoveryPeerSnapshot);
                                    peerRow.setContentDescription(new StringBuilder(host).append(", ").append(relayName).append(": ").append(status).toString());
                                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                                    layoutParams2.topMargin = recoveryActivity.dp(10);
                                    peerList.addView(peerRow, layoutParams2);
                                    peerRows.add(peerRow);
                                    // The state from the previous render is looked up by linkKey.
                                    // Labels are only replaced after this loop, so every row
                                    // compares against the old map.
                                    PeerState3 previousState = (PeerState3) recoveryActivity.labels.get(DraraNexRecoveryActivity.linkKey(recoveryPeerSnapshot));
                                    // A peer that was shown before in another state and is now
                                    // CONNECTED gets the avatar task and a check mark pop-in after
                                    // 200ms. On the first render previousState is null, so already
                                    // connected peers appear without animation.
                                    if (connected && previousState != null && previousState != PeerState3.CONNECTED) {
                                        avatarView.post(new ViewTask(avatarView, 2));
                                        Motion.popIn(checkMark, 200L);
                                    } else if (!connected && ValueAnimator.areAnimatorsEnabled()) {
                                        ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(avatarView, View.ALPHA, new float[]{1.0f, 0.4f, 1.0f});
                                        objectAnimatorOfFloat.setDuration(1800L);
                                        objectAnimatorOfFloat.setRepeatCount(-1);
                                        objectAnimatorOfFloat.setInterpolator(Motion.easing);
                                        objectAnimatorOfFloat.start();
                                    }
                                }
                                // The map is sized from the visible peer count but never below 16.
                                int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(visiblePeers));
                                if (capacity < 16) {
                                    capacity = 16;
                                }
                                // LinkedHashMap keeps the peers in display order. When two peers
                                // share a linkKey, the later one's state overwrites the earlier
                                // one.
                                Map stateByPeer = new LinkedHashMap(capacity);
                                for (Object peerObj : visiblePeers) {
                                    RecoveryPeerSnapshot peer = (RecoveryPeerSnapshot) peerObj;
                                    stateByPeer.put(DraraNexRecoveryActivity.linkKey(peer), peer.state);
                                }
                                // Replaced as a whole, so peers no longer visible are dropped. If
                                // such a peer returns already CONNECTED, it finds no previous
                                // state and does not animate.
                                recoveryActivity.labels = stateByPeer;
                                ArrayList activeStates = new ArrayList(CollectionUtil.sizeOrDefault(activePeers));
                                for (Object peerObj : activePeers) {
                                    activeStates.add(((RecoveryPeerSnapshot) peerObj).state);
                                }
                                boolean isOnline = recoveryActivity.ready;
                                // Membership in this shared set decides whether any active peer
                                // counts as still in progress for the notes below.
                                Set inProgressStates = ChatView.activeStates;
                                Collection notes;
                                // With no active peers there are no notes at all, not even the
                                // restored count, so an offline device with no active peers shows
                                // no offline message.
                                if (activeStates.isEmpty()) {
                                    notes = EmptyList.INSTANCE;
                                } else {
                                    ArrayList noteList = new ArrayList();
                                    if (activeStates.contains(PeerState3.FINALIZING)) {
                                        noteList.add("Conferma ricevuta. Stiamo ristabilendo i collegamenti.");
                                    }
                                    int connectedCount = 0;
                                    for (Object state : activeStates) {
                                        if ((PeerState3) state == PeerState3.CONNECTED) {
                                            connectedCount++;
                                        }
                                    }
                                    int size = activeStates.size();
                                    // Singular and plural forms differ. For example, active states
                                    // [CONNECTED, UNREACHED, CONNECTED] give "2 collegamenti
                                    // ripristinati su 3.", and exactly one CONNECTED out of 3 goes
                                    // through concatIntMiddle to give "1 collegamento ripristinato
                                    // su 3."
                                    noteList.add(connectedCount == 1 ? HashUtil.concatIntMiddle(size, "1 collegamento ripristinato su ", ".") : connectedCount + " collegamenti ripristinati su " + size + ".");
                                    boolean anyInProgress = false;
                                    for (Object state : activeStates) {
                                        if (inProgressStates.contains((PeerState3) state)) {
                                            anyInProgress = true;
                                            break;
                                        }
                                    }
                                    if (anyInProgress) {
                                        noteList.add("Tieni DraraNex aperta mentre ripristiniamo i collegamenti. Se esci, il recupero riprende quando riapri l’app.");
                                    }
                                    // The offline note needs both conditions: being offline with
                                    // every active peer outside the in-progress set adds nothing.
                                    if (!isOnline && anyInProgress) {
                                        noteList.add("Il recupero riprende quando torna la connessione.");
                                    }
                                    notes = noteList;
                                }
                                if (!notes.isEmpty()) {
                                    ViewGroup viewGroup13 = recoveryActivity.bodyLayout;
                                    if (viewGroup13 == null) {
                                        Objects2.throwUninitialized("body");
                                        throw null;
                                    }
                                    // All notes are joined into one small paragraph separated by
                                    // spaces; the remaining joinToString arguments are passed as
                                    // they stand.
                                    viewGroup13.addView(TableProtocol.createBodyTextSmall(recoveryActivity, ListUtil.joinToString(notes, " ", null, 62), 12.5f), TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                                }
                                // Only visible peers are checked, so an inactive UNREACHED peer,
                                // which is never visible, does not trigger the retry button.
                                boolean anyUnreached = false;
                                for (Object peerObj : visiblePeers) {
                                    if (((RecoveryPeerSnapshot) peerObj).state == PeerState3.UNREACHED) {
                                        anyUnreached = true;
                                        break;
                                    }
                                }
                                if (anyUnreached) {
                                    ViewGroup viewGroup14 = recoveryActivity.bodyLayout;
                                    if (viewGroup14 == null) {
                                        Objects2.throwUninitialized("body");
                                        throw null;
                                    }
                                    // Kind 1 starts the coordinator sync with SyncJob kind 4 when
                                    // pressed.
                                    viewGroup14.addView(TableProtocol.createActionButton(recoveryActivity, "Invia di nuovo a chi non ha risposto", ButtonStyle.SOFT, "recovery-retry-unreached", "send", new RecoveryAction(recoveryActivity, 1), 32), TableProtocol.createMarginParams(recoveryActivity, 14, 0, 0, 28));
                                }
                                // This card about what is and is not restored is added on every
                                // peer view render, after the notes and the retry button.
                                ViewGroup viewGroupCreateCardLayout = TableProtocol.createCardLayout(recoveryActivity);
                                TableProtocol.styleCard(viewGroupCreateCardLayout, 0.0f, 0.0f, 14);
                                viewGroupCreateCardLayout.addView(TableProtocol.createDisplayText(recoveryActivity, "Cosa ritrovi, cosa no", 21.0f));
                                viewGroupCreateCardLayout.addView(TableProtocol.createBodyTextSmall(recoveryActivity, "Ritrovi la tua identità. I collegamenti presenti nel file possono essere recuperati se il loro relay è ancora disponibile e le persone confermano il cambio di telefono. I vecchi tavoli possono continuare sul loro relay dopo il ripristino dei collegamenti necessari.", 12.5f), TableProtocol.createMarginParams(recoveryActivity, 6, 0, 0, 28));
                                viewGroupCreateCardLayout.addView(TableProtocol.createBodyTextSmall(recoveryActivity, "Non tornano le tue cose: erano nel telefono che hai perso. I regali che avevi fatto restano a chi li ha ricevuti.", 12.5f), TableProtocol.createMarginParams(recoveryActivity, 6, 0, 0, 28));
                                ViewGroup viewGroup15 = recoveryActivity.bodyLayout;
                                if (viewGroup15 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup15.addView(viewGroupCreateCardLayout, TableProtocol.createMarginParams(recoveryActivity, 16, 0, 0, 28));
                                // The footer appears in the peer view only once recognized is
                                // true. Its kind 2 opens the tables screen and finishes this one.
                                if (recognized) {
                                    ViewGroup viewGroup16 = recoveryActivity.footerLayout;
                                    if (viewGroup16 == null) {
                                        Objects2.throwUninitialized("footer");
                                        throw null;
                                    }
                                    viewGroup16.addView(TableProtocol.createActionButton(recoveryActivity, "Vai ai tavoli", ButtonStyle.PRIMARY, "recovery-tables", null, new RecoveryAction(recoveryActivity, 2), 48), new LinearLayout.LayoutParams(-1, -2));
                                    ViewGroup footer = recoveryActivity.footerLayout;
                                    if (footer == null) {
                                        Objects2.throwUninitialized("footer");
                                        throw null;
                                    }
                                    footer.setVisibility(0);
                                }
                                // Rows slide in only on the first render with a session. Later
                                // rebuilds replace the rows without animation because loaded is
                                // already true.
                                if (!recoveryActivity.loaded) {
                                    Motion.staggerIn(peerRows, 200L, 110L, 8);
                                }
                            } else {
                                // The checklist branch covers every session page that did not
                                // select the peer view, including accounts that are not ready.
                                RecoveryFileStatus fileUiState = recoveryActivity.fileState;
                                // The file counts as verified only for a ready account whose file
                                // state exists and reports fileCurrent. A null file state counts
                                // as not verified.
                                boolean fileVerified = accountReady && fileUiState != null && fileUiState.fileCurrent;
                                List warnings = recoveryActivity.recoveryState.warnings;
                                ArrayList readyContacts = new ArrayList();
                                for (Object contactObj : warnings) {
                                    RecoveryCoverageRow contact = (RecoveryCoverageRow) contactObj;
                                    if (contact.inCurrentFile && contact.operational) {
                                        readyContacts.add(contactObj);
                                    }
                                }
                                RecoveryPage currentState = recoveryActivity.recoveryState;
                                // Contacts are ready only when there is at least one coverage row
                                // and every row is both in the current file and operational. For
                                // example, 3 rows with 2 qualifying give false, and an empty list
                                // also gives false.
                                boolean contactsReady = fileVerified && currentState.loading && !currentState.warnings.isEmpty()
                                        && readyContacts.size() == recoveryActivity.recoveryState.warnings.size();
                                // contactsReady already implies fileVerified, which implies
                                // accountReady, so complete has the same value as contactsReady.
                                boolean complete = accountReady && fileVerified && contactsReady;
                                KeyArtView keyArt = new KeyArtView(recoveryActivity);
                                ViewGroup viewGroup17 = recoveryActivity.bodyLayout;
                                if (viewGroup17 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                // The key artwork spans the full width at 92dp tall, with small
                                // margins above and below.
                                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(-1, recoveryActivity.dp(92));
                                keyParams.topMargin = recoveryActivity.dp(2);
                                keyParams.bottomMargin = recoveryActivity.dp(6);
                                viewGroup17.addView(keyArt, keyParams);
                                // On the first render loaded is false, so the heading always
                                // starts as "Se perdi il telefono" even when complete is true.
                                // This view is handed to KeyTurnAnimation below.
                                TextView heading = TableProtocol.createLabel(recoveryActivity, complete && recoveryActivity.loaded ? "Tutto al suo posto" : "Se perdi il telefono", false);
                                ViewGroup viewGroup18 = recoveryActivity.bodyLayout;
                                if (viewGroup18 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup18.addView(heading);
                                ViewGroup viewGroup19 = recoveryActivity.bodyLayout;
                                if (viewGroup19 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup19.addView(TableProtocol.createTitleTextWithDefaults(recoveryActivity, "La chiave", null, 0.0f, 12), TableProtocol.createMarginParams(recoveryActivity, 10, 0, 0, 28));
                                ViewGroup viewGroup20 = recoveryActivity.bodyLayout;
                                if (viewGroup20 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup20.addView(TableProtocol.createBodyText(recoveryActivity, "Le parole e il file riportano il tuo account. Qui vedi quali collegamenti hanno i dati per chiedere il riconoscimento a distanza. Tieni parole e file separati."), TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                                // Walks every peer in actions, not just visible ones. It builds a
                                // card for a peer that needs confirmation (CONSENT_REQUIRED with
                                // an endpoint) or for an inactive FINALIZING peer, and skips all
                                // others.
                                Iterator peerIterator = recoveryActivity.recoveryState.actions.iterator();
                                while (peerIterator.hasNext()) {
                                    RecoveryPeerSnapshot peer = (RecoveryPeerSnapshot) peerIterator.next();
                                    String note;
                                    if (!peer.active && peer.state == PeerState3.FINALIZING) {
                                        note = "Conferma salvata. I telefoni stanno completando il collegamento. Tieni DraraNex aperta.";
                                    } else {
                                        note = null;
                                    }
                                    boolean needsConfirmation = peer.state == PeerState3.CONSENT_REQUIRED && peer.endpoint != null;
                                    if (needsConfirmation || note != null) {
                                        LinearLayout card = recoveryActivity.createRowLayout();
                                        card.setOrientation(1);
                                        // Peers that need confirmation get the advice to confirm
                                        // after a call or a meeting, while finalizing peers keep
                                        // their "confirmation saved" text.
                                        if (note == null) {
                                            note = "Confermalo dopo una telefonata o un incontro.";
                                        }
                                        String title = peer.host + " ha un telefono nuovo";
                                        String relayName = recoveryActivity.getDataStore().describeRelay(peer.nickname);
                                        card.addView(recoveryActivity.createInfoBlock(title, new StringBuilder(relayName).append(" · ").append(note).toString()));
                                        if (needsConfirmation) {
                                            // PeerConfirmAction is built with 0 here and with 1 in
                                            // the peer view's rows, so the two screens invoke it
                                            // differently.
                                            card.addView(TableProtocol.createActionButton(recoveryActivity, "Sì, è lui o lei", ButtonStyle.PRIMARY, null, null, new PeerConfirmAction(recoveryActivity, peer, 0), 24), TableProtocol.createMarginParams(recoveryActivity, 8, 0, 0, 20));
                                        }
                                        ViewGroup viewGroup21 = recoveryActivity.bodyLayout;
                                        if (viewGroup21 == null) {
                                            Objects2.throwUninitialized("body");
                                            throw null;
                                        }
                                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                                        cardParams.topMargin = TableProtocol.dpToPx(recoveryActivity, 16.0f);
                                        cardParams.bottomMargin = TableProtocol.dpToPx(recoveryActivity, 0.0f);
                                        viewGroup21.addView(card, cardParams);
                                    }
                                }
                                // checklistRows feeds the staggered entry animation. checkMarks
                                // pairs each check mark with its done flag for the later pop-in.
                                ArrayList checklistRows = new ArrayList();
                                ArrayList checkMarks = new ArrayList();
                                ViewGroup wordsRow = recoveryActivity.createRowLayout();
                                // Weight 1 with zero width lets the text block fill the row before
                                // the fixed 73 by 21dp words indicator.
                                wordsRow.addView(recoveryActivity.createInfoBlock("Le 12 parole", accountReady ? "sulla carta, non qui" : "le scrivi quando prepari l’account"), new LinearLayout.LayoutParams(0, -2, 1.0f));
                                WordsIndicatorView wordsIndicator = new WordsIndicatorView(recoveryActivity);
                                ViewGroup.MarginLayoutParams wordsParams = new LinearLayout.LayoutParams(recoveryActivity.dp(73), recoveryActivity.dp(21));
                                wordsParams.setMarginStart(recoveryActivity.dp(8));
                                wordsParams.setMarginEnd(recoveryActivity.dp(14));
                                wordsRow.addView(wordsIndicator, wordsParams);
                                checklistRows.add(wordsRow);
                                LinearLayout fileRow = recoveryActivity.createRowLayout();
                                RecoveryFileStatus currentFileState = recoveryActivity.fileState;
                                String fileSummary;
                                if (currentFileState != null) {
                                    fileSummary = currentFileState.message;
                                } else {
                                    fileSummary = "Lo stato del file non è ancora disponibile.";
                                }
                                fileRow.addView(recoveryActivity.createInfoBlock("Il file", fileSummary), new LinearLayout.LayoutParams(0, -2, 1.0f));
                                // Only a ready account gets a clickable file row. Its
                                // "recovery-kit" tag never clashes with the footer button's
                                // identical tag, because that button is added only when the
                                // account is not ready.
                                if (accountReady) {
                                    fileRow.setTag("recovery-kit");
                                    fileRow.setClickable(true);
                                    fileRow.setFocusable(true);
                                    fileRow.setContentDescription("Il file: " + fileSummary + ". Gestisci il file di recupero");
                                    fileRow.setOnClickListener(new RecoveryClickListener(recoveryActivity, 0));
                                }
                                checklistRows.add(fileRow);
                                LinearLayout peopleRow = recoveryActivity.createRowLayout();
                                String peopleSummary;
                                // Three summaries in order: an unready account is told to prepare
                                // the file first, a ready account with no meetings hears that
                                // people appear after a first meeting, and otherwise the coverage
                                // rows are summarized.
                                if (!accountReady) {
                                    peopleSummary = "prima prepara e verifica il file";
                                } else if (recoveryActivity.recoveryState.items.isEmpty()) {
                                    peopleSummary = "compariranno dopo il vostro primo incontro";
                                } else {
                                    peopleSummary = CborFields.summarize(recoveryActivity.recoveryState.warnings);
                                }
                                peopleRow.addView(recoveryActivity.createInfoBlock("Le tue persone", peopleSummary), new LinearLayout.LayoutParams(0, -2, 1.0f));
                                // The avatar strip and the people row's click handling exist only
                                // when there is at least one meeting; otherwise the row has text
                                // only and is not clickable.
                                if (!recoveryActivity.recoveryState.items.isEmpty()) {
                                    LinearLayout avatars = new LinearLayout(recoveryActivity);
                                    avatars.setOrientation(0);
                                    avatars.setClipChildren(false);
                                    // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, so the
                                    // badges are silent and the row's own description speaks for
                                    // them.
                                    avatars.setImportantForAccessibility(4);
                                    List meetings = recoveryActivity.recoveryState.items;
                                    // Meetings are deduplicated by sessionId, keeping the first
                                    // occurrence, before at most 4 are taken. For example,
                                    // sessions A, A, B, C, D, E give badges for A, B, C and D.
                                    HashSet seenSessions = new HashSet();
                                    ArrayList distinctMeetings = new ArrayList();
                                    for (Object meetingObj : meetings) {
                                        if (seenSessions.add(((MeetingConnection) meetingObj).sessionId)) {
                                            distinctMeetings.add(meetingObj);
                                        }
                                    }
                                    Iterator avatarIterator = ListUtil.take(distinctMeetings, 4).iterator();
                                    int index = 0;
                                    while (avatarIterator.hasNext()) {
                                        Object meetingObj = avatarIterator.next();
                                        // Each badge shows the capitalized initial of the
                                        // meeting's commitHash at size 26, in a 26dp square.
                                        TextView badge = TableProtocol.createMonogram(recoveryActivity, DraraNexRecoveryActivity.capitalizeInitial(((MeetingConnection) meetingObj).commitHash), 26);
                                        ViewGroup.MarginLayoutParams badgeParams = new LinearLayout.LayoutParams(recoveryActivity.dp(26), recoveryActivity.dp(26));
                                        int margin = recoveryActivity.dp(8);
                                        // Badges after the first overlap the previous one.
                                        if (index != 0) {
                                            margin = -margin;
                                        }
                                        badgeParams.setMarginStart(margin);
                                        avatars.addView(badge, badgeParams);
                                        index++;
                                    }
                                    ViewGroup.MarginLayoutParams avatarsParams = new LinearLayout.LayoutParams(-2, -2);
                                    avatarsParams.setMarginEnd(recoveryActivity.dp(4));
                                    peopleRow.addView(avatars, avatarsParams);
                                    peopleRow.setClickable(true);
                                    peopleRow.setFocusable(true);
                                    peopleRow.setContentDescription("Le tue persone: " + peopleSummary + ". Vedi chi ti riconosce");
                                    peopleRow.setOnClickListener(new RecoveryClickListener(recoveryActivity, 1));
                                }
                                checklistRows.add(peopleRow);
                                // The three rows are paired with their done flags: words with
                                // accountReady, file with fileVerified, and people with
                                // contactsReady.
                                ValuePair[] rowStates = new ValuePair[3];
                                rowStates[0] = new ValuePair(wordsRow, Boolean.valueOf(accountReady));
                                rowStates[1] = new ValuePair(fileRow, Boolean.valueOf(fileVerified));
                                rowStates[2] = new ValuePair(peopleRow, Boolean.valueOf(contactsReady));
                                for (ValuePair rowState : (List<ValuePair>) Lists.listOf(rowStates)) {
                                    ViewGroup row = (LinearLayout) rowState.first;
                                    Boolean done = (Boolean) rowState.second;
                                    boolean isDone = done;
                                    View checkMark = FieldElement.createCheckMark(recoveryActivity);
                                    // Pending items get an INVISIBLE check mark, so all three rows
                                    // keep the same trailing space.
                                    checkMark.setVisibility(isDone ? 0 : 4);
                                    row.addView(checkMark);
                                    checkMarks.add(new ValuePair(checkMark, done));
                                    ViewGroup viewGroup22 = recoveryActivity.bodyLayout;
                                    if (viewGroup22 == null) {
                                        Objects2.throwUninitialized("body");
                                        throw null;
                                    }
                                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                                    rowParams.topMargin = TableProtocol.dpToPx(recoveryActivity, 12.0f);
                                    rowParams.bottomMargin = TableProtocol.dpToPx(recoveryActivity, 0.0f);
                                    // Rows are added in the order words, file, people, below any
                                    // confirmation cards added earlier.
                                    viewGroup22.addView(row, rowParams);
                                }
                                LinearLayout links = new LinearLayout(recoveryActivity);
                                links.setOrientation(1);
                                // Two link buttons use RecoveryActivityAction kinds 1 and 2 for
                                // the "how recovery works" and "lost everything" entries.
                                links.addView(recoveryActivity.createActionButton("Come si ritrova l’account", "recovery-how", new RecoveryActivityAction(recoveryActivity, 1)));
                                links.addView(recoveryActivity.createActionButton("Ho perso tutto", "recovery-lost", new RecoveryActivityAction(recoveryActivity, 2)));
                                ViewGroup viewGroup23 = recoveryActivity.bodyLayout;
                                if (viewGroup23 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup23.addView(links, TableProtocol.createMarginParams(recoveryActivity, 10, 0, 0, 28));
                                ViewGroup viewGroup24 = recoveryActivity.bodyLayout;
                                if (viewGroup24 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                TextView footnote = TableProtocol.createStyledText(recoveryActivity, "Le 12 parole non vengono inviate al servizio di recupero. Il file non contiene foto, documenti, pensieri, conversazioni o regali: conserva separatamente i contenuti che vuoi ritrovare.", 11.5f, 400, ((ThemeColors) recoveryActivity.theme.getValue()).onSurfaceFaint);
                                TableProtocol.setLineHeightFactor(footnote, 1.4f);
                                viewGroup24.addView(footnote, TableProtocol.createMarginParams(recoveryActivity, 12, 0, 0, 28));
                                // The footer button for an account that is not ready reads
                                // "Prepara il tuo account" when the kit is ABSENT and "Completa il
                                // mio account" otherwise. Either way, its kind 0 opens the account
                                // screen.
                                if (!accountReady) {
                                    ViewGroup viewGroup25 = recoveryActivity.footerLayout;
                                    if (viewGroup25 == null) {
                                        Objects2.throwUninitialized("footer");
                                        throw null;
                                    }
                                    viewGroup25.addView(TableProtocol.createActionButton(recoveryActivity, accountSnapshot.status == KitState.ABSENT ? "Prepara il tuo account" : "Completa il mio account", ButtonStyle.PRIMARY, "recovery-kit", null, new RecoveryAction(recoveryActivity, 0), 48), new LinearLayout.LayoutParams(-1, -2));
                                    ViewGroup footer = recoveryActivity.footerLayout;
                                    if (footer == null) {
                                        Objects2.throwUninitialized("footer");
                                        throw null;
                                    }
                                    footer.setVisibility(0);
                                }
                                View keyView = keyArt.keyView;
                                // Entry animations run only on the first render with a session;
                                // later renders jump straight to the final state in the else
                                // branch.
                                if (!recoveryActivity.loaded) {
                                    // Rows slide in starting at 500ms, 160ms apart.
                                    Motion.staggerIn(checklistRows, 500L, 160L, 8);
                                    int index = 0;
                                    // Check marks pop in only for done rows, but the index counts
                                    // every row. With words and people done and the file not, the
                                    // delays are 900ms and 900 + 2 × 380 = 1660ms.
                                    for (Object markObj : checkMarks) {
                                        ValuePair mark = (ValuePair) markObj;
                                        View markView = (View) mark.first;
                                        if ((Boolean) mark.second) {
                                            Motion.popIn(markView, index * 380L + 900L);
                                        }
                                        index++;
                                    }
                                    // The words indicator is revealed after 350ms for a ready
                                    // account. Otherwise it gets -1, the same value later renders
                                    // use.
                                    wordsIndicator.reveal(accountReady ? 350L : -1L);
                                    KeyTurnAnimation keyTurn = new KeyTurnAnimation(complete, recoveryActivity, heading);
                                    // With system animations off, the key is set straight to its
                                    // final tilt, 2 degrees when complete and -6 otherwise, and
                                    // the key turn plays at once if complete.
                                    if (!ValueAnimator.areAnimatorsEnabled()) {
                                        keyView.setRotation(complete ? 2.0f : -6.0f);
                                        if (complete) {
                                            keyTurn.play();
                                        }
                                    } else {
                                        // With animations on, the backdrop grows from 60% scale
                                        // and zero alpha over 600ms. The key is requested to fade
                                        // in after 300ms and to slide from 18dp left of its place
                                        // after 520ms over 880ms.
                                        View backdrop = keyArt.backdrop;
                                        backdrop.setAlpha(0.0f);
                                        backdrop.setScaleX(0.6f);
                                        backdrop.setScaleY(0.6f);
                                        backdrop.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(600L).setInterpolator(Motion.standard).start();
                                        keyView.setAlpha(0.0f);
                                        keyView.setTranslationX(-18.0f * keyArt.density);
                                        keyView.animate().alpha(1.0f).setStartDelay(300L).setDuration(220L).start();
                                        keyView.animate().translationX(0.0f).setStartDelay(520L).setDuration(880L).setInterpolator(Motion.easing).start();
                                        // The key turn is posted on the artwork 2250ms later, only
                                        // for a complete checklist, after the slide-in has been
                                        // requested.
                                        if (complete) {
                                            keyArt.postDelayed(new KeyArtTask(keyArt, keyTurn, 0), 2250L);
                                        }
                                    }
                                } else {
                                    // On re-renders no animation runs: the indicator gets -1 and
                                    // the key takes its final tilt directly.
                                    wordsIndicator.reveal(-1L);
                                    keyView.setRotation(complete ? 2.0f : -6.0f);
                                }
                            }
                            // Runs after either the peer view or the checklist, so a restored
                            // account with no kit pending always gets the note about meeting
                            // people again and the "Continua con nuovi incontri" button,
                            // RecoveryActivityAction kind 6.
                            if (kitState2 == KitState.DORMANT && !needsKit) {
                                ViewGroup viewGroup26 = recoveryActivity.bodyLayout;
                                if (viewGroup26 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup26.addView(TableProtocol.createBodyTextSmall(recoveryActivity, "Se i vecchi relay non ci sono più, puoi mantenere il tuo account e rincontrare le persone con un QR o un invito. L’app non può cercarle su un relay nuovo.", 12.5f), TableProtocol.createMarginParams(recoveryActivity, 16, 0, 0, 28));
                                ViewGroup viewGroup27 = recoveryActivity.bodyLayout;
                                if (viewGroup27 == null) {
                                    Objects2.throwUninitialized("body");
                                    throw null;
                                }
                                viewGroup27.addView(recoveryActivity.createActionButton("Continua con nuovi incontri", "recovery-continue-account", new RecoveryActivityAction(recoveryActivity, 6)), TableProtocol.createMarginParams(recoveryActivity, 8, 0, 0, 28));
                            }
                            // Set only after a rebuild with a session, so every later rebuild
                            // skips the entry animations and the first-render heading.
                            recoveryActivity.loaded = true;
                        }
                    }
                    // From here on the steps run for every accepted page, including pages whose
                    // change key matched and skipped the rebuild.
                    recoveryActivity.refreshDetails();
                    Releasable progressBanner = recoveryActivity.indicatorView;
                    if (progressBanner == null) {
                        Objects2.throwUninitialized("progress");
                        throw null;
                    }
                    // The banner shows the update message only while more pages are coming and no
                    // cursor message is present. In every other case null is passed.
                    progressBanner.dismiss(hasMore && recoveryPage.cursor == null ? "Aggiorniamo il recupero del tuo account…" : null);
                    LinearLayout rootLayout = recoveryActivity.rootLayout;
                    if (rootLayout == null) {
                        Objects2.throwUninitialized("root");
                        throw null;
                    }
                    // The whole root is disabled while hasMore is true, so no button can be
                    // pressed until a final page arrives with hasMore false.
                    DraraNexRecoveryActivity.setEnabledRecursive(rootLayout, !hasMore);
                }
                return unit;
            }
            default: {
                View view = (View) obj;
                int mode = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.getClass();
                // Same sync call as case 1 but with SyncJob kind 5. The "Riprova" button on the
                // loading view, built with kind 4, lands here.
                RecoveryCoordinator dataStore = draraNexRecoveryActivity.getDataStore();
                dataStore.getClass();
                RecoveryCoordinator.startSync(dataStore, null, new SyncJob(dataStore, 5), 3);
                return unit;
            }
        }
    }
}
