package org.draranex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.ActionRunnable;
import unnamed.AccessibilityHelper;
import unnamed.AccountSnapshot;
import unnamed.Action2;
import unnamed.ActionClickListener;
import unnamed.ActivityClickListener;
import unnamed.ActionHandler;
import unnamed.ActivityInsetsListener;
import unnamed.AppLockGate;
import unnamed.BackHeaderView;
import unnamed.ButtonStyle;
import unnamed.Challenge2;
import unnamed.CloseableHandle;
import unnamed.ConsumerAdapter;
import unnamed.DeferredTask;
import unnamed.ExpiringEntry;
import unnamed.KitState;
import unnamed.OperationScope;
import unnamed.PendingResult;
import unnamed.PickedAccount;
import unnamed.RelayActionHandler;
import unnamed.RelayOwnerHandoff;
import unnamed.RelayResultHandler;
import unnamed.RelayServiceSetupPlan;
import unnamed.Releasable;
import unnamed.RelayPolicy;
import unnamed.Role;
import unnamed.ScanResult;
import unnamed.SwitchTask2;
import unnamed.TableProtocol;
import unnamed.Task;
import unnamed.ThemeColors;
import unnamed.ThemeHelper;
import unnamed.TrustStore;
import unnamed.ViewState;
import unnamed.ValuePair;
import unnamed.WindowCompat;

/**
 * Your relays: the list, the removed ones on request, creating a relay on the computer, claiming
 * one by scanning its QR (relay-owner mode of DraraNexQrActivity) or importing its configuration
 * file. Each background step carries an ExpiringEntry from operations; a result whose entry is no
 * longer current is only released (DeferredTask).
 */
public final class DraraNexRelaysActivity extends Activity {
    public static final int defaultFlags = 0;
    public static final int classInit = 0;
    public static final int requestCode = 49;
    public static final int OWNER_QR_REQUEST = 50;
    public static int counter;

    public final OperationScope operations = new OperationScope();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Runs the steps that the screen's work waits for (the owner's proof), beside that work. */
    public final ExecutorService proofExecutor = Executors.newSingleThreadExecutor();
    public ViewState relayState;
    public RelayServiceSetupPlan preview;
    public boolean busy;
    public boolean showRemoved;
    public boolean importMode;
    public boolean guests;
    public volatile boolean resumed;
    public PickedAccount pendingImport;
    public ScanResult pendingMeetingLink;
    public Challenge2 pendingRetry;
    public RelayOwnerHandoff shareSession;
    public AlertDialog dialog;
    public CloseableHandle activeHandle;
    public Future loadTask;
    public Releasable progressView;
    public LinearLayout bodyLayout;
    public LinearLayout rootLayout;
    public BackHeaderView header;
    public RelayPolicy role = RelayPolicy.INSTANCE;

    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Runs work on input off the UI thread while progressText shows. onResult gets the value while
     * the step is still current; otherwise dispose releases it. mask bit 16 means no dispose.
     */
    public static void runWithProgress(final DraraNexRelaysActivity activity, String progressText, final Object input,
            final Object work, Action2 dispose, Action2 onResult, int mask) {
        if (activity.busy) return;
        Action2 release = (mask & 16) != 0 || dispose == null ? new Release() : dispose;
        activity.busy = true;
        activity.progressView.dismiss(progressText);
        setEnabledRecursive(activity.bodyLayout, false);
        ExpiringEntry entry = activity.operations.current();
        // The waiter takes a finished value as a Success.
        final Future future = activity.executor.submit(new unnamed.LoadTask(work, input, 4));
        activity.loadTask = future;
        Thread waiter = new Thread(new DeferredTask(activity, future, entry, release, onResult, 0), "draranex-relays-result");
        waiter.setDaemon(true);
        waiter.start();
    }

    /** Release step for a late result that holds nothing to close. */
    public static final class Release implements Action2 {
        @Override
        public Object invoke(Object value) {
            if (value instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) value).close();
                } catch (Exception ignored) {
                    // Already gone.
                }
            }
            return null;
        }
    }

    public final DraraNexApplication getApp() {
        return (DraraNexApplication) getApplication();
    }

    public final DraraNexApplication getAppInstance() {
        return getApp();
    }

    public final ExecutorService backgroundExecutor() {
        return proofExecutor;
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    public final ThemeColors colors() {
        return TableProtocol.getThemeColors(this);
    }

    /** The account's proof of ownership for relay requests, or null while it is not ready. */
    public final Challenge2 accountChallenge() {
        ViewState state = relayState;
        if (state == null || state.account == null) return null;
        AccountSnapshot account = state.account;
        if (account.detail == null || account.expiresAt == null) return null;
        return new Challenge2(account.expiresAt, account.detail);
    }

    public final void showError(Throwable error) {
        new AlertDialog.Builder(this).setTitle("Operazione non completata")
                .setMessage(error instanceof unnamed.RelaySetupChangedException
                        ? "La configurazione dei relay \u00e8 cambiata nel frattempo. Controlla l\u2019elenco e riprova."
                        : "Non \u00e8 stato possibile completare l\u2019operazione sul relay. Controlla la connessione e riprova.")
                .setPositiveButton("Ho capito", null).show();
    }

    /** Reads the account and the relay configurations, then shows the list with message on top. */
    public final void loadConfigs(String message) {
        ExpiringEntry entry = operations.current();
        busy = true;
        progressView.dismiss("Leggiamo i tuoi relay\u2026");
        executor.execute(new ActionRunnable(36, this, new ValuePair(entry, message)));
    }

    /**
     * Off the UI thread: reads the account and its relay entries for the request (the operation
     * entry and the message of loadConfigs), then hands the outcome to the UI thread.
     */
    public final void readConfigs(ValuePair request) {
        DraraNexApplication app = getApp();
        Object result;
        try {
            AccountSnapshot account = (AccountSnapshot) app.withAccountAuthority(new AccountRead());
            result = new ViewState(account, relayEntries(app, account));
        } catch (Throwable t) {
            result = t;
        }
        runOnUiThread(new ActionRunnable(37, this, new ValuePair(request, result)));
    }

    /** The account's relay entries, read from its trust store, open only for a usable account. */
    public static List relayEntries(DraraNexApplication app, AccountSnapshot account) {
        boolean usable = !account.needsKit && account.detail != null && account.expiresAt != null
                && (account.status == KitState.READY || account.status == KitState.DORMANT);
        return usable ? (List) app.withAccountAuthority(new SwitchTask2(app, new RelayEntries(), 12))
                : java.util.Collections.emptyList();
    }

    /** On the UI thread: shows what readConfigs read, or its error, while the request is current. */
    public final void showConfigs(ValuePair request, Object outcome) {
        if (!operations.isCurrent((ExpiringEntry) request.first) || isFinishing() || isDestroyed()) return;
        busy = false;
        progressView.dismiss(null);
        setEnabledRecursive(bodyLayout, true);
        if (outcome instanceof ViewState) {
            new SwitchTask2(this, (String) request.second, 17).invoke(outcome);
        } else {
            renderList(null);
            showError((Throwable) outcome);
        }
    }

    /** Lists the relay entries of the account's trust store, the removed ones included. */
    public static final class RelayEntries implements ActionHandler {
        @Override
        public Object invoke(Object account, Object store, Object keys) {
            return ((TrustStore) store).listEntries();
        }
    }

    /**
     * "Togli questo relay": a tap (mode 0) plans the removal of the entry against the account's
     * trust store (mode 1, ProfileMergeResolver kind 0), then shows it for the user to save
     * (RelayActionHandler 5).
     */
    public static final class RemovePlan implements Action2 {
        public final DraraNexRelaysActivity activity;
        public final unnamed.AccountEntry entry;
        public final int mode;

        public RemovePlan(DraraNexRelaysActivity activity, unnamed.AccountEntry entry) {
            this(activity, entry, 0);
        }

        public RemovePlan(DraraNexRelaysActivity activity, unnamed.AccountEntry entry, int mode) {
            this.activity = activity;
            this.entry = entry;
            this.mode = mode;
        }

        @Override
        public Object invoke(Object view) {
            DraraNexRelaysActivity screen = activity;
            switch (mode) {
                case 1: {
                    DraraNexApplication app = screen.getApp();
                    try {
                        return app.submitTask(new SwitchTask2(app, new unnamed.ProfileMergeResolver(screen, entry, 0), 12)).get();
                    } catch (java.util.concurrent.ExecutionException failure) {
                        throw unnamed.ThrowHelpers.rethrow(failure.getCause());
                    } catch (InterruptedException interrupted) {
                        throw unnamed.ThrowHelpers.rethrow(interrupted);
                    }
                }
                default: {
                    Challenge2 challenge = screen.accountChallenge();
                    if (challenge == null) return null;
                    runWithProgress(screen, "Preparazione dell\u2019anteprima\u2026", challenge,
                            new RemovePlan(screen, entry, 1), null, new RelayActionHandler(screen, 5), 16);
                    return null;
                }
            }
        }
    }

    /** A relay owned by the account: the owner of its binding is the account. */
    public static boolean isOwn(unnamed.AccountEntry entry, AccountSnapshot account) {
        return entry.isLocal || entry.ownerBinding != null && entry.ownerBinding.ownerId.equals(account.detail);
    }

    /**
     * Choosing a relay for guests: the meeting screen opens with it as the meeting's relay
     * (RELAY_EXPLICIT_SERVICE), where the invitation of someone far away lets them in through it.
     */
    public static final class GuestsRelay implements Action2 {
        public final DraraNexRelaysActivity activity;
        public final unnamed.AccountEntry entry;

        public GuestsRelay(DraraNexRelaysActivity activity, unnamed.AccountEntry entry) {
            this.activity = activity;
            this.entry = entry;
        }

        @Override
        public Object invoke(Object view) {
            activity.startActivity(new Intent(activity, DraraNexMeetingActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("org.draranex.app.RELAY_EXPLICIT_SERVICE", true)
                    .putExtra("org.draranex.app.RELAY_SERVICE_ID", entry.record.id));
            activity.finish();
            return null;
        }
    }

    /** Reads the account state from the vault. */
    public static final class AccountRead implements Action2 {
        @Override
        public Object invoke(Object vault) {
            return ((unnamed.SecureVault) vault).openDefaultStore(null);
        }
    }

    public final void renderList(String message) {
        preview = null;
        LinearLayout body = bodyLayout;
        body.removeAllViews();
        header.getTitle().setText("I tuoi relay");
        header.getTitle().setVisibility(View.VISIBLE);
        if (message != null) {
            body.addView(TableProtocol.createBodyText(this, message), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        }
        ViewState state = relayState;
        if (state == null) {
            body.addView(TableProtocol.createBodyText(this, "Leggiamo i tuoi relay\u2026"), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            return;
        }
        AccountSnapshot account = state.account;
        if (account == null || account.needsKit || accountChallenge() == null) {
            body.addView(TableProtocol.createBodyText(this, "Prima completa il tuo account: i relay si associano al tuo account."),
                    TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            addButton("Vai al tuo account", ButtonStyle.PRIMARY, "relays-account", new RelayActionHandler(this, 4));
            return;
        }
        body.addView(TableProtocol.createBodyText(this,
                guests ? "I relay su cui puoi accogliere ospiti. Chi inviti passa dal tuo relay finch\u00e9 l\u2019invito non scade."
                        : "Il relay \u00e8 il server tuo da cui passano i messaggi cifrati dei tuoi tavoli. Nessuno in mezzo legge niente."),
                TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        List entries = state.settings;
        if (entries == null || entries.isEmpty()) {
            body.addView(TableProtocol.createBodyTextSmall(this, "Non hai ancora un relay.", 12.5F), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        } else {
            for (Object item : entries) {
                unnamed.AccountEntry entry = (unnamed.AccountEntry) item;
                // A removed relay is listed only while the removed ones are shown.
                if (entry.removed && !showRemoved) continue;
                // For guests only the account's own relays are listed: the ones it can invite guests through.
                if (guests && (entry.removed || !isOwn(entry, account))) continue;
                unnamed.RelayServiceEndpoint ingress = unnamed.CatalogLoad.ingressOf(entry.record);
                TextView row = TableProtocol.createDisplayText(this, (ingress != null ? ingress.name : entry.record.id)
                        + (entry.removed ? " (tolto)" : ""), 16.0F);
                row.setTag("relay-entry");
                row.setPadding(dp(14), dp(12), dp(14), dp(12));
                row.setBackground(TableProtocol.createSolidDrawable(colors().surface, dp(12), colors().border, dp(1)));
                if (guests) {
                    row.setOnClickListener(new ActionClickListener(this, new GuestsRelay(this, entry), 10));
                } else if (!entry.removed) {
                    // Choosing a relay opens it for the account (CapturedAction 20, then openRelay).
                    final unnamed.CapturedAction choose = new unnamed.CapturedAction(this, entry, new unnamed.AccountEntryHolder(account), 20);
                    row.setOnClickListener(new ActionClickListener(this, choose, 10));
                }
                body.addView(row, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
                if (!entry.removed && !guests) {
                    addButton("Togli questo relay", ButtonStyle.SOFT, "relay-remove", new RemovePlan(this, entry));
                }
            }
        }
        addButton("Crea un relay dal computer", ButtonStyle.PRIMARY, "relays-create", new RelayActionHandler(this, 0));
        addButton("Inquadra il QR del relay", ButtonStyle.SOFT, "relays-scan", new RelayActionHandler(this, 1));
        Button importButton = addButton("Importa un file di configurazione", ButtonStyle.SOFT, "relays-import", null);
        importButton.setOnClickListener(new ActionClickListener(this, null, 11));
        if (!guests) {
            addButton(showRemoved ? "Nascondi i relay tolti" : "Mostra i relay tolti", ButtonStyle.SOFT, "relays-removed", new RelayActionHandler(this, 3));
        }
    }

    public final Button addButton(String text, ButtonStyle style, String tag, Action2 action) {
        Button button = TableProtocol.createActionButton(this, text, style, tag, null, action, 48);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(10);
        bodyLayout.addView(button, params);
        return button;
    }

    /** Shows what saving this configuration would change, with Save and Cancel. */
    public final void showPreview(RelayServiceSetupPlan plan) {
        preview = plan;
        LinearLayout body = bodyLayout;
        body.removeAllViews();
        header.getTitle().setText("Controlla il relay");
        body.addView(TableProtocol.createBodyText(this,
                "Il relay ha risposto e la sua identit\u00e0 corrisponde. Salva la configurazione per usarlo con il tuo account."),
                TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        addButton("Salva la configurazione", ButtonStyle.PRIMARY, "relay-save", new ActivityClickListener(this, plan, 1));
        addButton("Mostra l\u2019identit\u00e0 del relay", ButtonStyle.SOFT, "relay-identity", new ActivityClickListener(this, plan, 0));
        Button cancel = addButton("Annulla", ButtonStyle.SOFT, "relay-cancel", null);
        cancel.setOnClickListener(new ActionClickListener(this, null, 12));
    }

    public final void showIdentity(Object source) {
        new AlertDialog.Builder(this).setTitle("Identit\u00e0 del relay").setMessage(String.valueOf(source))
                .setPositiveButton("Chiudi", null).show();
    }

    public final void showPendingVerify(Object target, Challenge2 challenge) {
        dialog = new AlertDialog.Builder(this).setTitle("Verifica in corso")
                .setMessage("Il relay non ha ancora confermato l\u2019associazione. Riprova tra poco.")
                .setPositiveButton("Riprova", null).show();
        pendingRetry = null;
        loadConfigs(null);
    }

    /** Checks a relay found by QR or by file, then shows its preview. */
    public final void verifyRelay(Challenge2 challenge, boolean fromQr, Object loader) {
        if (busy) return;
        busy = true;
        progressView.dismiss(fromQr ? "Verifica del relay inquadrato\u2026" : "Lettura della configurazione\u2026");
        setEnabledRecursive(bodyLayout, false);
        ExpiringEntry entry = operations.current();
        // The loader reads the relay's setup; RelayResultHandler brings it back to this screen.
        PendingResult pending = (PendingResult) ((Task) loader).get();
        loadTask = pending.result;
        pending.result.whenComplete(new ConsumerAdapter(new RelayResultHandler(this, entry, pending, fromQr, challenge), 13));
    }

    /** Opens the chosen relay for a request made with this account's proof. */
    public final void openRelay(Object entry, Challenge2 challenge) {
        // The work gets the check that this screen is still open, as the relay read does.
        runWithProgress(this, "Apertura del relay\u2026", new unnamed.OwnerHandoffTask(this, challenge, 1),
                new unnamed.CapturedAction(this, challenge, (Object) entry, 21), null,
                new RelayActionHandler(this, 6), 16);
    }

    /** Prepares the configurator link (case 0), keeping failMessage for a failed attempt. */
    public final void runPreview(String progressText, Challenge2 challenge, Object work, String failMessage, Action2 dispose, Action2 onResult) {
        runWithProgress(this, progressText, challenge, work, dispose, onResult, 0);
    }

    public final void startOwnerQr() {
        if (busy) return;
        startActivityForResult(new Intent(this, DraraNexQrActivity.class).putExtra(DraraNexQrActivity.EXTRA_RELAY_OWNER, true),
                OWNER_QR_REQUEST);
    }

    public final void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            showError(e);
        }
    }

    /** Gives the configurator link to onUrl; the link lives in shareSession until the dialog ends. */
    public final void shareLink(Action2 onUrl) {
        RelayOwnerHandoff session = shareSession;
        if (session == null) return;
        session.deliverToken(onUrl);
    }

    public final void setRecentsScreenshotEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 33) {
            super.setRecentsScreenshotEnabled(enabled);
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ThemeHelper.themedContext(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 33) {
            WindowCompat.disableRelaysRecentsScreenshot(this);
        }
        importMode = getIntent().getBooleanExtra("org.draranex.app.relays.IMPORT", false);
        guests = getIntent().getBooleanExtra("org.draranex.app.relays.GUESTS", false);
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(colors().background);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setOnApplyWindowInsetsListener(new ActivityInsetsListener(0));
        rootLayout = root;
        header = new BackHeaderView(this, "relays-close", new Finish(this));
        root.addView(header);
        progressView = new Releasable(this);
        root.addView(progressView);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(20), dp(8), dp(20), dp(28));
        bodyLayout = body;
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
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
        renderList(null);
    }

    /** Closes the screen from the header's back button. */
    public static final class Finish implements Task {
        public final Activity activity;

        public Finish(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object invoke() {
            activity.finish();
            return null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!AppLockGate.requireUnlocked(this)) {
            return;
        }
        resumed = true;
        rootLayout.setVisibility(View.VISIBLE);
        if (!busy) {
            loadConfigs(null);
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        rootLayout.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // A new token supersedes the running step, whose late result is only released.
        operations.current();
        RelayOwnerHandoff session = shareSession;
        shareSession = null;
        if (session != null) session.close();
        CloseableHandle handle = activeHandle;
        activeHandle = null;
        if (handle != null) handle.close();
        if (dialog != null) dialog.dismiss();
        executor.shutdownNow();
        proofExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        Challenge2 challenge = accountChallenge();
        if (challenge == null) return;
        if (code == requestCode) {
            Uri uri = data.getData();
            if (uri == null) return;
            pendingImport = new PickedAccount(uri, challenge);
            loadConfigs(null);
        } else if (code == OWNER_QR_REQUEST) {
            String link = data.getStringExtra("org.draranex.app.MEETING_LINK");
            if (link == null) return;
            pendingMeetingLink = new ScanResult(challenge, link);
            loadConfigs(null);
        }
    }
}
