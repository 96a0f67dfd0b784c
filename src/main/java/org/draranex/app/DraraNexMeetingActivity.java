package org.draranex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

import unnamed.AccessibilityHelper;
import unnamed.AccountSnapshot;
import unnamed.ActionClickListener2;
import unnamed.ActivityInsetsListener;
import unnamed.AppLockGate;
import unnamed.BackHeaderView;
import unnamed.BarTab;
import unnamed.CerchiaLedger;
import unnamed.CodeComparisonView;
import unnamed.InitialAvatarView;
import unnamed.Notifier;
import unnamed.PeerState;
import unnamed.UiActionTask;
import unnamed.WoodView;
import unnamed.Decoder;
import unnamed.ButtonStyle;
import unnamed.KitState;
import unnamed.MeetingActionHandler;
import unnamed.MeetingActivityCallbacks;
import unnamed.MeetingCleanupSelection;
import unnamed.MeetingViewClickHandler;
import unnamed.MeetingConnection;
import unnamed.MeetingPage;
import unnamed.MeetingSnapshot;
import unnamed.MultiModeCodec;
import unnamed.NavBarView;
import unnamed.OperationProgressView;
import unnamed.PersonaConnection;
import unnamed.QrLayout;
import unnamed.RecoveryFileStatus;
import unnamed.RecoveryPhase;
import unnamed.RelayCatalog;
import unnamed.RelayOption;
import unnamed.RefreshScheduler;
import unnamed.SafeLazy;
import unnamed.SwitchTask2;
import unnamed.Task;
import unnamed.TableProtocol;
import unnamed.ThemeColors;
import unnamed.ThemeHelper;
import unnamed.Transform;
import unnamed.ActionClickListener;
import unnamed.ValuePair;

/**
 * Meeting someone in person ("Conosci qualcuno") and the people you know. The screen follows the
 * MeetingPage that the app's PersonaConnection publishes: each new page goes through
 * MeetingActionHandler case 19, which stores it, handles a pending link or invite and redraws when
 * the page's signature (pendingId) changes. The QR is drawn from the invitation the connection
 * prepares; the other phone's QR comes back from DraraNexQrActivity (request 48).
 */
public final class DraraNexMeetingActivity extends Activity {
    public static final int ZERO = 0;
    public static final int QR_REQUEST = 48;

    public final MultiModeCodec relaySelection = new MultiModeCodec();
    public final SafeLazy refresher = new SafeLazy(new MeetingActivityCallbacks(this, 0));
    public final MeetingActionHandler stateListener = new MeetingActionHandler(this, 19);
    public MeetingPage meetingState = new MeetingPage();
    public volatile boolean resumed;
    public boolean showPeople;
    public boolean showArchived;
    public boolean forceWelcome;
    public String proximity = "near";
    public String linkUrl;
    public boolean linkSent;
    public boolean createPending;
    public boolean sharePending;
    public boolean explicitService;
    public String relayServiceId;
    public String inviteId;
    public String sessionKey;
    public ValuePair savedPair;
    public ValuePair sessionPair;
    public String replaceKey;
    public String blockKey;
    public String removalTarget;
    public String pendingId;
    public String qrCaption;
    public Bitmap qrBitmap;
    public String loadingTitle = "";
    public boolean awaitingPeer;
    public boolean offerSent;
    public boolean awaitingResult;
    public boolean awaitingRestart;
    public Object pendingAction;
    public AlertDialog activeDialog;
    public String expandedReaderFileId;
    public String expandedCheckKey;
    public OperationProgressView topBar;
    public FrameLayout frame;
    public LinearLayout rootLayout;
    public BackHeaderView header;
    public ScrollView scroll;
    public LinearLayout body;
    public TextView statusView;
    public NavBarView navBar;

    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    /** The first code point of a name, upper-cased; "·" for a blank name. */
    public static String initialOf(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) return "\u00b7";
        return new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase(Locale.ROOT);
    }

    public final DraraNexApplication getApp() {
        return (DraraNexApplication) getApplication();
    }

    /** The app's single connection for meetings, people and invitations. */
    public final PersonaConnection getController() {
        return (PersonaConnection) getApp().accountServices.getValue();
    }

    public final PersonaConnection connection() {
        return getController();
    }

    /** The meeting session and the meeting controller are this same PersonaConnection. */
    public final PersonaConnection session() {
        return getController();
    }

    public final PersonaConnection controller() {
        return getController();
    }

    public final ThemeColors getPalette() {
        return TableProtocol.getThemeColors(this);
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    /** The QR takes the screen width less the body padding and the card margin. */
    public final QrLayout computeQrLayout() {
        return new QrLayout(getResources().getDisplayMetrics().widthPixels, dp(24), dp(16));
    }

    /**
     * Opens the table screen to propose a table to the person just met, as the meeting's share
     * step does; the table screen picks the person from the contacts (it reads no person extras).
     */
    public final void openConversation(String fromName, String fromId, String toName, String toId) {
        Intent intent = new Intent(this, DraraNexTavoloActivity.class);
        intent.putExtra("org.draranex.app.PLACE", "propose");
        startActivity(intent);
        finish();
    }

    public final void clearQrState() {
        Bitmap bitmap = qrBitmap;
        qrBitmap = null;
        if (bitmap != null) bitmap.recycle();
        qrCaption = null;
        sessionKey = null;
        sessionPair = null;
    }

    /**
     * Asks the connection for this meeting's invitation and draws it as a QR once it arrives, as
     * long as the same meeting is still waiting for the other phone (CapturedAction case 16).
     */
    public final void prepareQrCode() {
        MeetingPage page = meetingState;
        AccountSnapshot account = page.account;
        boolean ready = account != null && account.status == KitState.READY && !account.needsKit;
        if (page.relay == null && ready && relaySelection.secondary != null) {
            // No meeting yet: one opens on the chosen relay and its QR is drawn once it waits.
            createInvite(false);
            return;
        }
        if (page.relay == null || !ready) {
            loadingTitle = "Prepara il tuo account e scegli un relay per mostrare il QR.";
            pendingId = null;
            renderScreen();
            return;
        }
        clearQrState();
        String meetingId = page.relay.meetingId;
        sessionKey = meetingId;
        inviteId = meetingId;
        ValuePair notice = new ValuePair(account.detail, account.expiresAt);
        loadingTitle = "Prepariamo il QR\u2026";
        getController().startQrInvite(true, new QrReady(new unnamed.CapturedAction(this, notice, (Object) meetingId, 16)));
    }

    /**
     * Opens a new meeting on the chosen relay. Once the connection shows it waiting for the peer
     * (MeetingActionHandler case 19), near draws its QR here and far shares its link with someone
     * who is not here.
     */
    public final void createInvite(boolean far) {
        proximity = far ? "far" : "near";
        showPeople = false;
        RelayOption chosen = (RelayOption) relaySelection.secondary;
        if (!far && chosen == null) {
            prepareQrCode();
            return;
        }
        clearQrState();
        MeetingSnapshot current = meetingState.relay;
        inviteId = current != null ? current.meetingId : null;
        createPending = !far;
        sharePending = far;
        linkSent = false;
        getController().createMeeting(chosen != null ? chosen.id : null);
    }

    /** Runs an action started by a button, showing its tag's text while the connection works. */
    public final void runWithLoading(String tag, Task task) {
        if (!resumed || meetingState.isLoading) return;
        pendingId = null;
        loadingTitle = "";
        try {
            task.invoke();
        } catch (RuntimeException e) {
            loadingTitle = "Non \u00e8 stato possibile completare l\u2019operazione. Riprova.";
        }
        renderScreen();
    }

    public final void goBack() {
        if (showPeople && !Objects.equals(getIntent().getStringExtra("org.draranex.app.PLACE"), "people")) {
            showPeople = false;
            pendingId = null;
            renderScreen();
            return;
        }
        finish();
    }

    public final void dismissOverlay() {
        AlertDialog dialog = activeDialog;
        activeDialog = null;
        if (dialog != null) dialog.dismiss();
    }

    public final void showRetiredAttempts() {
        renderScreen();
    }

    /** Shows the recovery file's status line that the stats store gives for the current account. */
    public final void applyStatus(RecoveryFileStatus status) {
        if (statusView == null) return;
        String text = status == null ? null : status.message;
        statusView.setText(text == null ? "" : text);
        statusView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A tappable row with an icon, two lines of text and a colour for the icon. */
    public final LinearLayout createRelayRow(String title, String subtitle, String icon, String tag, int color, final Transform onClick) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTag(tag);
        row.setMinimumHeight(dp(56));
        row.setPadding(dp(14), dp(8), dp(12), dp(8));
        row.setContentDescription(title + ". " + subtitle);
        row.setBackground(TableProtocol.createSolidDrawable(getPalette().surface, dp(12), getPalette().border, dp(1)));
        row.addView(TableProtocol.createIconView(this, icon, color, 22));
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(TableProtocol.createDisplayText(this, title, 16.0F));
        texts.addView(TableProtocol.createBodyTextSmall(this, subtitle, 12.5F));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
        params.setMarginStart(dp(12));
        row.addView(texts, params);
        row.setOnClickListener(new ActionClickListener(this, onClick, 7));
        return row;
    }

    public final void addRow(View row) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(10);
        body.addView(row, params);
    }

    public final Button addButton(String text, ButtonStyle style, String tag, final Task action) {
        Button button = TableProtocol.createActionButton(this, text, style, tag, null, null, 48);
        button.setOnClickListener(new ActionClickListener(this, new ValuePair(tag, action), 8));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(10);
        body.addView(button, params);
        return button;
    }

    public final void renderScreen() {
        if (body == null) return;
        body.removeAllViews();
        MeetingPage page = meetingState;
        header.getTitle().setText(showPeople ? "Le persone" : "Conosci qualcuno");
        header.getTitle().setVisibility(View.VISIBLE);
        String subtitle = page.subtitle != null ? page.subtitle : page.title;
        header.getSub().setText(subtitle == null ? "" : subtitle);
        header.getSub().setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        AccountSnapshot account = page.account;
        if (account == null || account.status != KitState.READY || account.needsKit) {
            body.addView(TableProtocol.createBodyText(this,
                    "Per conoscere qualcuno serve il tuo account pronto su questo telefono, con il file di recupero salvato."),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            Button prepare = TableProtocol.createActionButton(this, "Prepara il tuo account", ButtonStyle.PRIMARY, "meeting-account", null, null, 48);
            prepare.setOnClickListener(new ActionClickListener(this, null, 9));
            body.addView(prepare, TableProtocol.createMarginParams(this, 16, 0, 0, 28));
            return;
        }
        if (showPeople) {
            renderPeople(page);
            return;
        }
        if (page.note != null) {
            body.addView(TableProtocol.createBodyText(this, page.note), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        }
        if (page.relay != null && page.relay.state == PeerState.REVIEW_REQUIRED) {
            renderReview(page);
        } else if (page.relay != null && page.relay.topic != null) {
            // The invited phone shows the code beside its QR, for the other phone's user to compare.
            body.addView(new CodeComparisonView(this, page.relay.topic), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        }
        Bitmap qr = qrBitmap;
        if (page.isFinal) {
            // A read invitation waits for the relay to meet through (PersonaConnection.pendingLink).
            body.addView(TableProtocol.createBodyText(this, "Per aprire questo invito scegli il relay con cui incontrarvi."),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        } else if (qr == null && page.subtitle == null && page.title == null && !loadingTitle.isEmpty()) {
            body.addView(TableProtocol.createBodyText(this, loadingTitle), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        }
        if (getController().pendingInvitation != null && page.header != null) {
            // A relay guest invitation: its relay lets this account in once accepted.
            body.addView(TableProtocol.createBodyText(this, page.header.description + ": " + page.header.title),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            addButton("Accetta l\u2019invito", ButtonStyle.PRIMARY, "meeting-guest-accept", new MeetingActivityCallbacks(this, 22));
        }
        if (qr != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(qr);
            image.setAdjustViewBounds(true);
            image.setTag("meeting-qr");
            image.setContentDescription("Il QR del tuo invito");
            image.setBackgroundColor(0xFFFFFFFF);
            image.setPadding(dp(16), dp(16), dp(16), dp(16));
            body.addView(image, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
            body.addView(TableProtocol.createBodyTextSmall(this,
                    "Fai inquadrare questo QR all\u2019altro telefono, poi inquadra il suo. Tenete aperta questa schermata su entrambi i telefoni.", 12.5F),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        } else {
            body.addView(TableProtocol.createBodyText(this,
                    "Siete uno accanto all\u2019altro? Mostra il tuo QR e inquadra il suo. Se \u00e8 lontano, mandagli un invito."),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            addButton("Mostra il mio QR", ButtonStyle.PRIMARY, "meeting-show-qr", new MeetingActivityCallbacks(this, 20));
        }
        if (page.relay != null && page.relay.state == PeerState.WAITING_PEER) {
            // The link of the meeting that waits for the other phone, sent to someone who is not here
            // (MeetingActionHandler 20): the inviter's invitation, or the invitee's return for the
            // inviter to paste on her meeting screen.
            addButton("Manda il tuo invito", ButtonStyle.SOFT, "meeting-share", new MeetingActivityCallbacks(this, 16));
        }
        addButton("Inquadra il suo QR", qr != null ? ButtonStyle.PRIMARY : ButtonStyle.SOFT, "meeting-scan", new MeetingActivityCallbacks(this, 10));
        addButton("Invita una persona lontana", ButtonStyle.SOFT, "meeting-invite-far", new MeetingActivityCallbacks(this, 19));
        // An invitation link received in a message is pasted here and opened as a scanned one is.
        EditText pasted = new EditText(this);
        pasted.setTag("meeting-paste");
        pasted.setSingleLine(true);
        // As long as the longest link the connection takes (PersonaConnection.handleLink).
        pasted.setFilters(new InputFilter[]{new InputFilter.LengthFilter(38528)});
        pasted.setHint("Incolla qui l\u2019invito che hai ricevuto");
        TableProtocol.styleEditText(pasted);
        addRow(pasted);
        Button open = TableProtocol.createActionButton(this, "Apri l\u2019invito", ButtonStyle.SOFT, "meeting-open-paste", null, null, 48);
        open.setOnClickListener(new ActionClickListener(this, new SwitchTask2(this, pasted, 14), 7));
        addRow(open);
        if (page.rightPanel != null && !page.connecting) {
            // The relay this meeting goes through, from the relays it may use: a choice goes to the
            // meeting's relay selection (MeetingActionHandler 16), "I tuoi relay" opens the relays screen.
            // An opened invitation meets through the relay it names (the page's header, PersonaConnection.openLink).
            addRow(Decoder.buildRelayPicker(this, page.rightPanel, page.header != null ? page.header : (RelayOption) relaySelection.secondary,
                    new MeetingActionHandler(this, 16), new MeetingActivityCallbacks(this, 13), "meeting-relay"));
        } else {
            addButton("Scegli il relay", ButtonStyle.SOFT, "meeting-relays", new MeetingActivityCallbacks(this, 13));
        }
        // The relays screen for guests (relays.GUESTS): the own relays that let in whom one invites.
        addButton("Accogli ospiti sul tuo relay", ButtonStyle.SOFT, "meeting-guests", new MeetingActivityCallbacks(this, 4));
        addButton("Le persone che conosci", ButtonStyle.SOFT, "meeting-people", new MeetingActivityCallbacks(this, 1));
        setEnabledRecursive(rootLayout, !page.isLoading);
    }

    /**
     * The meeting that needs the user's review: both phones show the relation's code; once this
     * phone has read the other's QR, the user confirms that the two codes are the same (UiActionTask
     * 2, which plays the two phones coming together around the table, then confirms the meeting).
     */
    public final void renderReview(MeetingPage page) {
        MeetingSnapshot relay = page.relay;
        Notifier witness = new Notifier(this, 110.0F);
        WoodView wood = new WoodView(33.0F, this, true);
        witness.place(wood, 92.0F, 22.0F, 116.0F, 66.0F);
        InitialAvatarView self = new InitialAvatarView(this, 36.0F);
        self.setInitial(initialOf(page.account.label));
        witness.placeAt(self, 40.0F, 36.0F);
        InitialAvatarView peer = new InitialAvatarView(this, 36.0F);
        peer.setInitial(initialOf(null));
        witness.placeAt(peer, 224.0F, 36.0F);
        body.addView(witness, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        CodeComparisonView code = relay.topic != null ? new CodeComparisonView(this, relay.topic) : null;
        if (code != null) {
            body.addView(code, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        }
        if (relay.notes == null) {
            body.addView(TableProtocol.createBodyText(this, "Inquadra il suo QR, poi confrontate il codice sui due telefoni."),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            return;
        }
        body.addView(TableProtocol.createBodyText(this, "Confrontate il codice sui due telefoni: deve essere lo stesso."),
                TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        addButton("Il codice \u00e8 lo stesso", ButtonStyle.PRIMARY, "meeting-confirm", new UiActionTask(relay.meetingId, relay.topic, this,
                relay.archived, new CerchiaLedger(this, witness, self, peer, wood, code), 2));
    }

    /**
     * The people list: the page's contacts (the stored connections less those replaced by a new
     * account, PersonaConnection.updateState), one row per person, each opening that person's actions.
     */
    public final void renderPeople(MeetingPage page) {
        if (page.pages == null || page.pages.isEmpty()) {
            body.addView(TableProtocol.createBodyText(this,
                    "Non conosci ancora nessuno qui. Incontra qualcuno di persona per sederti ai suoi tavoli."),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        } else {
            for (Object person : page.pages) {
                MeetingConnection contact = (MeetingConnection) person;
                String name = contact.name != null ? contact.name : contact.contactId;
                LinearLayout row = createRelayRow(name, "conosciuto di persona", "people", "meeting-person", getPalette().accent, null);
                row.setOnClickListener(new ActionClickListener2(this, contact, name, 0));
                addRow(row);
            }
        }
        if (page.token != null) {
            // What the last withdrawal did (DispatchedTask 20).
            body.addView(TableProtocol.createBodyTextSmall(this, page.token, 12.5F), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        }
        // Meetings begun on this phone that gave no contact yet: a pending one is withdrawn from
        // the phone; an archived one, listed on request, is taken up again when it can resume.
        RelayCatalog relays = page.leftPanel;
        boolean anyArchived = false;
        for (MeetingCleanupSelection attempt : page.attachments) {
            boolean archived = attempt.policy == RecoveryPhase.RECOVERY;
            anyArchived |= archived;
            if (relays == null || (archived && !showArchived)) continue;
            boolean restore = archived && attempt.enabled;
            addRow(createRelayRow(archived ? "Tentativo archiviato" : "Tentativo in sospeso",
                    restore ? "riprendi questo incontro" : "ritiralo da questo telefono", restore ? "link" : "close",
                    "meeting-attempt:" + attempt.tenantId, restore ? getPalette().accent : getPalette().errorColor,
                    new MeetingViewClickHandler(this, relays, attempt, restore ? 0 : 1)));
        }
        if (anyArchived && !showArchived) {
            addButton("Mostra i tentativi archiviati", ButtonStyle.SOFT, "meeting-archived", new MeetingActivityCallbacks(this, 5));
        }
        addButton("Conosci qualcuno", ButtonStyle.PRIMARY, "meeting-new", new MeetingActivityCallbacks(this, 11));
    }

    /** Hands the invitation text, once ready, to the step that draws it as a QR. */
    public static final class QrReady implements Transform {
        public final unnamed.Action2 draw;

        public QrReady(unnamed.Action2 draw) {
            this.draw = draw;
        }

        @Override
        public Object invoke(Object invitation) {
            return draw.invoke(invitation);
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ThemeHelper.themedContext(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeColors colors = getPalette();
        Intent intent = getIntent();
        showPeople = Objects.equals(intent.getStringExtra("org.draranex.app.PLACE"), "people");
        explicitService = intent.getBooleanExtra("org.draranex.app.RELAY_EXPLICIT_SERVICE", false);
        relayServiceId = intent.getStringExtra("org.draranex.app.RELAY_SERVICE_ID");
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(colors.background);
        frame = frameLayout;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setSaveEnabled(false);
        root.setOnApplyWindowInsetsListener(new ActivityInsetsListener(0));
        rootLayout = root;
        header = new BackHeaderView(this, "meeting-back", new MeetingActivityCallbacks(this, 6));
        root.addView(header);
        topBar = new OperationProgressView(this);
        root.addView(topBar);
        TextView status = TableProtocol.createBodyTextSmall(this, "", 12.5F);
        status.setVisibility(View.GONE);
        status.setPadding(dp(20), 0, dp(20), 0);
        statusView = status;
        root.addView(status);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(20), dp(8), dp(20), dp(28));
        body = content;
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        scroll = scrollView;
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        navBar = new NavBarView(this, BarTab.PERSONE);
        root.addView(navBar);
        frame.addView(root, new FrameLayout.LayoutParams(-1, -1));
        setContentView(frame);
        if (Build.VERSION.SDK_INT >= 30) {
            boolean dark = (getResources().getConfiguration().uiMode & 0x30) == 32;
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                AccessibilityHelper.setBarsAppearance(controller, dark ? 0 : 24);
            }
        }
        root.requestApplyInsets();
        root.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!AppLockGate.requireUnlocked(this)) {
            return;
        }
        resumed = true;
        rootLayout.setVisibility(View.VISIBLE);
        PersonaConnection controller = getController();
        controller.pageListeners.add(stateListener);
        ((RefreshScheduler) refresher.getValue()).start();
        pendingId = null;
        stateListener.accept(controller.state);
        controller.refreshLocal();
    }

    @Override
    public final void onPause() {
        resumed = false;
        getController().pageListeners.remove(stateListener);
        ((RefreshScheduler) refresher.getValue()).stop();
        dismissOverlay();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        clearQrState();
        super.onDestroy();
    }

    /** The other phone's QR, read by DraraNexQrActivity, is handled with the next page update. */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != QR_REQUEST || resultCode != RESULT_OK || data == null) return;
        String link = data.getStringExtra("org.draranex.app.MEETING_LINK");
        if (link == null) return;
        linkUrl = link;
        showPeople = false;
        pendingId = null;
        stateListener.accept(meetingState);
    }

    @Override
    public final void onBackPressed() {
        goBack();
    }
}
