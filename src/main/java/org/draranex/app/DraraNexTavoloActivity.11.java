package org.draranex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.BarTab;
import unnamed.SocialTableSnapshot;
import unnamed.NavBarView;
import unnamed.ListUtil;
import unnamed.TavoloPage;
import unnamed.RouteEntry;
import unnamed.GiftPanelView;
import unnamed.SafeLazy;
import unnamed.ActionRunnable;
import unnamed.ImageCallback;
import unnamed.ActivityTask;
import unnamed.LiveTableHandle;
import unnamed.RenderedMedia;
import unnamed.TimestampedValue;
import unnamed.SpeakerHintView;
import unnamed.ClippedFrameLayout;
import unnamed.SerialDispatcher;
import unnamed.TableStandHandler;
import unnamed.Session3;
import unnamed.PendingTask;
import unnamed.TavoloHandler;
import unnamed.ShownNote;
import unnamed.RegexPattern;
import unnamed.EmptyItemList;
import unnamed.ViewAction;
import unnamed.RequestStillCurrent;
import unnamed.TableEventTask;
import unnamed.AccessibilityHelper;
import unnamed.TableController;
import unnamed.SecureBuffer;
import unnamed.VisibleMedia;
import unnamed.ObjectDescription;
import unnamed.ThrowHelpers;
import unnamed.TableProtocol;
import unnamed.TableObserveTask;
import unnamed.SwitchRunnable;
import unnamed.OperationProgressView;
import unnamed.StateRunnable;
import unnamed.ButtonStyle;
import unnamed.ActivityClickListener3;
import unnamed.BackCallbacks;
import unnamed.AppSession;
import unnamed.ByteArrays;
import unnamed.CertificateBase;
import unnamed.BackDispatcher;
import unnamed.Channel3;
import unnamed.MediaImportTarget;
import unnamed.AppLockGate;
import unnamed.ToneController;
import unnamed.Objects2;
import unnamed.ActivityInsetsListener;

// Tavolo screen: builds the header, body and footer views, handles activity results and the
// lifecycle callbacks, and binds table images into their containers.
public final class DraraNexTavoloActivity extends Activity {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public String currentPlaceId;
    public String currentCategory;
    public List tableItems;
    public SocialTableSnapshot currentTable2;
    public boolean active;
    public boolean busy;
    public Uri imageUri;
    public Bitmap photoBitmap;
    public long currentAccountId;
    public long requestTime;
    public final TableEventTask tableEventTask;
    public final ArrayList pendingItems;
    public final IdentityHashMap identityCache;
    public final ArrayList cachedImages;
    public final HashMap imageCache;
    public final HashMap rankMap;
    public long lastRefreshTime;
    public final HashMap animStartFrames;
    public final HashSet seenIds;
    public ObjectDescription cardFormat;
    public final HashMap colorMap;
    public List lastGuestList;
    public final SafeLazy lazyLayout;
    public final SwitchRunnable dispatcher;
    public PendingTask pendingAction;
    public LinearLayout root;
    public LinearLayout body;
    public ScrollView contentScroll;
    public LinearLayout tableFooter;
    public GiftPanelView cardRenderer;
    public MediaImportTarget cardHost;
    public TextView titleView;
    public TextView headerTitle;
    public TextView relayOriginView;
    public TextView hintText;
    public TextView statusView;
    public TextView noteView;
    public ClippedFrameLayout rootFrame;
    public LinearLayout topBar;
    public OperationProgressView operationProgress;
    public LinearLayout bottomLayout;
    public NavBarView bottomBar;
    public boolean finishOnBack;
    public boolean backToHome;
    public boolean giftsLoaded;
    public boolean proposeActive;
    public boolean loading;
    public TextView counterView;
    public boolean resumed;
    public SpeakerHintView activeRequest;
    public Button actionButton;
    public AlertDialog confirmDialog;
    public AlertDialog mainDialog;
    public AlertDialog dialog;
    public Session3 cardBinder;
    public FrameLayout container;
    public EditText searchField;
    public SocialTableSnapshot contactSource;
    public LinearLayout contentLayout;
    public FrameLayout scrollHost;
    public LinearLayout cardsContainer;
    public LinearLayout topSub;
    public LinkedHashMap aliasMap;
    public long editCounter;
    public BackDispatcher backCallback;
    public long generation;
    public Button actionButton3;

    @Override
    @SuppressWarnings("deprecation")
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only results for request code 7401 that arrive while a pick is outstanding are handled;
        // a stale or duplicate result is ignored because busy is cleared on the first one.
        if (i != 7401 || !this.busy) {
            return;
        }
        this.busy = false;
        Uri data2 = intent != null ? intent.getData() : null;
        // -1 is Activity.RESULT_OK. A cancelled pick, a missing URI, a scheme other than "content"
        // or a missing cardHost all drop the import and fall back to the tables screen.
        if (i2 != -1 || !Objects2.equal(data2 != null ? data2.getScheme() : null, "content") || this.cardHost == null) {
            resetState2();
            this.screen = "tables";
            if (this.active) {
                renderScreen(null);
                return;
            }
            return;
        }
        // The URI is kept even when the activity is not active, but the upload starts only while
        // it is active.
        this.imageUri = data2;
        if (this.active) {
            startUpload();
        }
    }

    @Override
    public final void onBackPressed() {
        goBack();
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onCreate(Bundle savedInstanceState) {
        int night;
        super.onCreate(savedInstanceState);
        // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which keeps this window out of
        // screenshots, recordings and non-secure displays.
        getWindow().addFlags(8192);
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33+ back gestures go through OnBackInvokedDispatcher; the callback is kept so
            // onDestroy can unregister it.
            BackDispatcher callback = new BackDispatcher(4, new ActivityTask(this, 0));
            BackCallbacks.register(getOnBackInvokedDispatcher(), callback);
            this.backCallback = callback;
        }
        Intent launchIntent = getIntent();
        // A launch with PLACE "gifts" opens straight on the gift list, and back then finishes the
        // activity.
        this.finishOnBack = Objects2.equal(launchIntent != null ? launchIntent.getStringExtra("org.draranex.app.PLACE") : null, "gifts");
        boolean openPropose = false;
        this.giftsLoaded = this.finishOnBack;
        if (this.finishOnBack) {
            this.screen = "gifts";
        }
        // The "propose" request is read only on a fresh start, so recreating the activity with
        // saved state does not open it again.
        if (savedInstanceState == null) {
            Intent startIntent = getIntent();
            openPropose = Objects2.equal(startIntent != null ? startIntent.getStringExtra("org.draranex.app.PLACE") : null, "propose");
        }
        this.backToHome = openPropose;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(getPalette().background);
        rootLayout.setSaveEnabled(false);
        // 8 is IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, which keeps the whole screen out of
        // autofill.
        rootLayout.setImportantForAutofill(8);
        this.root = rootLayout;
        rootLayout.setOnApplyWindowInsetsListener(new ActivityInsetsListener(6));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(16);
        bar.setPadding(numberWord(6), numberWord(8), numberWord(16), numberWord(6));
        this.topBar = bar;
        Button backButton = new Button(this);
        backButton.setTag("table-back");
        backButton.setText("");
        backButton.setContentDescription("Indietro");
        backButton.setSaveEnabled(false);
        backButton.setStateListAnimator(null);
        backButton.setMinWidth(numberWord(48));
        backButton.setMinimumWidth(numberWord(48));
        backButton.setMinHeight(numberWord(48));
        backButton.setMinimumHeight(numberWord(48));
        backButton.setPadding(numberWord(12), 0, 0, 0);
        backButton.setCompoundDrawablesRelative(TableProtocol.icon(this, "back", getPalette().secondaryText, 22), null, null, null);
        backButton.setBackground(new RippleDrawable(ColorStateList.valueOf(438446122), null, TableProtocol.roundedBackground(-1, numberWord(24), null, 0)));
        backButton.setOnClickListener(new ActivityClickListener3(this, 0));
        this.actionButton = backButton;
        LinearLayout topBarLayout = this.topBar;
        if (topBarLayout == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        topBarLayout.addView(backButton, new LinearLayout.LayoutParams(numberWord(48), numberWord(48)));

        LinearLayout titleColumn = new LinearLayout(this);
        titleColumn.setOrientation(1);
        titleColumn.setPadding(numberWord(4), 0, 0, 0);
        TextView title = TableProtocol.titleText(this, "", 20.0f);
        title.setMaxLines(2);
        this.headerTitle = title;
        titleColumn.addView(title);
        LinearLayout subRow = new LinearLayout(this);
        subRow.setOrientation(0);
        subRow.setGravity(16);
        this.topSub = subRow;
        this.counterView = TableProtocol.styledText(this, "", 12.0f, 400, getPalette().secondaryText);
        LinearLayout topSubLayout = this.topSub;
        if (topSubLayout == null) {
            Objects2.throwUninitialized("topSub");
            throw null;
        }
        titleColumn.addView(topSubLayout, TableProtocol.rowParams(this, 2, 0, 0, 28));
        TextView relayOrigin = TableProtocol.captionText(this, "", 12.0f);
        relayOrigin.setTag("table-relay-origin");
        relayOrigin.setVisibility(8);
        this.relayOriginView = relayOrigin;
        titleColumn.addView(relayOrigin, TableProtocol.rowParams(this, 3, 0, 0, 28));
        ViewGroup topBarGroup = this.topBar;
        if (topBarGroup == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        // Zero width with weight 1 lets the title column take all the space left between the back
        // button and the actions row.
        topBarGroup.addView(titleColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        LinearLayout actionsRow = new LinearLayout(this);
        actionsRow.setOrientation(0);
        actionsRow.setGravity(16);
        actionsRow.setVisibility(8);
        actionsRow.setClipChildren(false);
        // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which hides the row and its
        // children from accessibility services while it is gone.
        actionsRow.setImportantForAccessibility(4);
        this.bottomLayout = actionsRow;

        LinearLayout topBarActions = this.topBar;
        if (topBarActions == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        ViewGroup.MarginLayoutParams actionsParams = new LinearLayout.LayoutParams(-2, -2);
        actionsParams.setMarginEnd(numberWord(2));
        topBarActions.addView(actionsRow, actionsParams);
        LinearLayout rootForBar = this.root;
        if (rootForBar == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        LinearLayout topBarView = this.topBar;
        if (topBarView == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        rootForBar.addView(topBarView);
        OperationProgressView progressView = new OperationProgressView(this);
        this.operationProgress = progressView;
        LinearLayout rootForProgress = this.root;
        if (rootForProgress == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForProgress.addView(progressView);
        TextView statusLine = createTitleView(this, "", 14.0f);
        statusLine.setVisibility(8);
        statusLine.setMaxLines(1);
        statusLine.setEllipsize(TextUtils.TruncateAt.END);
        statusLine.setPadding(numberWord(20), 0, numberWord(20), numberWord(8));
        statusLine.setTextColor(getPalette().secondaryText);
        this.titleView = statusLine;
        LinearLayout rootForStatus = this.root;
        if (rootForStatus == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForStatus.addView(statusLine);
        Button recoveryButton = TableProtocol.button(this, "", ButtonStyle.AMBER, "recovery-pending", "phone", new TavoloHandler(this, 25), 32);
        recoveryButton.setVisibility(8);
        this.actionButton3 = recoveryButton;
        LinearLayout rootForRecovery = this.root;
        if (rootForRecovery == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        ViewGroup.MarginLayoutParams recoveryParams = new LinearLayout.LayoutParams(-1, -2);
        recoveryParams.setMarginStart(numberWord(16));
        recoveryParams.setMarginEnd(numberWord(16));
        recoveryParams.topMargin = numberWord(4);
        rootForRecovery.addView(recoveryButton, recoveryParams);
        TextView hint = createTitleView(this, "", 14.0f);
        hint.setPadding(numberWord(20), numberWord(8), numberWord(20), numberWord(10));
        hint.setVisibility(8);
        // 1 is ACCESSIBILITY_LIVE_REGION_POLITE, so hint changes are announced without
        // interrupting speech.
        hint.setAccessibilityLiveRegion(1);
        this.hintText = hint;
        LinearLayout rootForHint = this.root;
        if (rootForHint == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForHint.addView(hint);
        LinearLayout bodyColumn = new LinearLayout(this);
        bodyColumn.setOrientation(1);
        bodyColumn.setPadding(numberWord(20), numberWord(10), numberWord(20), numberWord(32));
        bodyColumn.setClipChildren(false);
        bodyColumn.setClipToPadding(false);
        this.body = bodyColumn;
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipChildren(false);
        LinearLayout bodyLayout = this.body;
        if (bodyLayout == null) {
            Objects2.throwUninitialized("body");
            throw null;
        }
        scroll.addView(bodyLayout);
        this.contentScroll = scroll;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setClipChildren(false);
        ScrollView scrollView = this.contentScroll;
        if (scrollView == null) {
            Objects2.throwUninitialized("contentScroll");
            throw null;
        }
        frameLayout.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        this.scrollHost = frameLayout;
        LinearLayout rootForScroll = this.root;
        if (rootForScroll == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        // Zero height with weight 1 makes the scroll area fill whatever height the header rows and
        // footer leave free.
        rootForScroll.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(1);
        footer.setBackgroundColor(getPalette().background);
        footer.setPadding(numberWord(16), numberWord(8), numberWord(16), numberWord(10));
        footer.setVisibility(8);
        this.tableFooter = footer;
        LinearLayout rootForFooter = this.root;
        if (rootForFooter == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForFooter.addView(footer);
        NavBarView navBarView = new NavBarView(this, BarTab.TAVOLI);
        this.bottomBar = navBarView;
        LinearLayout rootForNav = this.root;
        if (rootForNav == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForNav.addView(navBarView);
        ClippedFrameLayout frame = new ClippedFrameLayout(this);
        LinearLayout rootView = this.root;
        if (rootView == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        frame.addView(rootView, new FrameLayout.LayoutParams(-1, -1));
        this.rootFrame = frame;
        setContentView(frame);
        if (Build.VERSION.SDK_INT >= 30) {
            // 48 masks the night bits of uiMode (UI_MODE_NIGHT_MASK) and 32 is UI_MODE_NIGHT_YES.
            if ((getResources().getConfiguration().uiMode & 48) == 32) {
                night = 1;
            } else {
                night = 0;
            }
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                // 24 combines the light status-bar (8) and light navigation-bar (16) appearance
                // flags, so dark icons are used only in day mode.
                AccessibilityHelper.setBarAppearance(insetsController, night != 0 ? 0 : 24);
            }
        }
        LinearLayout rootForInsets = this.root;
        if (rootForInsets == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForInsets.requestApplyInsets();
        // The gifts-only entry hides the bottom navigation and uses a smaller top padding before
        // drawing the list.
        if (Objects2.equal(this.screen, "gifts")) {
            renderTopBar(false);
            NavBarView navBar = this.bottomBar;
            if (navBar == null) {
                Objects2.throwUninitialized("bottomBar");
                throw null;
            }
            navBar.setVisibility(8);
            LinearLayout bodyView = this.body;
            if (bodyView == null) {
                Objects2.throwUninitialized("body");
                throw null;
            }
            bodyView.setPadding(numberWord(20), numberWord(6), numberWord(20), numberWord(32));
            renderGiftList();
        }
    }

    @Override
    public final void onDestroy() {
        // The tone controller is released here as well as on pause, so it is torn down even if
        // pause cleanup did not complete.
        ToneController tone = (ToneController) this.lazyLayout.get();
        CertificateBase registry = tone.registry;
        registry.listener = null;
        ((LinkedHashSet) registry.subscribers).clear();
        tone.release();
        Session3 session3 = this.cardBinder;
        if (session3 != null) {
            session3.close();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            BackDispatcher callback = this.backCallback;
            if (callback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
            }
        }
        resetState2();
        applyRelayFilter(null);
        // Passing null drops every pending runnable and message on the main handler, so none of
        // them runs against a destroyed activity.
        this.mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        this.active = false;
        this.resumed = false;
        // Each pause gets a new generation value.
        this.generation++;
        this.loading = false;
        GiftPanelView renderer = this.cardRenderer;
        if (renderer != null) {
            renderer.cancel();
        }
        this.pendingAction = null;
        // An open proposal is abandoned on pause: editCounter moves on, the table is cleared and
        // the screen returns to the tables list.
        if (Objects2.equal(this.screen, "propose") && this.proposeActive) {
            this.editCounter++;
            this.currentTable2 = null;
            this.screen = "tables";
        }
        this.proposeActive = false;
        updateKeepScreenOn();
        ToneController tone = (ToneController) this.lazyLayout.get();
        CertificateBase registry = tone.registry;
        registry.listener = null;
        ((LinkedHashSet) registry.subscribers).clear();
        tone.release();
        Dialog dialog = this.mainDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.mainDialog = null;
        Session3 session3 = this.cardBinder;
        if (session3 != null) {
            session3.close();
        }
        Dialog dialog2 = this.confirmDialog;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        this.confirmDialog = null;
        Dialog dialog3 = this.dialog;
        if (dialog3 != null) {
            dialog3.dismiss();
        }
        this.dialog = null;
        this.contactSource = null;
        // While a pick is outstanding (busy) the import state is kept, so the result that arrives
        // after the picker closes can still be used.
        if (!this.busy && this.cardHost != null) {
            resetState2();
            this.screen = "tables";
        }

        OperationProgressView operationProgressView = this.operationProgress;
        if (operationProgressView == null) {
            Objects2.throwUninitialized("operationProgress");
            throw null;
        }
        operationProgressView.setOperation(null);
        // The talk screen's views are dropped on pause; onResume renders that screen again.
        if (Objects2.equal(this.screen, "talk")) {
            LinearLayout bodyView = this.body;
            if (bodyView == null) {
                Objects2.throwUninitialized("body");
                throw null;
            }
            bodyView.removeAllViews();
        }
        this.activeRequest = null;
        this.searchField = null;
        this.container = null;
        this.lastGuestList = EmptyItemList.INSTANCE;
        this.colorMap.clear();
        this.mainHandler.removeCallbacks(this.dispatcher);
        TableController controller = getSession();
        // The controller fields below are changed only on the main thread; any other thread fails
        // the check and stops here.
        if (!Objects2.equal(Looper.myLooper(), Looper.getMainLooper())) {
            ThrowHelpers.fail("Check failed.");
            return;
        }
        // The connection is read before it is set to null, so the StateRunnable at the end
        // receives the connection that was live at pause.
        LiveTableHandle handle = controller.connection;
        controller.presenceHelper = null;
        controller.pendingRefresh.set(null);
        synchronized (controller.stateLock) {
            controller.active = false;
            // Both counters move under stateLock, so a token taken before this pause no longer
            // matches the current revision or foreground token.
            controller.revision.incrementAndGet();
            controller.foregroundToken.incrementAndGet();
            controller.lastSession = null;
            controller.resumed.set(false);
            AppSession session = controller.session;
            if (session != null) {
                session.engine.stop();
                session.shutdown();
            }
            LiveTableHandle current = controller.connection;
            if (current != null) {
                Channel3 channel = current.stream.activeChannel();
                if (channel != null) {
                    channel.cancel();
                }
            }
        }
        controller.cancelJobs();
        controller.connection = null;
        controller.statusSink.post(null);
        SerialDispatcher serial = controller.serialDispatcher;
        AtomicBoolean scheduled = serial.scheduled;
        // compareAndSet lets at most one serial run be queued at a time. If the executor rejects
        // it, the flag is reset so a later call can schedule again.
        if (scheduled.compareAndSet(false, true)) {
            try {
                serial.executor.execute(new ActionRunnable(28, serial));
            } catch (RejectedExecutionException e) {
                scheduled.set(false);
            }
        }
        controller.scheduler.execute(new StateRunnable(controller, handle, 0));
        applyRelayFilter(null);
        // The expanded view is dismissed before super.onPause, after the controller has been
        // detached.
        dismissExpanded(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing resumes while the app lock is closed; the activity then stays inactive until a
        // later onResume passes the gate.
        if (AppLockGate.isUnlocked(this)) {
            ToneController tone = (ToneController) this.lazyLayout.get();
            CertificateBase registry = tone.registry;
            registry.listener = null;
            ((LinkedHashSet) registry.subscribers).clear();
            tone.release();
            this.active = true;
            updateKeepScreenOn();
            this.mainHandler.post(this.dispatcher);

            refreshGiftCount();
            // True when the screen is "giftDetail" or "note"; the flag is handed to the table
            // refresh action.
            boolean noteOpen = ByteArrays.toSet(new String[]{"giftDetail", "note"}).contains(this.screen);
            TableController controller = getSession();
            ViewAction onTables = new ViewAction(this, noteOpen);
            TavoloHandler stateHandler = new TavoloHandler(this, 4);
            if (!Objects2.equal(Looper.myLooper(), Looper.getMainLooper())) {
                ThrowHelpers.fail("Check failed.");
                return;
            }
            controller.presenceHelper = stateHandler;
            long token;
            synchronized (controller.stateLock) {
                controller.active = true;
                // The new revision is taken under the same lock that sets active, and the pending
                // refresh is stored with that token.
                token = controller.revision.incrementAndGet();
            }
            controller.pendingRefresh.set(new TimestampedValue(token, onTables));
            controller.resumed.set(true);
            TavoloPage current = controller.state;
            // Both branches copy the current page with the boolean argument set to false. When any
            // of the three table reasons is pending, the copy also passes an empty item list and
            // uses mask 20479 instead of 32767.
            controller.setState(ListUtil.intersects(ByteArrays.toSet(new String[]{"reason:TABLE_OBSERVE", "reason:TABLE_REFRESH", "reason:TABLE_FOREGROUND"}), ListUtil.toSet(current.reasons))
                    ? TavoloPage.copy(current, null, null, null, null, null, null, null, null, null, false, null, EmptyItemList.INSTANCE, null, null, null, 20479)
                    : TavoloPage.copy(current, null, null, null, null, null, null, null, null, null, false, null, null, null, null, null, 32767));
            // The handler gets the adjusted state at once, before the observe task runs on the
            // scheduler.
            stateHandler.onState(controller.state);
            controller.scheduler.execute(new TableObserveTask(controller, token, 1));
            String str = this.screen;
            if (Objects2.equal(str, "mediaImport")) {
                renderScreen(null);
            }
            String str2 = this.screen;
            if (Objects2.equal(str2, "talk")) {
                renderScreen(null);
            }
            String str3 = this.screen;
            // The gift list is rebuilt only when no card renderer exists.
            if (Objects2.equal(str3, "gifts") && this.cardRenderer == null) {
                renderScreen(null);
            }
        }
    }

    public final void releaseTableSlot(ShownNote shown) {
        ViewGroup container = shown.container;
        SecureBuffer media = shown.media;
        container.removeAllViews();
        // Matches are gathered first and removed in a second loop, since removing from
        // cachedImages while iterating it would throw ConcurrentModificationException.
        ArrayList visibleToRemove = new ArrayList<>();
        for (Object item : this.cachedImages) {
            VisibleMedia visible = (VisibleMedia) item;
            // Entries are matched by identity with the slot's buffer, not by equality.
            if (visible.media == media) {
                visibleToRemove.add(visible);
            }
        }
        for (Object item : visibleToRemove) {
            VisibleMedia visible = (VisibleMedia) item;
            visible.layout.removeAllViews();
            Bitmap bitmap = visible.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.cachedImages.remove(visible);
        }
        // The slot owns exactly one closable: its media buffer when there is one, otherwise its
        // source.
        if (media != null) {
            media.close();
        } else {
            shown.source.close();
        }
        this.pendingItems.remove(shown);
    }

    public final void bindTableImage(SecureBuffer media, LinearLayout layout, boolean fullSize, int size, int variant, boolean interactive, int style, boolean deferred) {
        long accountId = this.currentAccountId;
        ObjectDescription description = media.description;
        // The cache key joins type and id, so an object of type "photo" with id 42 gets the key
        // "photo:42".
        String key = description.type + ":" + description.id;
        // Small previews may reuse an image that is already decoded.
        boolean useCache = !fullSize && size < 112;
        RouteEntry previous = (RouteEntry) this.identityCache.get(layout);
        // Rebinding the same buffer (by identity) with the same variant for the same account is a
        // no-op. The entry's generation field holds the account id.
        if (previous != null && previous.media == media && previous.variant == variant && previous.generation == accountId) {
            return;
        }
        if (previous != null) {
            // Any earlier request for this layout is cancelled before a new one replaces it, so a
            // late result cannot draw over the newer image.
            previous.request.cancel();
        }
        if (useCache) {
            // The cached entry is taken out of the map. It is reused only for the same open
            // buffer; otherwise its bitmap is recycled because nothing else holds it.
            VisibleMedia cached = (VisibleMedia) this.imageCache.remove(key);
            if (cached != null) {
                if (cached.media == media && media.isOpen()) {
                    layout.removeAllViews();

                    addObjectPreview(layout, new RenderedMedia(cached.title, cached.bitmap, 0, null, cached.altText, 12), description, false, size, style, false);
                    this.cachedImages.add(new VisibleMedia(cached.media, layout, cached.bitmap, cached.label, cached.animated, cached.title, cached.order, cached.altText));
                    // The key's rank entry is cleared once the cached image is back on screen.
                    this.rankMap.remove(key);
                    return;
                }
                if (cached.bitmap != null) {
                    cached.bitmap.recycle();
                }
            }
        }
        // The entry needs the request and the request's check needs the entry, so a holder is
        // created first and filled in once the entry exists.
        RegexPattern entryRef = new RegexPattern();
        TableStandHandler standHandler = new TableStandHandler(this, 0);
        TavoloHandler resultHandler = new TavoloHandler(this, 0);
        RequestStillCurrent stillCurrent = new RequestStillCurrent(this, accountId, media, layout, entryRef, fullSize, interactive, description);
        ImageCallback request = new ImageCallback(standHandler, resultHandler, stillCurrent);
        RouteEntry entry = new RouteEntry(media, variant, accountId, request);
        entryRef.value = entry;
        // The layout maps to its latest entry by identity, which is what the early return above
        // compares against.
        this.identityCache.put(layout, entry);
        launchAsyncRender(this, accountId, media, layout, entryRef, request, useCache, size, fullSize, variant, deferred, key, interactive, description, style);
    }

}
