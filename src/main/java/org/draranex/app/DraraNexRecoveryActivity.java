/*
 * Shows the recovery screen for linked connections and their recovery data. onCreate builds a
 * fixed header, a status indicator, a scrollable body and a hidden footer. onResume passes the
 * app-lock check, makes the touch gate the data store's acquirer, pushes the current state through
 * it, and starts sync and periodic refresh. onPause and onDestroy stop the refresh, close the
 * details dialog and reset the gate. refreshDetails redraws the details dialog only when a
 * snapshot of session, file status, items and coverage rows differs from the last one drawn, and
 * touch events hold back the gate's pending task while a finger is down.
 */
package org.draranex.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.draranex.app.alpha4.R;

import unnamed.AccountSnapshot;
import unnamed.ActivityInsetsListener;
import unnamed.BackDispatcher;
import unnamed.BackHeaderView;
import unnamed.BackInvokedCompat;
import unnamed.TableProtocol;
import unnamed.CborFields;
import unnamed.CollectionUtil;
import unnamed.ThemeColors;
import unnamed.ScrollableDialog;
import unnamed.Failures;
import unnamed.AppLockGate;
import unnamed.SwitchingTask;
import unnamed.HapticClickListener2;
import unnamed.PeerState3;
import unnamed.ListUtils;
import unnamed.MainThreadScheduler;
import unnamed.MapDefaults;
import unnamed.Objects2;
import unnamed.RecoveryPeerSnapshot;
import unnamed.RecoveryCoordinator;
import unnamed.MeetingConnection;
import unnamed.RecoveryAction;
import unnamed.RecoveryActivityAction;
import unnamed.RecoveryConnectionKey;
import unnamed.RecoveryCoverageRow;
import unnamed.RecoveryFileStatus;
import unnamed.RecoveryPage;
import unnamed.RefreshScheduler;
import unnamed.Releasable;
import unnamed.SafeLazy;
import unnamed.ValuePair;
import unnamed.StringConcat;
import unnamed.StringUtils;
import unnamed.SyncJob;
import unnamed.ThemeHelper;
import unnamed.ActionRunnable;
import unnamed.Task;
import unnamed.AccessibilityHelper;

public final class DraraNexRecoveryActivity extends Activity {
    public static final int DEFAULT_CODE = 0;
    public BackDispatcher backCallback;
    public boolean resumed;
    public boolean loaded;
    /**
     * Gate shared by dispatchTouchEvent, onResume, onPause and onDestroy; its running flag decides
     * whether touches affect its pending task at all.
     */
    public final MainThreadScheduler touchGate = new MainThreadScheduler(new RecoveryAction(this, 3));
    /**
     * Created lazily on first getValue and used as a RefreshScheduler, started in onResume and
     * stopped in onPause and onDestroy.
     */
    public final SafeLazy coordinator = new SafeLazy(new RecoveryActivityAction(this, 4));
    public final SafeLazy theme = new SafeLazy(new RecoveryActivityAction(this, 5));
    public LinearLayout rootLayout;
    public LinearLayout bodyLayout;
    public LinearLayout footerLayout;
    public Releasable indicatorView;
    public RecoveryFileStatus fileState;
    public RecoveryPage recoveryState = new RecoveryPage();
    public ScrollableDialog dialog;
    public LinearLayout detailsLayout;
    /**
     * Session key (detail, expiresAt) the open dialog belongs to; refreshDetails closes the dialog
     * once the current session no longer equals it.
     */
    public ValuePair lastKey;
    /**
     * Last value tuple drawn into detailsLayout; an equal tuple makes refreshDetails skip the
     * rebuild, and dismissDialog clears it so a reopened dialog always draws.
     */
    public List lastSnapshot;
    public List pendingItems;
    public Map labels = MapDefaults.EMPTY;
    public boolean ready;

    /**
     * Walks the tree depth first and sets enabled on every Button found, but a button tagged
     * "recovery-close" stays enabled even when disabling, so the same string passed to
     * BackHeaderView in onCreate marks the one control that must keep working.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        if (view instanceof Button) {
            Button button = (Button) view;
            button.setEnabled(enabled || Objects2.areEqual(button.getTag(), "recovery-close"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                childAt.getClass();
                setEnabledRecursive(childAt, enabled);
            }
        }
    }

    /**
     * Returns the first code point of the trimmed text upper-cased with Locale.ROOT, so " élan "
     * gives "É" and a surrogate pair such as an emoji stays whole; null-free empty or blank text
     * gives the middle dot instead.
     */
    public static String capitalizeInitial(String str) {
        String A0 = StringUtils.trim(str).toString();
        if (!(A0.length() > 0)) {
            A0 = null;
        }
        if (A0 != null) {
            char[] chars = Character.toChars(A0.codePointAt(0));
            chars.getClass();
            String upperCase = new String(chars).toUpperCase(Locale.ROOT);
            upperCase.getClass();
            return upperCase;
        }
        return "·";
    }

    /**
     * Joins peerId, nickname, label, token and active with colons; equal snapshots give equal
     * strings, so the result can serve as a change key.
     */
    public static String linkKey(RecoveryPeerSnapshot state) {
        return state.peerId + ":" + state.nickname + ":" + state.label + ":" + state.token + ":" + state.active;
    }

    /**
     * The finalizing-but-not-active case is checked before the ordinal switch and gets a longer
     * text; a FINALIZING snapshot that is already active falls through to the switch like any
     * other status.
     */
    public static String statusText(RecoveryPeerSnapshot state) {
        PeerState3 status = state.state;
        boolean finalized = state.active;
        String text;
        if (!finalized && status == PeerState3.FINALIZING) {
            text = "Conferma salvata. I telefoni stanno completando il collegamento. Tieni DraraNex aperta.";
        } else {
            text = null;
        }
        if (text == null) {
            // The cases follow the enum ordinal, so reordering PeerState3 changes which text each
            // status shows. An unmatched ordinal goes to Failures.noBranchMatched.
            switch (status.ordinal()) {
                case 0:
                case 1:
                    return "invio della richiesta: avviene da solo";
                case 2:
                    return StringConcat.concat3("in attesa · chiedi a ", state.host,
                            " di aprire DraraNex mentre la tieni aperta anche tu");
                case 3:
                    return "non ha ancora risposto";
                case 4:
                    return "i telefoni stanno verificando la richiesta";
                case 5:
                    return "ha cambiato telefono";
                case 6:
                    return "conferma salvata · i telefoni completano il collegamento";
                case 7:
                    return "fatto";
                case 8:
                    return "Non possiamo confermare questo collegamento: sono arrivate informazioni incompatibili. Verifica il cambio di telefono con questa persona prima di proseguire.";
                default:
                    Failures.noBranchMatched();
                    return null;
            }
        }
        return text;
    }

    /**
     * Stacks a 22sp title over a 13sp muted body with a 1.38 line-height factor and a 28 bottom
     * margin; refreshDetails uses it for each connection row.
     */
    public final LinearLayout createInfoBlock(String str, String str2) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.addView(TableProtocol.createDisplayText(this, str, 22.0f));
        TextView createDefaultText = TableProtocol.createStyledText(this, str2, 13.0f, 400, ((ThemeColors) theme.getValue()).onSurfaceMuted);
        TableProtocol.setLineHeightFactor(createDefaultText, 1.38f);
        linearLayout.addView(createDefaultText, TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        return linearLayout;
    }

    /**
     * The fields are cleared before dismiss is called, so a refreshDetails triggered while the
     * dialog closes finds dialog null and returns at once.
     */
    public final void dismissDialog() {
        ScrollableDialog dialogHolder = dialog;
        dialog = null;
        detailsLayout = null;
        lastSnapshot = null;
        lastKey = null;
        if (dialogHolder != null) {
            dialogHolder.dismiss();
        }
    }

    /**
     * Converts dp to pixels and rounds to nearest by adding 0.5 before truncation; at density
     * 2.625, dp(14) is 36.75 + 0.5 = 37.25, giving 37.
     */
    public final int dp(int i) {
        return (int) ((i * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public final RecoveryCoordinator getDataStore() {
        Application application = getApplication();
        application.getClass();
        // This cast fails with ClassCastException unless the application class is
        // DraraNexApplication.
        return ((DraraNexApplication) application).getSyncService();
    }

    /**
     * Builds a flat, underlined text button with a 48dp minimum in both directions; the tag is
     * what setEnabledRecursive checks, and clicks reach action through HapticClickListener2.
     */
    public final Button createActionButton(String str, String str2, Task action) {
        Button button = new Button(this);
        button.setText(str);
        button.setTag(str2);
        button.setAllCaps(false);
        button.setSaveEnabled(false);
        button.setStateListAnimator(null);
        button.setTextSize(2, 14.0f);
        Typeface create = Typeface.create(getResources().getFont(R.font.dm_sans), 400, false);
        create.getClass();
        button.setTypeface(create);
        button.setTextColor(((ThemeColors) theme.getValue()).onSurface);
        button.setPaintFlags(button.getPaintFlags() | 8);
        button.setIncludeFontPadding(false);
        button.setGravity(8388627);
        button.setBackground(null);
        button.setMinHeight(dp(48));
        button.setMinimumHeight(dp(48));
        button.setMinWidth(dp(48));
        button.setMinimumWidth(dp(48));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new HapticClickListener2(2, action));
        return button;
    }

    /**
     * Rebuilds the details dialog from recoveryState. It closes the dialog when the shown data no
     * longer applies, compares a tuple of plain values with lastSnapshot to skip identical
     * redraws, then writes a summary, the file status, one line per relay and one row per
     * connection.
     */
    public final void refreshDetails() {
        ValuePair pair;
        Dialog dialog2 = dialog;
        if (dialog2 == null) {
            return;
        }
        AccountSnapshot sessionInfo = recoveryState.session;
        if (sessionInfo != null) {
            pair = new ValuePair(sessionInfo.detail, sessionInfo.expiresAt);
        } else {
            pair = null;
        }
        // The dialog is closed instead of refreshed when the activity is not resumed, the dialog
        // is hidden, there is no session, the session key differs from the one it was opened with,
        // there are no items, or AppLockGate.isLocked returns true.
        if (!resumed || !dialog2.isShowing() || pair == null || !Objects2.areEqual(lastKey, pair) || recoveryState.items.isEmpty() || AppLockGate.isLocked(this)) {
            dismissDialog();
            return;
        }
        RecoveryFileStatus recoveryFileStatus = fileState;
        Map map = recoveryState.extras;
        Set set = recoveryState.selectedIds;
        Iterable iterable = recoveryState.items;
        // Items and coverage rows are copied into lists of plain fields so that the equals check
        // below compares contents, not object identity.
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            MeetingConnection recoveredConnection = (MeetingConnection) it.next();
            arrayList.add(ListUtils.listOf(recoveredConnection.sessionId, recoveredConnection.commitHash, recoveredConnection.note, recoveredConnection.label));
        }
        Iterable iterable2 = recoveryState.warnings;
        ArrayList arrayList2 = new ArrayList(CollectionUtil.sizeOrDefault(iterable2));
        Iterator it2 = iterable2.iterator();
        while (it2.hasNext()) {
            RecoveryCoverageRow recoveryCoverageRow = (RecoveryCoverageRow) it2.next();
            arrayList2.add(ListUtils.listOf(recoveryCoverageRow.key, Boolean.valueOf(recoveryCoverageRow.received), Boolean.valueOf(recoveryCoverageRow.helpsPeer), Boolean.valueOf(recoveryCoverageRow.operational)));
        }
        // Note that lastSnapshot is stored before the detailsLayout null check, so a tuple taken
        // while the layout is missing is not drawn again later unless the data changes.
        List r1 = ListUtils.listOf(pair, recoveryFileStatus, map, set, arrayList, arrayList2);
        if (r1.equals(lastSnapshot)) {
            return;
        }
        lastSnapshot = r1;
        LinearLayout linearLayout = detailsLayout;
        if (linearLayout == null) {
            return;
        }
        linearLayout.removeAllViews();
        linearLayout.addView(TableProtocol.createDisplayText(this, "Dati per il recupero", 24.0f));
        linearLayout.addView(TableProtocol.createBodyTextSmall(this, CborFields.summarize(recoveryState.warnings), 12.5f), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        RecoveryFileStatus recoveryFileStatus2 = fileState;
        linearLayout.addView(TableProtocol.createBodyTextSmall(this, "Il file: ".concat(recoveryFileStatus2 != null ? recoveryFileStatus2.message : "stato non ancora disponibile"), 12.5f), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        linearLayout.addView(TableProtocol.createBodyTextSmall(this, "I dati ricevuti e lo stato del file sono distinti. Un file aggiornato non rende disponibile un relay spento o rimosso.", 12.5f), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        Iterable iterable3 = recoveryState.warnings;
        // Groups coverage rows by relay serviceId; LinkedHashMap keeps relays in the order their
        // first row appears in warnings.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Object key : iterable3) {
            String key2 = ((RecoveryCoverageRow) key).key.serviceId;
            Object obj = linkedHashMap.get(key2);
            if (obj == null) {
                obj = new ArrayList();
                linkedHashMap.put(key2, obj);
            }
            ((List) obj).add(key);
        }
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            String str = (String) entry.getKey();
            List list = (List) entry.getValue();
            // The suffix is dropped as soon as one row of the relay is operational.
            String concat = " · relay non attivo nell’app";
            for (Object row : list) {
                if (((RecoveryCoverageRow) row).operational) {
                    concat = "";
                    break;
                }
            }
            String describeRelay = getDataStore().describeRelay(str);
            // Counts received rows for this relay. For example, three rows with two received and
            // none operational give "... dati ricevuti per 2 su 3 collegamenti · relay non attivo
            // nell’app".
            int i = 0;
            for (Object row : list) {
                // The negative check catches int overflow of the counter and goes to
                // ListUtils.throwCountOverflow.
                if (((RecoveryCoverageRow) row).received && ++i < 0) {
                    ListUtils.throwCountOverflow();
                    throw null;
                }
            }
            TextView createBodyTextSmall = TableProtocol.createBodyTextSmall(this, describeRelay + " · dati ricevuti per " + i + " su " + list.size() + " collegamenti" + concat, 12.5f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = TableProtocol.dpToPx(this, 12.0f);
            layoutParams.bottomMargin = TableProtocol.dpToPx(this, 0.0f);
            linearLayout.addView(createBodyTextSmall, layoutParams);
        }
        for (MeetingConnection recoveredConnection2 : (List<MeetingConnection>) recoveryState.items) {
            LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setOrientation(0);
            linearLayout2.setGravity(16);
            linearLayout2.setPadding(0, dp(12), 0, dp(12));
            String str2 = recoveredConnection2.commitHash;
            String str3 = recoveredConnection2.label;
            String str4 = recoveredConnection2.note;
            // The monogram uses the initial of commitHash, which is also the row title passed to
            // createInfoBlock below.
            linearLayout2.addView(TableProtocol.createMonogram(this, capitalizeInitial(str2), 44), new LinearLayout.LayoutParams(dp(44), dp(44)));
            // Only a single matching row counts; several matches count as none.
            Object obj2 = null;
            boolean found = false;
            Iterator it3 = recoveryState.warnings.iterator();
            while (it3.hasNext()) {
                Object next = it3.next();
                // Rows are matched on a key of sessionId, note and label, so a row under another
                // relay or label never applies to this connection.
                if (((RecoveryCoverageRow) next).key.equals(new RecoveryConnectionKey(recoveredConnection2.sessionId, str4, str3))) {
                    if (found) {
                        obj2 = null;
                        break;
                    }
                    obj2 = next;
                    found = true;
                }
            }
            RecoveryCoverageRow recoveryCoverageRow2 = (RecoveryCoverageRow) obj2;
            String str5 = recoveryCoverageRow2 != null && recoveryCoverageRow2.received ? "dati di recupero ricevuti su questo telefono" : "mancano i dati per recuperare questo collegamento a distanza";
            // Order of precedence: a matched row whose relay is not operational, then a matched
            // row that helps the peer, then a label listed in selectedIds, then the default text;
            // with no matched row only the last two can apply.
            String str6 = recoveryCoverageRow2 != null && !recoveryCoverageRow2.operational ? "Questo relay non è attivo nell’app: il recupero e l’aiuto a distanza sono sospesi. Le persone e le prove conservate restano." : recoveryCoverageRow2 != null && recoveryCoverageRow2.helpsPeer ? "Aiuto preparato su questo telefono." : recoveryState.selectedIds.contains(str3) ? "Il tuo aiuto a questa persona è in preparazione." : "L’aiuto automatico a questa persona non è attivo.";
            LinearLayout createInfoBlock = createInfoBlock(recoveredConnection2.commitHash, getDataStore().describeRelay(str4) + " · " + str5 + ". " + str6);
            // Width 0 with weight 1 lets the text block take all space left beside the 44dp
            // monogram.
            ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            marginLayoutParams.setMarginStart(dp(14));
            linearLayout2.addView(createInfoBlock, marginLayoutParams);
            linearLayout.addView(linearLayout2);
        }
    }

    /**
     * Builds a horizontal card row with a ripple over a rounded background, 16dp padding and a
     * 48dp minimum height; clipping is off so child content can draw past the row bounds.
     */
    public final LinearLayout createRowLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        TableProtocol.styleCard(linearLayout, 0.0f, 0.0f, 14);
        linearLayout.setBackground(new RippleDrawable(ColorStateList.valueOf(337782826), TableProtocol.createRoundedBackground(this, 0.0f, 6), null));
        linearLayout.setPadding(dp(16), dp(16), dp(16), dp(16));
        linearLayout.setMinimumHeight(dp(48));
        linearLayout.setClipChildren(false);
        return linearLayout;
    }

    @Override
    public final void attachBaseContext(Context context) {
        context.getClass();
        // Every resource and theme lookup in this activity goes through the context returned by
        // ThemeHelper.themedContext.
        super.attachBaseContext(ThemeHelper.themedContext(context));
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        MainThreadScheduler gate = this.touchGate;
        ActionRunnable releaseTask = gate.pendingTask;
        Handler handler = gate.handler;
        MainThreadScheduler.assertMainThread();
        if (!gate.running) {
            return super.dispatchTouchEvent(motionEvent);
        }
        if (motionEvent.getActionMasked() == 0) {
            handler.removeCallbacks(releaseTask);
            gate.cancelled = false;
            gate.paused = true;
        }
        try {
            return super.dispatchTouchEvent(motionEvent);
        } finally {
            // On up or cancel, hand the pending work to the handler.
            if (gate.running && (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3)) {
                gate.paused = false;
                gate.cancelled = true;
                handler.removeCallbacks(releaseTask);
                handler.post(releaseTask);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_SECURE: keeps recovery data out of screenshots and recents.
        getWindow().addFlags(8192);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33) {
            // The back callback exists only from API 33 and is kept in backCallback so that
            // onDestroy can unregister the same instance.
            BackDispatcher backDispatcher = new BackDispatcher(3, new RecoveryActivityAction(this, 0));
            BackInvokedCompat.register(getOnBackInvokedDispatcher(), backDispatcher);
            this.backCallback = backDispatcher;
        }
        LinearLayout linearLayout = new LinearLayout(this);
        int i = 1;
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(((ThemeColors) this.theme.getValue()).background);
        linearLayout.setSaveEnabled(false);
        // Excludes this subtree and its descendants from autofill.
        linearLayout.setImportantForAutofill(8);
        this.rootLayout = linearLayout;
        // The insets listener is applied to the root; requestApplyInsets at the end of onCreate
        // makes sure it runs once the content view is set.
        linearLayout.setOnApplyWindowInsetsListener(new ActivityInsetsListener(4));
        linearLayout.addView(new BackHeaderView(this, "recovery-close", new RecoveryActivityAction(this, 3)));
        Releasable releasable = new Releasable(this);
        this.indicatorView = releasable;
        linearLayout.addView(releasable);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(1);
        body.setPadding(dp(24), dp(4), dp(24), dp(32));
        body.setClipChildren(false);
        body.setClipToPadding(false);
        this.bodyLayout = body;
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout2 = this.bodyLayout;
        if (linearLayout2 == null) {
            Objects2.throwUninitialized("body");
            throw null;
        }
        scrollView.addView(linearLayout2);
        scrollView.setFillViewport(true);
        scrollView.setClipChildren(false);
        // Height 0 with weight 1 makes the scroll view take all height between header and footer,
        // and fillViewport stretches the body to at least that height.
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(1);
        footer.setPadding(dp(20), dp(10), dp(20), dp(14));
        // The footer starts GONE, so it takes no space until something makes it visible.
        footer.setVisibility(8);
        this.footerLayout = footer;
        linearLayout.addView(footer);
        setContentView(this.rootLayout);
        if (sdk >= 30) {
            // In night mode i stays 1 and 0 is passed for the bar appearance; otherwise 24 is
            // passed.
            if ((getResources().getConfiguration().uiMode & 48) != 32) {
                i = 0;
            }
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                AccessibilityHelper.setBarsAppearance(insetsController, i == 0 ? 24 : 0);
            }
        }
        ViewGroup viewGroup = this.rootLayout;
        if (viewGroup != null) {
            viewGroup.requestApplyInsets();
        } else {
            Objects2.throwUninitialized("root");
            throw null;
        }
    }

    @Override
    public final void onDestroy() {
        ((RefreshScheduler) this.coordinator.getValue()).stop();
        dismissDialog();
        MainThreadScheduler gate = this.touchGate;
        MainThreadScheduler.assertMainThread();
        gate.running = false;
        gate.paused = false;
        gate.cancelled = false;
        gate.current = null;
        gate.handler.removeCallbacks(gate.pendingTask);
        if (Build.VERSION.SDK_INT >= 33) {
            BackDispatcher backDispatcher = this.backCallback;
            if (backDispatcher != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backDispatcher);
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // resumed is cleared first, so any refreshDetails that runs after this point dismisses the
        // dialog instead of drawing it.
        this.resumed = false;
        ((RefreshScheduler) this.coordinator.getValue()).stop();
        dismissDialog();
        MainThreadScheduler gate = this.touchGate;
        MainThreadScheduler.assertMainThread();
        gate.running = false;
        gate.paused = false;
        gate.cancelled = false;
        gate.current = null;
        gate.handler.removeCallbacks(gate.pendingTask);
        RecoveryCoordinator dataStore = getDataStore();
        // The data store is detached from this activity only on the main thread: active is
        // cleared, the acquirer is dropped and version is bumped. Off the main thread the code
        // goes to Failures.checkFailed, and super.onPause is not reached by this path.
        if (Objects2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            dataStore.active = false;
            dataStore.acquirer = null;
            dataStore.version.incrementAndGet();
            super.onPause();
            return;
        }
        Failures.checkFailed("Check failed.");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // When the lock check fails, resumed stays false and the gate stays stopped, so touches
        // pass straight through and no sync starts.
        if (!AppLockGate.requireUnlocked(this)) {
            return;
        }
        this.resumed = true;
        this.pendingItems = null;
        MainThreadScheduler gate = this.touchGate;
        MainThreadScheduler.assertMainThread();
        gate.running = true;
        RecoveryCoordinator dataStore = getDataStore();
        // Wraps the gate's submit method as a task; the data store delivers state to the activity
        // through it as its acquirer.
        SwitchingTask gateway = new SwitchingTask(1, this.touchGate, MainThreadScheduler.class, "submit", "submit(Ljava/lang/Object;)V", 6);
        if (Objects2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            // Order matters: the acquirer is set and active raised before the current state is
            // delivered, and the counter is reset before sync starts. The first state therefore
            // reaches the gate before the sync job and the refresh scheduler begin.
            dataStore.acquirer = gateway;
            dataStore.active = true;
            dataStore.requestCounter.set(0L);
            dataStore.version.incrementAndGet();
            gateway.invoke(dataStore.state);
            RecoveryCoordinator.startSync(dataStore, null, new SyncJob(dataStore, 5), 3);
            ((RefreshScheduler) this.coordinator.getValue()).start();
            return;
        }
        Failures.checkFailed("Check failed.");
    }
}
