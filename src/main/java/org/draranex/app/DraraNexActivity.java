package org.draranex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

import unnamed.AccessibilityHelper;
import unnamed.AccountSnapshot;
import unnamed.ActivityAction2;
import unnamed.ActivityActionCallback;
import unnamed.ActivityInsetsListener;
import unnamed.ActivityLinkSpan;
import unnamed.ActivityResultDelivery;
import unnamed.ActivityUnlockTask;
import unnamed.AppLockGate;
import unnamed.BackHeaderView;
import unnamed.BarTab;
import unnamed.BitmapLoader;
import unnamed.ButtonStyle;
import unnamed.CancellableRequestHolder;
import unnamed.CapturedAction;
import unnamed.CodeCallback;
import unnamed.ThemeColors;
import unnamed.DialogController;
import unnamed.DocumentType;
import unnamed.DraraNexClickListener;
import unnamed.DraraNexTask;
import unnamed.EditorialPage;
import unnamed.EditorialParser;
import unnamed.ClickActionListener;
import unnamed.HapticClickListener;
import unnamed.ImageCallback;
import unnamed.ImageSource2;
import unnamed.KitState;
import unnamed.ListItem;
import unnamed.ModeSwitchTask;
import unnamed.NavBarView;
import unnamed.OperationProgressView;
import unnamed.PageImageView;
import unnamed.PageThumbnailTask;
import unnamed.RegexPattern;
import unnamed.RefreshScheduler;
import unnamed.SafeLazy;
import unnamed.SquareImageView;
import unnamed.TableProtocol;
import unnamed.Task;
import unnamed.ThemeHelper;
import unnamed.Transform;
import unnamed.TaskDispatchCallback;
import unnamed.ValuePair;
import unnamed.UriLoader;
import unnamed.VaultSnapshot;

/**
 * The launcher: home ("Ingresso"), the private things ("Le tue cose") with their compose, object
 * and pile pages, and the "idee, funzionamento e limiti" pages. Views are built in code; one
 * activity shows every page and navigate() swaps the page in place. navToken advances on every
 * page change, so work started for an earlier page finds a stale token and drops its result.
 */
public final class DraraNexActivity extends Activity {
    /** The pages this activity shows itself; any other name passed to navigate is an info page. */
    public static final Set<String> PAGE_NAMES =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("home", "cose", "compose", "object", "pile", "about")));
    /** Live instances, so a second launcher instance can be told apart from the first. */
    public static final Set openInstances = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));
    /** Request codes of the two document pickers. */
    public static final int PICK_PHOTO = 7501;
    public static final int PICK_PAGES = 7502;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final SafeLazy themeLazy = new SafeLazy(new ActivityAction2(this, 5));
    public final SafeLazy documentRequests = new SafeLazy(new ActivityAction2(this, 8));
    public final SafeLazy refresher = new SafeLazy(new ActivityAction2(this, 10));
    public final ResultGate resultHolder = new ResultGate();
    public final ResultGate resultRunner = resultHolder;
    public final ArrayList<String> history = new ArrayList<>();
    public final ArrayList bitmaps = new ArrayList();
    public final HashSet exemptViews = new HashSet();
    public final Set activeLoads = Collections.synchronizedSet(new HashSet());
    public String page = "home";
    public volatile int navToken;
    public boolean busy;
    public volatile boolean resumed;
    public boolean needsReload;
    public boolean isFirstVisit;
    public boolean leavingTable;
    public AccountSnapshot account;
    public VaultSnapshot homeData;
    public String pendingToast;
    public DialogController loadJob;
    public byte[] docBytes;
    public DocumentType pickerMedia = DocumentType.PHOTO;
    public Bitmap pendingBitmap;
    public String objectId;
    public String objectFrom = "cose";
    public Uri pendingUri;
    public DocumentType pendingUriKind;
    public FrameLayout frame;
    public LinearLayout root;
    public BackHeaderView header;
    public TextView topTitle;
    public TextView topSub;
    public OperationProgressView progress;
    public ScrollView scroll;
    public LinearLayout body;
    public LinearLayout footer;
    public NavBarView navBar;
    public BarTab navTab;
    public TextView timeLabel;
    public TextView recoveryKeyView;
    public View recoveryRow;

    /**
     * Holds one result that arrived while the screen could not show it. It runs when the screen
     * comes back, or its fallback releases it when the screen is destroyed.
     */
    public static final class ResultGate {
        public Task pending;
        public Object pendingFallback;
        public boolean closed;

        public final void runGuarded(boolean admitted, Task action, Object fallback) {
            if (closed) {
                release(fallback);
                return;
            }
            if (admitted) {
                action.invoke();
                return;
            }
            // Only the newest result is kept; an older parked one is released.
            Object previous = pendingFallback;
            pending = action;
            pendingFallback = fallback;
            release(previous);
        }

        public final void deliver(boolean admitted, Task action, Object fallback) {
            runGuarded(admitted, action, fallback);
        }

        public final void resume() {
            Task action = pending;
            pending = null;
            pendingFallback = null;
            if (action != null) action.invoke();
        }

        public final void close() {
            closed = true;
            Object fallback = pendingFallback;
            pending = null;
            pendingFallback = null;
            release(fallback);
        }

        public static void release(Object fallback) {
            if (fallback instanceof Task) {
                ((Task) fallback).invoke();
            } else if (fallback instanceof Transform) {
                ((Transform) fallback).invoke(null);
            }
        }
    }

    /** Runs one action on the private store and waits for its result. */
    public static final class StoreCall implements Task {
        public final DraraNexApplication app;
        public final Transform action;

        /** action is a Transform or an Action2 taking the private store. */
        public StoreCall(DraraNexApplication app, final Object action) {
            this.app = app;
            // Action2 is a Transform too.
            this.action = (Transform) action;
        }

        @Override
        public Object call() {
            try {
                return app.submitTaskDeferred(action).get();
            } catch (java.util.concurrent.ExecutionException e) {
                throw new RuntimeException(e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException("Interrupted");
            }
        }
    }

    /** "adesso", "5 min fa", "3 ore fa", "ieri", "4 giorni fa" for a past epoch in milliseconds. */
    public static String timeAgo(long epochMillis) {
        long minutes = Math.max(0L, System.currentTimeMillis() - epochMillis) / 60000L;
        if (minutes < 1L) return "adesso";
        if (minutes < 60L) return minutes + " min fa";
        long hours = minutes / 60L;
        if (hours < 24L) return hours == 1L ? "un\u2019ora fa" : hours + " ore fa";
        long days = hours / 24L;
        return days == 1L ? "ieri" : days + " giorni fa";
    }

    /** The first code point of a name, upper-cased; "·" for a blank name. */
    public static String initialOf(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) return "\u00b7";
        return new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase(java.util.Locale.ROOT);
    }

    public static String kindLabel(DocumentType kind) {
        switch (kind) {
            case TEXT:
                return "un pensiero";
            case PHOTO:
                return "una foto";
            case PDF:
                return "un documento";
            default:
                return "un documento in pagine";
        }
    }

    /**
     * Loads the image of one thing into view off the UI thread. token is the navToken the view was
     * built under; a changed token drops the result.
     */
    public static void bindImage(int token, Transform listener, ImageCallback callback, ImageSource2 source, ImageView view,
            DraraNexActivity activity, DraraNexApplication application) {
        if (token != activity.navToken) return;
        activity.activeLoads.add(callback);
        application.ioPool.execute(new PageThumbnailTask(token, listener, callback, source, view, activity, application));
    }

    /** Loads the image of one thing into view for the page shown now. */
    public final void loadImageInto(ImageView view, ImageSource2 source, Transform listener) {
        int token = navToken;
        bindImage(token, listener, new ImageCallback(new unnamed.ActivityCallback(this, 3), new ActivityActionCallback(this, 0),
                new DraraNexTask(token, this)), source, view, this, getApp());
    }

    /** Shows page index of a paged document, loading it off the UI thread. */
    public static void loadPdfPage(final DraraNexActivity activity, final ImageSource2 source, final PageImageView pageView,
            final RegexPattern holder, final TextView caption, final LinearLayout navigation, int index) {
        if (activity.busy || index < 0) return;
        final int token = activity.navToken;
        final BitmapLoader loader = new BitmapLoader(index, token, source, activity);
        activity.getApp().ioPool.execute(new ActivityUnlockTask(token, activity, new ValuePair(loader,
                new TaskDispatchCallback(pageView, holder, activity, caption, navigation, source, 0)), caption, 6));
    }

    /**
     * Runs task on the private store off the UI thread while the screen shows progressText and
     * refuses input. onDone gets the result while the same page is still shown; dispose gets a
     * result that arrived for a page no longer shown. mask bit 8 means no dispose was given.
     */
    public static void runIfVisible(DraraNexActivity activity, Object task, Object unused, String progressText,
            Transform dispose, Transform onDone, int mask) {
        Transform release = (mask & 8) != 0 || dispose == null ? new CodeCallback(15) : dispose;
        if (activity.busy || !activity.canShowUi()) {
            return;
        }
        activity.busy = true;
        activity.progress.setMessage(progressText);
        activity.setEnabledRecursive(activity.root, false);
        int token = activity.navToken;
        DraraNexApplication app = activity.getApp();
        Thread thread = new Thread(new ActivityResultDelivery(new StoreCall(app, task), activity, token, release, onDone),
                "draranex-things-result");
        thread.setDaemon(true);
        thread.start();
    }

    public final DraraNexApplication getApp() {
        Application application = getApplication();
        return (DraraNexApplication) application;
    }

    public final ThemeColors theme() {
        return (ThemeColors) themeLazy.getValue();
    }

    public final ThemeColors palette() {
        return theme();
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    /** True while the private UI may be shown: resumed, not going away, not locked. */
    public final boolean canShowUi() {
        return resumed && !isFinishing() && !isDestroyed() && !AppLockGate.isLocked(this);
    }

    public final boolean privateUiAdmitted() {
        return canShowUi();
    }

    public final boolean currentScope() {
        return canShowUi();
    }

    public final boolean isActive() {
        return resumed && !isFinishing() && !isDestroyed();
    }

    /** Throws when the page that asked for this work is no longer shown. */
    public final void checkToken(int token) {
        if (token != navToken) {
            throw new CancellationException("Page changed");
        }
    }

    public final void setEnabledRecursive(View view, boolean enabled) {
        // A view held in exemptViews keeps its own state, so a disabled "next" stays disabled.
        if (!exemptViews.contains(view)) {
            view.setEnabled(enabled);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursive(group.getChildAt(i), enabled);
            }
        }
    }

    public final void showError(String message) {
        new android.app.AlertDialog.Builder(this).setTitle("Operazione non completata").setMessage(message)
                .setPositiveButton("Ho capito", null).show();
    }

    /** A full-width tappable row; onClick gets the row view. Taps are ignored while busy. */
    public final LinearLayout buildRow(String tag, String description, final Transform onClick) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTag(tag);
        row.setContentDescription(description);
        row.setMinimumHeight(dp(64));
        row.setPadding(dp(14), dp(10), dp(12), dp(10));
        row.setBackground(TableProtocol.createSolidDrawable(theme().surface, dp(12), theme().border, dp(1)));
        row.setClickable(true);
        row.setOnClickListener(new HapticClickListener(this, onClick, 2));
        return row;
    }

    /** A click listener running a Transform (given the view) or a Task; taps while busy are ignored. */
    public final View.OnClickListener clickOf(final Object action) {
        if (action instanceof Task) {
            return new HapticClickListener(this, (Task) action, 0);
        }
        return new HapticClickListener(this, (Transform) action, 1);
    }

    /** A title line and a muted second line; the second line is child 1. */
    public final LinearLayout buildLabelBlock(String title, String subtitle) {
        LinearLayout block = new LinearLayout(this);
        block.setOrientation(LinearLayout.VERTICAL);
        block.addView(TableProtocol.createDisplayText(this, title, 16.0F));
        TextView second = TableProtocol.createBodyTextSmall(this, subtitle, 12.5F);
        second.setTextColor(theme().onSurfaceMuted);
        block.addView(second, TableProtocol.createMarginParams(this, 3, 0, 0, 28));
        return block;
    }

    /** Same as buildLabelBlock: a title line over a muted second line. */
    public final LinearLayout textBlock(String title, String subtitle) {
        return buildLabelBlock(title, subtitle);
    }

    /** A themed card; tag, title and a tap action are each optional. */
    public final LinearLayout card(String tag, String title, Transform onClick) {
        LinearLayout card = TableProtocol.createCardLayout(this);
        if (tag != null) {
            card.setTag(tag);
        }
        if (title != null) {
            card.addView(TableProtocol.createDisplayText(this, title, 16.0F));
        }
        if (onClick != null) {
            card.setOnClickListener(new ClickActionListener(onClick, 0));
        }
        return card;
    }

    /** A row whose tap runs a no-argument action. */
    public final LinearLayout entryRow(String tag, String icon, String title, String subtitle, Task onClick) {
        LinearLayout row = entryRow(tag, icon, title, subtitle, (Transform) null);
        row.setOnClickListener(new HapticClickListener(this, onClick, 0));
        return row;
    }

    /** A row with an icon, a label block and a chevron. */
    public final LinearLayout entryRow(String tag, String icon, String title, String subtitle, Transform onClick) {
        LinearLayout row = buildRow(tag, title + ". " + subtitle, onClick);
        row.addView(TableProtocol.createIconView(this, icon, theme().accent, 24));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
        params.setMarginStart(dp(12));
        row.addView(buildLabelBlock(title, subtitle), params);
        row.addView(TableProtocol.createIconView(this, "chev", theme().onSurfaceMuted, 18));
        return row;
    }

    public final void addRow(View row) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(10);
        body.addView(row, params);
    }

    public final Button addButton(String text, ButtonStyle style, String tag, Object action) {
        Button button = TableProtocol.createActionButton(this, text, style, tag, null, null, 48);
        if (action != null) button.setOnClickListener(clickOf(action));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(10);
        body.addView(button, params);
        return button;
    }

    public final void addFooterButton(Button button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        if (footer.getChildCount() > 0) params.topMargin = dp(8);
        footer.addView(button, params);
        footer.setVisibility(View.VISIBLE);
    }

    public final void navigate(String target) {
        if (Objects.equals(target, "compose")) {
            // Only a thought is composed from scratch; picked files come in through handlePendingUri.
            pickerMedia = DocumentType.TEXT;
        }
        if (!Objects.equals(target, page)) {
            // The two top-level pages start a fresh history, the others stack on it.
            if (Objects.equals(target, "home") || Objects.equals(target, "cose")) {
                history.clear();
            } else {
                history.add(page);
            }
        }
        leavePage(target);
        page = target;
        navToken++;
        rebuildScreen();
        if (scroll != null) scroll.scrollTo(0, 0);
    }

    public final void navigateBack() {
        if (busy) return;
        if (history.isEmpty()) {
            if (Objects.equals(page, "home")) {
                finish();
            } else {
                navigate(Objects.equals(page, "cose") ? "home" : "cose");
            }
            return;
        }
        String previous = history.remove(history.size() - 1);
        leavePage(previous);
        page = previous;
        navToken++;
        rebuildScreen();
    }

    /** Wipes what the compose page held once another page is shown. */
    public final void leavePage(String target) {
        if (Objects.equals(page, "compose") && !Objects.equals(target, "compose")) {
            clearDraft();
        }
    }

    public final void clearDraft() {
        byte[] bytes = docBytes;
        if (bytes != null) Arrays.fill(bytes, (byte) 0);
        docBytes = null;
        Bitmap bitmap = pendingBitmap;
        pendingBitmap = null;
        if (bitmap != null) bitmap.recycle();
    }

    public final void pickFile(DocumentType kind) {
        if (busy) return;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(kind == DocumentType.PHOTO ? "image/*" : "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, kind == DocumentType.PHOTO ? PICK_PHOTO : PICK_PAGES);
        } catch (android.content.ActivityNotFoundException e) {
            showError("Su questo telefono non c\u2019\u00e8 un\u2019app per scegliere i file.");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO && requestCode != PICK_PAGES) return;
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) return;
        pendingUri = uri;
        pendingUriKind = requestCode == PICK_PHOTO ? DocumentType.PHOTO : DocumentType.PAGES;
        handlePendingUri();
    }

    /** Reads a picked file once nothing else runs and the screen is shown; it opens on "compose". */
    public final void handlePendingUri() {
        final Uri uri = pendingUri;
        if (uri == null || busy || !canShowUi()) return;
        final DocumentType kind = pendingUriKind;
        pendingUri = null;
        clearDraft();
        if (!Objects.equals(page, "compose")) {
            history.add(page);
        }
        page = "compose";
        pickerMedia = kind;
        navToken++;
        if (kind == DocumentType.PAGES) {
            // Documents arrive as rendered pages through the document reader.
            ((CancellableRequestHolder) documentRequests.getValue()).submit(new DraraNexTask(navToken, this),
                    new UriLoader(this, uri, 0), new ActivityActionCallback(this, 8));
            rebuildScreen();
            return;
        }
        final int token = navToken;
        busy = true;
        rebuildScreen();
        progress.setMessage("Apriamo la foto\u2026");
        Thread thread = new Thread(new ActivityUnlockTask(token, this, uri, null, 4), "draranex-photo-read");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reloads the private things and the account for the page shown. */
    public final void loadThings() {
        if (busy || !canShowUi()) {
            needsReload = true;
            return;
        }
        needsReload = false;
        busy = true;
        progress.setMessage(homeData == null ? "Apriamo le tue cose\u2026" : null);
        int token = navToken;
        Thread thread = new Thread(new ActivityResultDelivery(new DraraNexTask(this, token), this, token,
                new CodeCallback(15), new ActivityActionCallback(this, 7)), "draranex-things-load");
        thread.setDaemon(true);
        thread.start();
    }

    /** Opens the tables screen from a home row. */
    public final void openTable(View view) {
        if (busy) return;
        leavingTable = true;
        startActivity(new Intent(this, DraraNexTavoloActivity.class));
        overridePendingTransition(0, 0);
    }

    public final void rebuildScreen() {
        if (body == null) return;
        body.removeAllViews();
        footer.removeAllViews();
        footer.setVisibility(View.GONE);
        exemptViews.clear();
        timeLabel = null;
        recoveryKeyView = null;
        recoveryRow = null;
        boolean topLevel = Objects.equals(page, "home") || Objects.equals(page, "cose");
        header.setVisibility(topLevel ? View.GONE : View.VISIBLE);
        BarTab tab = Objects.equals(page, "cose") ? BarTab.COSE : BarTab.INGRESSO;
        if (topLevel && tab != navTab) {
            // The bar marks the page shown, so it is rebuilt when home and cose swap in place.
            int index = root.indexOfChild(navBar);
            NavBarView bar = new NavBarView(this, tab);
            bar.setLocal(new ActivityActionCallback(this, 16));
            root.removeView(navBar);
            root.addView(bar, index);
            navBar = bar;
            navTab = tab;
        }
        navBar.setVisibility(topLevel ? View.VISIBLE : View.GONE);
        topTitle.setVisibility(View.GONE);
        topSub.setVisibility(View.GONE);
        switch (page) {
            case "home":
                buildHome();
                break;
            case "cose":
                buildThings();
                break;
            case "compose":
                buildCompose();
                break;
            case "object":
                buildObject();
                break;
            case "pile":
                buildPile();
                break;
            case "about":
                buildAbout();
                break;
            default:
                buildInfoPage(page);
                break;
        }
        String toast = pendingToast;
        if (toast != null && frame != null) {
            pendingToast = null;
            TableProtocol.showTopToast(frame, toast);
        }
        root.setVisibility(canShowUi() ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setTopTitle(String title, String subtitle) {
        topTitle.setText(title);
        topTitle.setVisibility(View.VISIBLE);
        topSub.setText(subtitle == null ? "" : subtitle);
        topSub.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
    }

    public final void buildHome() {
        body.addView(TableProtocol.createTitleTextWithDefaults(this, "DraraNex", "il tuo ingresso.", 0.0F, 8));
        AccountSnapshot current = account;
        if (current == null) {
            body.addView(TableProtocol.createBodyText(this, "Un momento, apriamo il tuo account\u2026"),
                    TableProtocol.createMarginParams(this, 12, 0, 0, 28));
            return;
        }
        if (isFirstVisit) {
            body.addView(TableProtocol.createBodyText(this,
                    "Ci si conosce di persona. Ci si siede a un tavolo. Per cominciare prepara il tuo account su questo telefono: servono un nome e dodici parole da scrivere su carta."),
                    TableProtocol.createMarginParams(this, 12, 0, 0, 28));
            addButton(current.status == KitState.PENDING_KIT ? "Completa il tuo account" : "Prepara il tuo account",
                    ButtonStyle.PRIMARY, "home-account-create", new ActivityActionCallback(this, 2));
            addButton("Ho gi\u00e0 un account", ButtonStyle.SOFT, "home-account-recover", new ActivityActionCallback(this, 3));
            addButton("Come funziona", ButtonStyle.SOFT, "home-about", new ActivityAction2(this, 3));
            return;
        }
        if (getApp().getController().getRecentTimestamp() != null) {
            addRow((View) new ActivityAction2(this, 9).a());
        }
        addRow(entryRow("home-tables", "nav_table", "I tuoi tavoli", "Siediti dove ti aspettano", new ActivityActionCallback(this, 15)));
        int count = homeData != null ? homeData.items.size() : 0;
        addRow(entryRow("home-things", "folder", "Le tue cose",
                count == 0 ? "Foto, documenti e pensieri che vedi solo tu" : count == 1 ? "1 cosa, la vedi solo tu" : count + " cose, le vedi solo tu",
                new ActivityActionCallback(this, 9)));
        addRow(entryRow("home-gifts", "gift", "I regali che hai tenuto", "Le copie che ti hanno regalato", new ActivityActionCallback(this, 11)));

        // The recovery key row: its second line follows the recovery file status.
        LinearLayout keyRow = new LinearLayout(this);
        keyRow.setOrientation(LinearLayout.HORIZONTAL);
        keyRow.setGravity(Gravity.CENTER_VERTICAL);
        keyRow.setTag("home-key");
        keyRow.setMinimumHeight(dp(64));
        keyRow.setPadding(dp(14), dp(10), dp(12), dp(10));
        keyRow.setBackground(TableProtocol.createSolidDrawable(theme().surface, dp(12), theme().border, dp(1)));
        keyRow.setOnClickListener(new DraraNexClickListener(this, 3));
        keyRow.addView(TableProtocol.createIconView(this, "key", theme().accent, 24));
        LinearLayout keyLabel = buildLabelBlock("La chiave", "Se perdi il telefono, ritrovi il tuo account");
        recoveryKeyView = (TextView) keyLabel.getChildAt(1);
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
        keyParams.setMarginStart(dp(12));
        keyRow.addView(keyLabel, keyParams);
        keyRow.addView(TableProtocol.createIconView(this, "chev", theme().onSurfaceMuted, 18));
        keyRow.setContentDescription("La chiave. Se perdi il telefono, ritrovi il tuo account");
        recoveryRow = keyRow;
        addRow(keyRow);

        boolean dormant = current.status == KitState.DORMANT || current.needsKit;
        addRow(entryRow("home-account", "people", "Il tuo account",
                dormant ? "Completa il recupero del tuo account" : current.label == null ? "Nome e file di recupero" : current.label,
                new ActivityActionCallback(this, dormant ? 6 : 5)));

        body.addView(TableProtocol.createLabel(this, "Impostazioni", false), TableProtocol.createMarginParams(this, 24, 0, 0, 28));
        addRow(entryRow("home-notifications", "phone", "Avvisi sul telefono", "Senza nomi n\u00e9 contenuti",
                new ActivityAction2(this, 1)));
        addRow(entryRow("home-relays", "stack", "I tuoi relay", "Dove passano i tuoi messaggi",
                new ActivityAction2(this, 2)));
        addRow(entryRow("home-theme", "pen", "Aspetto", "Chiaro, scuro o come il telefono", new ActivityActionCallback(this, 13)));
        addRow(entryRow("home-about", "doc", "Come funziona", "Idee, funzionamento e limiti",
                new ActivityAction2(this, 3)));
        ((RefreshScheduler) refresher.getValue()).requestRefresh();
    }

    public final void buildThings() {
        body.addView(TableProtocol.createTitleTextWithDefaults(this, "Le tue cose", "le vedi solo tu.", 0.0F, 8));
        VaultSnapshot things = homeData;
        if (things == null) {
            body.addView(TableProtocol.createBodyText(this, "Apriamo le tue cose\u2026"), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
            if (!busy) loadThings();
            return;
        }
        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        Button photo = TableProtocol.createActionButton(this, "Una foto", ButtonStyle.SOFT, "cose-add-photo", "photo", null, 0);
        photo.setOnClickListener(new HapticClickListener(this, new ActivityAction2(this, 11), 0));
        actions.addView(photo, new LinearLayout.LayoutParams(0, -2, 1.0F));
        LinearLayout.LayoutParams second = new LinearLayout.LayoutParams(0, -2, 1.0F);
        second.setMarginStart(dp(8));
        Button document = TableProtocol.createActionButton(this, "Un documento", ButtonStyle.SOFT, "cose-add-document", "doc", null, 0);
        document.setOnClickListener(new HapticClickListener(this, new ActivityAction2(this, 0), 0));
        actions.addView(document, second);
        LinearLayout.LayoutParams third = new LinearLayout.LayoutParams(0, -2, 1.0F);
        third.setMarginStart(dp(8));
        Button thought = TableProtocol.createActionButton(this, "Un pensiero", ButtonStyle.SOFT, "cose-add-text", "pen", null, 0);
        thought.setOnClickListener(new DraraNexClickListener(this, 0));
        actions.addView(thought, third);
        body.addView(actions, TableProtocol.createMarginParams(this, 16, 0, 0, 28));

        List items = things.items;
        if (items.isEmpty()) {
            body.addView(TableProtocol.createBodyText(this,
                    "Qui conservi foto, documenti e pensieri cifrati su questo telefono. Nessuno li vede finch\u00e9 non li metti su un tavolo."),
                    TableProtocol.createMarginParams(this, 18, 0, 0, 28));
            return;
        }
        int photos = 0;
        for (Object item : items) {
            if (((ImageSource2) item).kind != DocumentType.TEXT) photos++;
        }
        if (photos > 1) {
            addRow(entryRow("cose-pile", "stack", "Sfoglia la pila", photos + " foto e documenti", new ActivityAction2(this, 6)));
        }
        int token = navToken;
        for (Object item : items) {
            ImageSource2 thing = (ImageSource2) item;
            LinearLayout row = buildRow("cose-item", thing.title + ", " + kindLabel(thing.kind), null);
            row.setOnClickListener(new HapticClickListener(this, new ModeSwitchTask(this, new ListItem(thing.id, null, thing.title, false), 1), 0));
            row.addView(TableProtocol.createIconView(this, thing.kind == DocumentType.TEXT ? "pen" : thing.kind == DocumentType.PHOTO ? "photo" : "doc", theme().accent, 24));
            LinearLayout label = buildLabelBlock(thing.title, kindLabel(thing.kind));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
            params.setMarginStart(dp(12));
            row.addView(label, params);
            if (thing.kind == DocumentType.TEXT) {
                // The first lines of a thought replace the kind once they are read.
                getApp().ioPool.execute(new ActivityUnlockTask(token, this, thing, (TextView) label.getChildAt(1), 0));
            }
            addRow(row);
        }
    }

    public final void buildPile() {
        header.getTitle().setText("La pila");
        header.getTitle().setVisibility(View.VISIBLE);
        VaultSnapshot things = homeData;
        if (things == null) {
            navigateBack();
            return;
        }
        LinearLayout grid = null;
        int column = 0;
        int token = navToken;
        for (Object item : things.items) {
            ImageSource2 thing = (ImageSource2) item;
            if (thing.kind == DocumentType.TEXT) continue;
            if (grid == null || column == 2) {
                grid = new LinearLayout(this);
                grid.setOrientation(LinearLayout.HORIZONTAL);
                body.addView(grid, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
                column = 0;
            }
            SquareImageView image = new SquareImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(thing.title);
            image.setOnClickListener(new HapticClickListener(this, new ModeSwitchTask(this, new ListItem(thing.id, null, thing.title, false), 0), 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
            if (column == 1) params.setMarginStart(dp(10));
            grid.addView(image, params);
            loadImageInto(image, thing, new CodeCallback(16));
            column++;
        }
        if (grid != null && column == 1) {
            grid.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1.0F));
        }
    }

    public final ImageSource2 findThing(String id) {
        VaultSnapshot things = homeData;
        if (things == null || id == null) return null;
        for (Object item : things.items) {
            if (id.equals(((ImageSource2) item).id)) return (ImageSource2) item;
        }
        return null;
    }

    public final void buildObject() {
        final ImageSource2 thing = findThing(objectId);
        if (thing == null) {
            body.addView(TableProtocol.createBodyText(this, "Questo contenuto non \u00e8 pi\u00f9 disponibile."),
                    TableProtocol.createMarginParams(this, 12, 0, 0, 28));
            return;
        }
        setTopTitle(thing.title, "solo tu \u00b7 " + kindLabel(thing.kind));
        body.addView(TableProtocol.createBodyText(this, "Apriamo\u2026"), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        final int token = navToken;
        final DraraNexApplication app = getApp();
        app.ioPool.execute(new ActivityUnlockTask(token, this, thing, null, 2));
    }

    /** A paged document inside an object page: one page at a time with previous/next. */
    public final LinearLayout addDocumentView(LinearLayout container, ImageSource2 thing) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        PageImageView pageView = new PageImageView(this);
        card.addView(pageView, new LinearLayout.LayoutParams(-1, dp(420)));
        TextView caption = TableProtocol.createBodyTextSmall(this, "", 12.5F);
        card.addView(caption, TableProtocol.createMarginParams(this, 6, 0, 0, 28));
        LinearLayout navigation = new LinearLayout(this);
        navigation.setOrientation(LinearLayout.HORIZONTAL);
        card.addView(navigation, TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        container.addView(card, TableProtocol.createMarginParams(this, 6, 0, 0, 28));
        loadPdfPage(this, thing, pageView, new RegexPattern(), caption, navigation, 0);
        return card;
    }

    /** The card shown for a document kept as a PDF, which this screen does not render. */
    public final LinearLayout buildPdfCard() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setBackground(TableProtocol.createSolidDrawable(theme().surface, dp(8), theme().border, dp(1)));
        card.addView(TableProtocol.createIconView(this, "doc", theme().onSurfaceMuted, 48));
        return card;
    }

    public final void buildCompose() {
        boolean text = pickerMedia == DocumentType.TEXT;
        header.getTitle().setText(text ? "Un pensiero" : pickerMedia == DocumentType.PHOTO ? "Una foto" : "Un documento");
        header.getTitle().setVisibility(View.VISIBLE);
        if (text) {
            final EditText title = textField("Titolo", 80, false);
            body.addView(title, TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            final EditText content = textField("Scrivi qui il tuo pensiero", 4000, true);
            body.addView(content, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
            addFooterButton(TableProtocol.createActionButton(this, "Conserva tra le tue cose", ButtonStyle.PRIMARY, "compose-save",
                    null, new CapturedAction(this, content, title, 7), 48));
            return;
        }
        byte[] bytes = docBytes;
        if (bytes == null && !busy && ((CancellableRequestHolder) documentRequests.getValue()).currentRequest == null) {
            // Nothing is read any more and nothing arrived: the read failed, so back to the page that picked.
            navigateBack();
            return;
        }
        if (bytes == null) {
            body.addView(TableProtocol.createBodyText(this, pickerMedia == DocumentType.PHOTO ? "Apriamo la foto\u2026" : "Prepariamo le pagine\u2026"),
                    TableProtocol.createMarginParams(this, 12, 0, 0, 28));
            return;
        }
        if (pendingBitmap != null) {
            ImageView preview = new ImageView(this);
            preview.setAdjustViewBounds(true);
            preview.setMaxHeight(dp(320));
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            preview.setImageBitmap(pendingBitmap);
            body.addView(preview, TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        } else {
            body.addView(buildPdfCard(), TableProtocol.createMarginParams(this, 8, 0, dp(160), 12));
        }
        EditText title = textField("Titolo", 80, false);
        body.addView(title, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        body.addView(TableProtocol.createBodyTextSmall(this, "La copia resta cifrata su questo telefono. L\u2019originale resta dov\u2019\u00e8.", 12.5F),
                TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        addFooterButton(TableProtocol.createActionButton(this, "Conserva tra le tue cose", ButtonStyle.PRIMARY, "compose-save",
                null, new CapturedAction(this, title, bytes, 6), 48));
    }

    public final EditText textField(String hint, int maxLength, boolean multiline) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.setSaveEnabled(false);
        TableProtocol.styleEditText(field);
        if (multiline) {
            field.setMinLines(5);
            field.setGravity(Gravity.TOP | Gravity.START);
        } else {
            field.setSingleLine();
        }
        return field;
    }

    /** "Come funziona": the info pages, listed by title. */
    public final void buildAbout() {
        header.getTitle().setText("Idee, funzionamento e limiti");
        header.getTitle().setVisibility(View.VISIBLE);
        body.addView(TableProtocol.createBodyText(this,
                "Ci si conosce di persona. Ci si siede a un tavolo. Quello che appoggi lo vede chi \u00e8 seduto, e se ne va con te quando ti alzi."),
                TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        // Opening the pages starts their refresh from the web; fetched pages show from the next opening.
        ((unnamed.InfoFetcher) getApp().contactStore.getValue()).editorial.refreshInBackground();
        for (Object item : infoPages()) {
            EditorialPage info = (EditorialPage) item;
            Button button = TableProtocol.createActionButton(this, info.pageTitle, ButtonStyle.SOFT, "info-" + info.pageId, null, null, 0);
            button.setOnClickListener(new unnamed.ActionClickListener(this, info, 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = dp(10);
            body.addView(button, params);
        }
    }

    /** One info page; links written as [text](pageId) lead to the other pages. */
    public final void buildInfoPage(String pageId) {
        EditorialPage found = null;
        for (Object item : infoPages()) {
            if (((EditorialPage) item).pageId.equals(pageId)) found = (EditorialPage) item;
        }
        if (found == null) {
            body.addView(TableProtocol.createBodyText(this, "Questa pagina non \u00e8 disponibile."), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            return;
        }
        header.getTitle().setText(found.pageTitle);
        header.getTitle().setVisibility(View.VISIBLE);
        for (String paragraph : found.pageMarkdown.split("\n\n")) {
            if (paragraph.startsWith("## ")) {
                body.addView(TableProtocol.createDisplayText(this, paragraph.substring(3), 20.0F), TableProtocol.createMarginParams(this, 16, 0, 0, 28));
                continue;
            }
            StringBuilder plain = new StringBuilder();
            ArrayList<int[]> spans = new ArrayList<>();
            ArrayList<String> targets = new ArrayList<>();
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\[([^]\\n]{1,512})]\\(([^)\\n]{1,128})\\)").matcher(paragraph);
            int last = 0;
            while (matcher.find()) {
                plain.append(paragraph, last, matcher.start());
                int start = plain.length();
                plain.append(matcher.group(1));
                spans.add(new int[]{start, plain.length()});
                String target = EditorialParser.pageIdFromUrl(matcher.group(2));
                targets.add(target != null ? target : matcher.group(2));
                last = matcher.end();
            }
            plain.append(paragraph.substring(last));
            SpannableString spannable = new SpannableString(plain.toString());
            for (int i = 0; i < spans.size(); i++) {
                spannable.setSpan(new ActivityLinkSpan(this, targets.get(i)), spans.get(i)[0], spans.get(i)[1], 0);
            }
            TextView view = TableProtocol.createBodyText(this, "");
            view.setText(spannable);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            body.addView(view, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
        }
    }

    /** The info pages: the newer of the bundled info-v1.json and the copy cached from the web; an unreadable bundle gives no pages. */
    public final List infoPages() {
        try {
            return (List) ((unnamed.InfoFetcher) getApp().contactStore.getValue()).editorial.resolve().content.pages;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ThemeHelper.themedContext(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openInstances.add(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(TableProtocol.getThemeColors(this).background);
        frame = frameLayout;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setSaveEnabled(false);
        rootLayout.setOnApplyWindowInsetsListener(new ActivityInsetsListener(0));
        root = rootLayout;
        BackHeaderView backHeader = new BackHeaderView(this, "back", new ActivityAction2(this, 4));
        header = backHeader;
        topTitle = backHeader.getTitle();
        topSub = backHeader.getSub();
        root.addView(backHeader);
        OperationProgressView progressView = new OperationProgressView(this);
        progress = progressView;
        root.addView(progressView);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(20), dp(12), dp(20), dp(28));
        content.setClipChildren(false);
        content.setClipToPadding(false);
        body = content;
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        scroll = scrollView;
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setPadding(dp(20), dp(10), dp(20), dp(14));
        footerLayout.setVisibility(View.GONE);
        footer = footerLayout;
        root.addView(footerLayout);
        String place = getIntent().getStringExtra("org.draranex.app.PLACE");
        page = Objects.equals(place, "cose") ? "cose" : "home";
        navTab = Objects.equals(page, "cose") ? BarTab.COSE : BarTab.INGRESSO;
        NavBarView bar = new NavBarView(this, navTab);
        bar.setLocal(new ActivityActionCallback(this, 16));
        navBar = bar;
        root.addView(bar);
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
        rebuildScreen();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String place = intent.getStringExtra("org.draranex.app.PLACE");
        if (!busy && place != null && PAGE_NAMES.contains(place) && !Objects.equals(place, page)) {
            navigate(place);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        leavingTable = false;
        if (!AppLockGate.requireUnlocked(this)) {
            return;
        }
        resumed = true;
        root.setVisibility(View.VISIBLE);
        resultHolder.resume();
        ((RefreshScheduler) refresher.getValue()).start();
        if (!busy) {
            loadThings();
        }
        handlePendingUri();
    }

    @Override
    public final void onPause() {
        resumed = false;
        ((RefreshScheduler) refresher.getValue()).stop();
        root.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        navToken++;
        openInstances.remove(this);
        resultHolder.close();
        ((CancellableRequestHolder) documentRequests.getValue()).cancelCurrent();
        uiHandler.removeCallbacksAndMessages(null);
        DialogController dialog = loadJob;
        loadJob = null;
        if (dialog != null) dialog.dismissDialog();
        clearDraft();
        for (Object bitmap : bitmaps) {
            ((Bitmap) bitmap).recycle();
        }
        bitmaps.clear();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        navigateBack();
    }

}
