/*
 * Dispatches one shared callback type on a caseId fixed at construction, acting on the meeting
 * activity given to the constructor. Most cases take a View from a click and either start a
 * labelled loading action, open another screen, call the controller, or change screen flags, then
 * clear pendingId and redraw. Case 16 takes a RelayOption. Case 24 takes the share text produced
 * by an invite that case 19 starts. Case 19 takes each new MeetingPage: it stores the page, drops
 * QR and pending state that no longer matches the account or meeting, applies relay choices, fires
 * at most one pending link, create or share action, and redraws only when a signature of the
 * visible state changes. Clearing pendingId elsewhere makes the next case 19 run redraw even when
 * nothing else changed.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * Holds no state of its own besides the case code and the activity, so every effect lands in the
 * activity's fields or its controller.
 */
public final class MeetingActionHandler implements Transform {
    /**
     * Selects the branch in accept; values 0 to 27 have their own case, and any other value,
     * negative ones included, reaches the default branch, which finishes the activity.
     */
    public final int caseId;
    public final DraraNexMeetingActivity activity;

    public MeetingActionHandler(DraraNexMeetingActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final Object accept(Object obj) {
        int caseId = this.caseId;
        Unit unit = Unit.INSTANCE;
        DraraNexMeetingActivity activity = this.activity;
        switch (caseId) {
            case 0:
                View view = (View) obj;
                int i = DraraNexMeetingActivity.ZERO;
                view.getClass();
                PersonaConnection controller = activity.getController();
                controller.getClass();
                // Case 26 makes the same call with task code 5 instead of 1. The connect runs
                // through the controller, so the activity's fields are not touched here.
                PersonaConnection.connectWithDefaults(controller, null, new FlowTask(controller, 1), 7);
                return unit;
            case 1:
                View view2 = (View) obj;
                int i2 = DraraNexMeetingActivity.ZERO;
                view2.getClass();
                // The label passed to runWithLoading is not unique per case: "meeting-retry" is
                // shared by cases 4, 11 and 25 with callback codes 14, 2 and 15, and
                // "meeting-scan" by cases 2 and 21 with codes 10 and 17.
                activity.runWithLoading("meeting-new-after-expiry", new MeetingActivityCallbacks(activity, 11));
                return unit;
            case 2:
                View view3 = (View) obj;
                int i3 = DraraNexMeetingActivity.ZERO;
                view3.getClass();
                activity.runWithLoading("meeting-scan", new MeetingActivityCallbacks(activity, 10));
                return unit;
            case 3:
                View view4 = (View) obj;
                int i4 = DraraNexMeetingActivity.ZERO;
                view4.getClass();
                // The controller is restarted before the activity finishes; cases 9 and 27 do
                // exactly the same.
                activity.getController().restart();
                activity.finish();
                return unit;
            case 4:
                View view5 = (View) obj;
                int i5 = DraraNexMeetingActivity.ZERO;
                view5.getClass();
                activity.runWithLoading("meeting-retry", new MeetingActivityCallbacks(activity, 14));
                return unit;
            case 5:
                View view6 = (View) obj;
                int i6 = DraraNexMeetingActivity.ZERO;
                view6.getClass();
                // A null frame is reported through throwUninitialized with the name "frame"
                // instead of showing the toast.
                FrameLayout frameLayout = activity.frame;
                if (frameLayout != null) {
                    TableProtocol.showTopToast(frameLayout, "Te lo richiediamo nell’ingresso");
                    return unit;
                }
                Objects2.throwUninitialized("frame");
                throw null;
            case 6:
                View view7 = (View) obj;
                int i7 = DraraNexMeetingActivity.ZERO;
                view7.getClass();
                // Setting pendingId to null makes the next signature comparison in case 19
                // unequal, so a later state update redraws again even if nothing else changed.
                activity.showPeople = false;
                activity.pendingId = null;
                activity.renderScreen();
                return unit;
            case 7:
                View view8 = (View) obj;
                int i8 = DraraNexMeetingActivity.ZERO;
                view8.getClass();
                // Clears any explicit relay choice, then lets the current right panel, if any, set
                // the default selection again before the welcome screen is forced.
                MultiModeCodec multiModeCodec = activity.relaySelection;
                multiModeCodec.forEncryption = false;
                multiModeCodec.primary = null;
                multiModeCodec.secondary = null;
                RelayCatalog relayCatalog = activity.meetingState.rightPanel;
                if (relayCatalog != null) {
                    multiModeCodec.handleEvent(relayCatalog);
                }
                activity.forceWelcome = true;
                activity.showPeople = false;
                activity.pendingId = null;
                activity.renderScreen();
                return unit;
            case 8:
                View view9 = (View) obj;
                int i9 = DraraNexMeetingActivity.ZERO;
                view9.getClass();
                // Only the block key is cleared here; case 12 does the same for the replace key.
                activity.blockKey = null;
                activity.pendingId = null;
                activity.renderScreen();
                return unit;
            case 9:
                View view10 = (View) obj;
                int i10 = DraraNexMeetingActivity.ZERO;
                view10.getClass();
                activity.getController().restart();
                activity.finish();
                return unit;
            case 10:
                View view11 = (View) obj;
                int i11 = DraraNexMeetingActivity.ZERO;
                view11.getClass();
                if (!activity.meetingState.connecting) {
                    // Ignored while a connect is running. The relays screen opens with IMPORT set to false.
                    activity.startActivity(new Intent(activity, (Class<?>) DraraNexRelaysActivity.class).putExtra("org.draranex.app.relays.IMPORT", false));
                }
                return unit;
            case 11:
                View view12 = (View) obj;
                int i12 = DraraNexMeetingActivity.ZERO;
                view12.getClass();
                activity.runWithLoading("meeting-retry", new MeetingActivityCallbacks(activity, 2));
                return unit;
            case 12:
                View view13 = (View) obj;
                int i13 = DraraNexMeetingActivity.ZERO;
                view13.getClass();
                activity.replaceKey = null;
                activity.pendingId = null;
                activity.renderScreen();
                return unit;
            case 13:
                View view14 = (View) obj;
                int i14 = DraraNexMeetingActivity.ZERO;
                view14.getClass();
                // Cases 13 and 14 both open the account screen without extras.
                activity.startActivity(new Intent(activity, (Class<?>) DraraNexAccountActivity.class));
                return unit;
            case 14:
                View view15 = (View) obj;
                int i15 = DraraNexMeetingActivity.ZERO;
                view15.getClass();
                activity.startActivity(new Intent(activity, (Class<?>) DraraNexAccountActivity.class));
                return unit;
            case 15:
                View view16 = (View) obj;
                int i16 = DraraNexMeetingActivity.ZERO;
                view16.getClass();
                activity.showPeople = true;
                activity.pendingId = null;
                activity.renderScreen();
                return unit;
            case 16:
                RelayOption relayOption = (RelayOption) obj;
                int i17 = DraraNexMeetingActivity.ZERO;
                relayOption.getClass();
                MeetingPage meetingPage = activity.meetingState;
                if (!meetingPage.connecting) {
                    RelayCatalog relayCatalog2 = meetingPage.rightPanel;
                    if (relayCatalog2 != null) {
                        // The chosen option is applied only if the right panel has an equivalent
                        // entry. While connecting, with no right panel, or with no match, it is
                        // dropped without a redraw. The stored secondary is the equivalent of that
                        // equivalent.
                        RelayOption relayOptionFindEquivalent = relayCatalog2.findEquivalent(relayOption);
                        if (relayOptionFindEquivalent != null) {
                            MultiModeCodec multiModeCodec2 = activity.relaySelection;
                            multiModeCodec2.getClass();
                            // The selection is marked explicit, with the right panel's relay as
                            // primary.
                            multiModeCodec2.forEncryption = true;
                            multiModeCodec2.primary = relayCatalog2.relay;
                            multiModeCodec2.secondary = relayCatalog2.findEquivalent(relayOptionFindEquivalent);
                            activity.pendingId = null;
                            activity.renderScreen();
                            return unit;
                        }
                        return unit;
                    }
                    return unit;
                }
                return unit;
            case 17:
                View view17 = (View) obj;
                int i18 = DraraNexMeetingActivity.ZERO;
                view17.getClass();
                activity.runWithLoading("meeting-show-qr", new MeetingActivityCallbacks(activity, 20));
                return unit;
            case 18:
                View view18 = (View) obj;
                int i19 = DraraNexMeetingActivity.ZERO;
                view18.getClass();
                activity.runWithLoading("meeting-create", new MeetingActivityCallbacks(activity, 21));
                return unit;
            case 19:
                // Order matters in this case: the resets below run before the signature is built,
                // so the signature and the redraw reflect the cleared state.
                MeetingPage meetingPage2 = (MeetingPage) obj;
                int i20 = DraraNexMeetingActivity.ZERO;
                meetingPage2.getClass();
                RelayCatalog relayCatalog3 = meetingPage2.leftPanel;
                RelayCatalog relayCatalog4 = meetingPage2.rightPanel;
                boolean z = meetingPage2.isMuted;
                String str = meetingPage2.subtitle;
                boolean z2 = meetingPage2.connecting;
                MeetingSnapshot meetingSnapshot = meetingPage2.relay;
                AccountSnapshot accountSnapshot = meetingPage2.account;
                // The account is identified by its detail and expiry pair. If an earlier pair with
                // a non-null first value differs from the new one, per-account screen state is
                // reset. Example: saved ("a", 10) and new ("a", 20) differ, so QR, link, pending
                // create and share, welcome and archived flags are all cleared. The first account
                // seen, with savedPair still null, never triggers a reset.
                if (accountSnapshot != null) {
                    ValuePair valuePair = new ValuePair(accountSnapshot.detail, accountSnapshot.expiresAt);
                    ValuePair valuePair2 = activity.savedPair;
                    if ((valuePair2 != null ? (String) valuePair2.first : null) != null && !Objects2.areEqual(valuePair2, valuePair)) {
                        activity.clearQrState();
                        activity.linkUrl = null;
                        activity.explicitService = false;
                        activity.createPending = false;
                        activity.sharePending = false;
                        activity.forceWelcome = false;
                        activity.showArchived = false;
                    }
                    // Saved even when equal, so the next comparison is always against the latest
                    // account; an update with no account keeps the previous pair.
                    activity.savedPair = valuePair;
                }
                // Stored before any redraw below, so renderScreen always runs after the new page
                // has been stored.
                activity.meetingState = meetingPage2;
                String str2 = activity.sessionKey;
                // QR state bound to a session key is dropped when the current meeting id differs
                // from that key, including when there is no meeting.
                if (str2 != null && !Objects2.areEqual(meetingSnapshot != null ? meetingSnapshot.meetingId : null, str2)) {
                    activity.clearQrState();
                }
                // A muted page clears QR state and cancels any pending create or share, so neither
                // can fire later in this same run.
                if (z) {
                    activity.clearQrState();
                    activity.createPending = false;
                    activity.sharePending = false;
                }
                // The right panel's catalog updates the relay selection only when no connect is
                // running.
                if (!z2 && relayCatalog4 != null) {
                    activity.relaySelection.handleEvent(relayCatalog4);
                    // An explicit service request is consumed once: the flag is reset and both
                    // intent extras are removed so it is not applied again. The stored secondary
                    // is the matching entry only if it exists and is available, otherwise null.
                    if (activity.explicitService) {
                        activity.explicitService = false;
                        MultiModeCodec multiModeCodec3 = activity.relaySelection;
                        String str3 = activity.relayServiceId;
                        multiModeCodec3.getClass();
                        multiModeCodec3.forEncryption = true;
                        multiModeCodec3.primary = relayCatalog4.relay;
                        RelayOption relayOptionFindEntry = relayCatalog4.findEntry(str3);
                        multiModeCodec3.secondary = (relayOptionFindEntry == null || !relayOptionFindEntry.available) ? null : relayOptionFindEntry;
                        activity.getIntent().removeExtra("org.draranex.app.RELAY_EXPLICIT_SERVICE");
                        activity.getIntent().removeExtra("org.draranex.app.RELAY_SERVICE_ID");
                    }
                }
                String str4 = activity.sessionKey;
                PeerState peerState = PeerState.WAITING_PEER;
                KitState kitState = KitState.READY;
                if (str4 != null) {
                    // A shown QR survives only if the meeting id equals sessionKey, the meeting is
                    // WAITING_PEER, the account is READY without needsKit, and the account pair
                    // still equals sessionPair; failing any test clears it.
                    if (!Objects2.areEqual(meetingSnapshot != null ? meetingSnapshot.meetingId : null, str4) || (meetingSnapshot != null ? meetingSnapshot.state : null) != peerState || (accountSnapshot != null ? accountSnapshot.status : null) != kitState || accountSnapshot == null || accountSnapshot.needsKit) {
                        activity.clearQrState();
                    } else if (!new ValuePair(accountSnapshot.detail, accountSnapshot.expiresAt).equals(activity.sessionPair)) {
                        activity.clearQrState();
                    }
                }
                String str5 = activity.linkUrl;
                // True only for a READY account that does not need a kit.
                boolean z3 = (accountSnapshot != null ? accountSnapshot.status : null) == kitState && accountSnapshot != null && !accountSnapshot.needsKit;
                // At most one pending action fires per update, in this priority: a stored link,
                // then a pending create, then a pending share. The link is nulled before
                // handleLink so a repeated update cannot submit it twice.
                if (!z2 && relayCatalog3 != null && z3 && str5 != null) {
                    activity.linkUrl = null;
                    activity.showPeople = false;
                    activity.forceWelcome = false;
                    activity.loadingTitle = "Controllo dell’invito…";
                    activity.getController().handleLink(str5);
                } else if (!z2 && activity.createPending) {
                    // A subtitle cancels the pending create. Otherwise it waits for a meeting
                    // whose id differs from inviteId; with no meeting, or the same id, it stays
                    // pending for a later update. The QR is prepared only if that new meeting is
                    // WAITING_PEER and recording.
                    if (str != null) {
                        activity.createPending = false;
                    } else if (meetingSnapshot != null && !meetingSnapshot.meetingId.equals(activity.inviteId)) {
                        activity.createPending = false;
                        if (meetingSnapshot.state == peerState && meetingSnapshot.recording) {
                            activity.prepareQrCode();
                        }
                    }
                } else if (!z2 && activity.sharePending) {
                    if (str != null) {
                        activity.sharePending = false;
                    } else if (meetingSnapshot != null && !meetingSnapshot.meetingId.equals(activity.inviteId)) {
                        activity.sharePending = false;
                        if (meetingSnapshot.state == peerState && meetingSnapshot.recording) {
                            PersonaConnection controller2 = activity.getController();
                            // The share text from startQrInvite arrives in case 24 of a new
                            // handler on the same activity.
                            MeetingActionHandler meetingActionHandler = new MeetingActionHandler(activity, 24);
                            controller2.startQrInvite(false, meetingActionHandler);
                        }
                    }
                }
                // Signature of everything the screen shows; the screen is redrawn only when it changes.
                Object[] objArr = new Object[39];
                objArr[0] = accountSnapshot != null ? accountSnapshot.status : null;
                objArr[1] = accountSnapshot != null ? Boolean.valueOf(accountSnapshot.needsKit) : null;
                objArr[2] = meetingSnapshot != null ? meetingSnapshot.meetingId : null;
                objArr[3] = meetingSnapshot != null ? meetingSnapshot.state : null;
                objArr[4] = meetingSnapshot != null ? meetingSnapshot.title : null;
                objArr[5] = meetingSnapshot != null ? meetingSnapshot.topic : null;
                objArr[6] = meetingSnapshot != null ? meetingSnapshot.location : null;
                objArr[7] = meetingSnapshot != null ? Boolean.valueOf(meetingSnapshot.archived) : null;
                objArr[8] = Boolean.valueOf(z);
                objArr[9] = meetingSnapshot != null ? Boolean.valueOf(meetingSnapshot.recording) : null;
                objArr[10] = meetingSnapshot != null ? Boolean.valueOf(meetingSnapshot.locked) : null;
                objArr[11] = meetingPage2.title;
                objArr[12] = str;
                // Lists are reduced to chosen fields, so a change in any other field of a table,
                // entry, resume item or cleanup item does not cause a redraw.
                ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(meetingPage2.tables));
                Iterator it = meetingPage2.tables.iterator();
                while (it.hasNext()) {
                    MeetingConnection meetingConnection = (MeetingConnection) it.next();
                    arrayList.add(new ValuePair(meetingConnection.sessionId, meetingConnection.commitHash));
                }
                objArr[13] = arrayList;
                // A missing left panel or missing entries puts null at index 14, which differs
                // from an empty entry list.
                if (relayCatalog3 == null || relayCatalog3.entries == null) {
                    arrayList = null;
                } else {
                    Iterable iterable = (List) relayCatalog3.entries;
                    arrayList = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
                    Iterator it2 = iterable.iterator();
                    while (it2.hasNext()) {
                        RelayOption relayEntry = (RelayOption) it2.next();
                        arrayList.add(Lists.listOf(new Object[]{relayEntry.id, relayEntry.label, relayEntry.description, Boolean.valueOf(relayEntry.available), Boolean.valueOf(relayEntry.preferred)}));
                    }
                }
                objArr[14] = arrayList;
                // Right panel entries go in as they are, so they count through their own string
                // form when joined.
                objArr[15] = relayCatalog4 != null ? relayCatalog4.entries : null;
                objArr[16] = meetingPage2.header;
                objArr[17] = meetingPage2.footer;
                objArr[18] = meetingPage2.isFinal;
                objArr[19] = meetingPage2.note;
                objArr[20] = meetingPage2.isLoading;
                objArr[21] = meetingPage2.isRefreshing;
                objArr[22] = meetingPage2.timestamp;
                objArr[23] = (RelayOption) activity.relaySelection.secondary;
                objArr[24] = activity.forceWelcome;
                ArrayList arrayList2 = new ArrayList(CollectionUtil.sizeOrDefault(meetingPage2.items));
                for (MeetingResumeSelection meetingResumeSelection : meetingPage2.items) {
                    arrayList2.add(new ValuePair(meetingResumeSelection.meetingId, meetingResumeSelection.selectionId));
                }
                objArr[25] = arrayList2;
                ArrayList arrayList3 = new ArrayList(CollectionUtil.sizeOrDefault(meetingPage2.attachments));
                for (MeetingCleanupSelection meetingCleanupSelection : meetingPage2.attachments) {
                    arrayList3.add(Lists.listOf(new Object[]{meetingCleanupSelection.tenantId, meetingCleanupSelection.policy, meetingCleanupSelection.enabled, meetingCleanupSelection.keyInfo}));
                }
                objArr[26] = arrayList3;
                objArr[27] = meetingPage2.token;
                objArr[28] = activity.showPeople;
                objArr[29] = activity.showArchived;
                objArr[30] = activity.sessionKey;
                objArr[31] = activity.qrCaption;
                objArr[32] = Boolean.valueOf(activity.linkUrl != null);
                objArr[33] = activity.replaceKey;
                objArr[34] = activity.blockKey;
                objArr[35] = activity.proximity;
                objArr[36] = activity.linkSent;
                String pageFlowText;
                // The page flow is reduced to its session reference followed by the list of
                // candidate ids, for example "s1" with candidates a and b gives "s1[a, b]".
                if (meetingPage2.pageFlow != null) {
                    ArrayList candidateIds = new ArrayList(CollectionUtil.sizeOrDefault(meetingPage2.pageFlow.candidates));
                    Iterator it3 = meetingPage2.pageFlow.candidates.iterator();
                    while (it3.hasNext()) {
                        FlowCandidate candidate = (FlowCandidate) it3.next();
                        candidateIds.add(candidate.id);
                    }
                    pageFlowText = new StringBuilder(meetingPage2.pageFlow.sessionRef).append(candidateIds).toString();
                } else {
                    pageFlowText = null;
                }
                objArr[37] = pageFlowText;
                objArr[38] = meetingPage2.pages;
                // The 39 values are joined with "|" into one string that is kept in pendingId.
                String strO1 = ListUtil.joinToString(Lists.listOf(objArr), "|", null, 62);
                // A redraw happens only when the signature differs from pendingId; the other cases
                // null pendingId, so the first update after them always redraws.
                if (!strO1.equals(activity.pendingId)) {
                    activity.pendingId = strO1;
                    activity.renderScreen();
                }
                Application application = activity.getApplication();
                application.getClass();
                // The status from the application's stats store is applied on every update,
                // whether or not the screen was redrawn. It assumes the application object is a
                // DraraNexApplication.
                activity.applyStatus(((DraraNexApplication) application).getStatsStore().buildUiState(accountSnapshot));
                // A null top bar is reported through throwUninitialized with the name "progress".
                OperationProgressView operationProgressView = activity.topBar;
                if (operationProgressView == null) {
                    Objects2.throwUninitialized("progress");
                    throw null;
                }
                PeerState peerState2 = meetingSnapshot != null ? meetingSnapshot.state : null;
                boolean z4 = str != null;
                boolean z5 = activity.showPeople;
                String str6 = activity.loadingTitle;
                // loadingTitle must be non-null here; a null value throws NullPointerException
                // before the message is chosen.
                str6.getClass();
                // A subtitle hides the message. While connecting, and not showing people, a fixed
                // instruction is shown. With no connect running nothing is shown. Only while a
                // connect runs does loadingTitle stay.
                if (z4) {
                    str6 = null;
                } else if (!z5 && peerState2 == PeerState.CONNECTING) {
                    str6 = "Completiamo l’incontro. Tenete aperta questa schermata su entrambi i telefoni…";
                } else if (!z2) {
                    str6 = null;
                }
                operationProgressView.setMessage(str6);
                LinearLayout linearLayout = activity.rootLayout;
                if (linearLayout != null) {
                    // A running connect disables every control under the root layout.
                    DraraNexMeetingActivity.setEnabledRecursive(linearLayout, !z2);
                    return unit;
                }
                Objects2.throwUninitialized("root");
                throw null;
            case 20:
                View view19 = (View) obj;
                int i21 = DraraNexMeetingActivity.ZERO;
                view19.getClass();
                activity.runWithLoading("meeting-share", new MeetingActivityCallbacks(activity, 16));
                return unit;
            case 21:
                View view20 = (View) obj;
                int i22 = DraraNexMeetingActivity.ZERO;
                view20.getClass();
                activity.runWithLoading("meeting-scan", new MeetingActivityCallbacks(activity, 17));
                return unit;
            case 22:
                View view21 = (View) obj;
                int i23 = DraraNexMeetingActivity.ZERO;
                view21.getClass();
                activity.finish();
                return unit;
            case 23:
                View view22 = (View) obj;
                int i24 = DraraNexMeetingActivity.ZERO;
                view22.getClass();
                activity.showPeople = true;
                activity.pendingId = null;
                activity.renderScreen();
                return unit;
            case 24:
                // Sends the invite text through a plain-text share chooser. linkSent is set and
                // pendingId nulled without a redraw, so the next state update redraws with
                // linkSent in the signature.
                String str7 = (String) obj;
                int i25 = DraraNexMeetingActivity.ZERO;
                str7.getClass();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", str7);
                activity.startActivity(Intent.createChooser(intent, "Invita una persona che conosci"));
                activity.linkSent = true;
                activity.pendingId = null;
                return unit;
            case 25:
                View view23 = (View) obj;
                int i26 = DraraNexMeetingActivity.ZERO;
                view23.getClass();
                activity.runWithLoading("meeting-retry", new MeetingActivityCallbacks(activity, 15));
                return unit;
            case 26:
                View view24 = (View) obj;
                int i27 = DraraNexMeetingActivity.ZERO;
                view24.getClass();
                PersonaConnection controller3 = activity.getController();
                controller3.getClass();
                PersonaConnection.connectWithDefaults(controller3, null, new FlowTask(controller3, 5), 7);
                return unit;
            case 27:
                View view25 = (View) obj;
                int i28 = DraraNexMeetingActivity.ZERO;
                view25.getClass();
                activity.getController().restart();
                activity.finish();
                return unit;
            default:
                // Any case code not listed above only finishes the activity, without restarting
                // the controller.
                View view26 = (View) obj;
                int i29 = DraraNexMeetingActivity.ZERO;
                view26.getClass();
                activity.finish();
                return unit;
        }
    }
}
