package org.draranex.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.draranex.app.alpha4.R;

import unnamed.AccessibilityHelper;
import unnamed.AccountSnapshot;
import unnamed.KitState;
import unnamed.AccountActionTask2;
import unnamed.AccountDialogTask;
import unnamed.DelegatingSupplier;
import unnamed.AppLockGate;
import unnamed.ByteArrays;
import unnamed.AvatarPulse;
import unnamed.ButtonStyle;
import unnamed.Transform;
import unnamed.MultiTask;
import unnamed.CapturedCall;
import unnamed.SwitchTask2;
import unnamed.Checks;
import unnamed.BackHeaderView;
import unnamed.CollectionUtil;
import unnamed.Errors;
import unnamed.ExportChoice;
import unnamed.FloatAnimation;
import unnamed.Helpers;
import unnamed.DualHolder;
import unnamed.CloseMethodRef;
import unnamed.ImportSession;
import unnamed.InFlightLease;
import unnamed.IndexIterator;
import unnamed.IndexRange;
import unnamed.InitialAvatarView;
import unnamed.InitialWatcher;
import unnamed.ActivityInsetsListener;
import unnamed.Iterables;
import unnamed.AccountRecoveryTask;
import unnamed.LazyValue;
import unnamed.ListUtil;
import unnamed.UiActionTask;
import unnamed.ThemeHelper;
import unnamed.Motion;
import unnamed.NoopSupplier;
import unnamed.Notifier;
import unnamed.OperationProgressView;
import unnamed.OperationRunner;
import unnamed.ValueTriple;
import unnamed.RecoveryToken;
import unnamed.PendingResult;
import unnamed.ValidityStamp;
import unnamed.RecentsCompat;
import unnamed.RecoveryDocumentManager;
import unnamed.RecoveryFileStatus;
import unnamed.AccountActionTask;
import unnamed.RecoveryWordsView;
import unnamed.RefreshScheduler;
import unnamed.RegexPattern;
import unnamed.RefAction;
import unnamed.ResultAction;
import unnamed.ResultFailure;
import unnamed.Results;
import unnamed.ResumeGate;
import unnamed.RowClick;
import unnamed.SeatReveal;
import unnamed.RenderMode;
import unnamed.ImportRetry;
import unnamed.SingleList;
import unnamed.StoreTask;
import unnamed.StringUtils;
import unnamed.GrainDrawable;
import unnamed.SwitchFunction;
import unnamed.Texts;
import unnamed.ThemeColors;
import unnamed.Task;
import unnamed.UriTask;
import unnamed.ValuePair;
import unnamed.TableProtocol;
import unnamed.WoodView;

public final class DraraNexAccountActivity extends Activity {
    public static final int INITIAL_FLAGS = 0;

    public TextView kitStatusText;
    public LinearLayout kitOptions;
    public List kitOptionsKey;
    public FrameLayout frame;
    public LinearLayout footer;
    public String renderedScreen;
    public boolean justRecovered;
    public LinearLayout root;
    public LinearLayout body;
    public OperationProgressView progress;
    public AccountSnapshot account;
    public char[] phrase;
    public byte[] kitMaterial;
    public AccountSnapshot kitAccount;
    public byte[] recoveryFile;
    public ImportSession importSession;
    public InFlightLease inFlightLease;
    public boolean restoredFromFile;
    public boolean busy;
    public long generation;
    public volatile boolean resumed;
    public PendingResult pendingResult;
    public ValuePair pendingRequest;
    public boolean digitalCopyAllowed;
    public AlertDialog digitalCopyDialog;
    public TextView digitalCopyStatus;
    public RecoveryToken pendingCopy;
    public AlertDialog confirmDialog;
    public long dialogGeneration;
    public String pendingName = "";
    public String screen = "account";
    public final ResumeGate resumeGate = new ResumeGate(3);
    public final ValidityStamp privacyShield = new ValidityStamp(new DelegatingSupplier(0, this,
            DraraNexAccountActivity.class, "privateUiAdmitted", "privateUiAdmitted()Z", 19));
    public final LazyValue refresherLazy;
    public final LazyValue colorsLazy;

    /**
     * Colors and refresher are built on first use, after the activity has a context.
     */
    public DraraNexAccountActivity() {
        refresherLazy = new LazyValue(new AccountActionTask2(this, 2));
        colorsLazy = new LazyValue(new AccountActionTask2(this, 3));
    }

    /**
     * Cards are dealt in from below: column 0 starts 110dp right, column 2 110dp left, and row r
     * starts (260 - 60r)dp low. Example: index 4 is row 1, column 1, so it starts at x 0, y 200dp,
     * rotated 0 + 4 = 4 degrees.
     */
    public static final void animateWordCards(DraraNexAccountActivity activity, ArrayList cards) {
        // With animations turned off system-wide, cards keep their normal, fully visible state.
        if (ValueAnimator.areAnimatorsEnabled()) {
            float density = activity.getResources().getDisplayMetrics().density;
            int size = cards.size();
            for (int index = 0; index < size; index++) {
                View view = (View) cards.get(index);
                view.setAlpha(0.0F);
                int column = index % 3;
                view.setTranslationX((1 - column) * 110 * density);
                view.setTranslationY((260 - index / 3 * 60) * density);
                view.setRotation((column - 1) * 9 + (index % 2 == 1 ? 4 : -4));
                view.setScaleX(0.7F);
                view.setScaleY(0.7F);
                ViewPropertyAnimator animator = view.animate().alpha(1.0F).translationX(0.0F).translationY(0.0F)
                        .rotation(0.0F).scaleX(1.0F).scaleY(1.0F);
                // Cards start 85ms apart after a 120ms lead; the word fades in 700ms after its
                // card's stagger. Example: index 5 starts at 545ms and its word at 1125ms.
                long delay = index * 85L;
                animator.setStartDelay(120L + delay).setDuration(720L).setInterpolator(Motion.DECELERATE_INTERPOLATOR)
                        .start();
                // Relies on render's card layout: child 0 is the number, child 1 the word.
                View word = ((LinearLayout) view).getChildAt(1);
                word.setAlpha(0.0F);
                word.animate().alpha(1.0F).setStartDelay(delay + 700L).setDuration(420L).start();
            }
        }
    }

    public static final boolean canConfirmWords(CheckBox checkBox, DraraNexAccountActivity activity, char[] phrase,
            RegexPattern dialogRef) {
        if (checkBox.isChecked() && activity.resumed && Checks.same(activity.screen, "words")
                && activity.phrase == phrase && !activity.busy && !activity.isFinishing() && !activity.isDestroyed()) {
            AlertDialog current = activity.digitalCopyDialog;
            AlertDialog dialog = (AlertDialog) dialogRef.pattern;
            // The dialog must still be the one stored in digitalCopyDialog and still showing; a
            // replaced or dismissed dialog cannot confirm.
            if (current == dialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static void runOperationDefault(DraraNexAccountActivity activity, Task task, Transform dispose,
            String progressText, String failureMessage, Task onFailure, Transform onSuccess, int defaults) {
        // Bit 2 replaces dispose with a fixed SwitchFunction and bit 0x10 replaces onFailure with
        // a no-op; other bits are ignored here. Example: 50 (0x32) sets both, 48 (0x30) replaces
        // only onFailure.
        activity.runOperation(task, (defaults & 2) != 0 ? new SwitchFunction(23) : dispose, progressText,
                failureMessage, (defaults & 0x10) != 0 ? new NoopSupplier(12) : onFailure, null, onSuccess);
    }

    public static final void deliverResult(DraraNexAccountActivity activity, long generation, Object result,
            Transform dispose, Transform onSuccess, RegexPattern guard, Task onFailure, String failureMessage,
            Boolean committed) {
        // A result is applied only if the generation captured at start still matches; onDestroy
        // advances generation, so any result that arrives afterwards skips the UI and is only
        // disposed.
        if (!activity.isDestroyed() && !activity.isFinishing() && generation == activity.generation) {
            // committed == null, or UI not admitted (paused, locked, finishing), means the result
            // is not applied now; it is parked in resumeGate below instead.
            if (activity.privateUiAdmitted() && committed != null) {
                // busy is cleared before processPendingResult runs, because that method does
                // nothing while busy.
                activity.busy = false;
                setEnabledDeep(activity.root, true);
                activity.progress.setMessage(null);
                // Not committed: the flow is rolled back. Any real result is disposed, all held
                // secrets are wiped and the screen returns to "account" with a fresh load.
                if (!committed) {
                    // ResultFailure values are never passed to dispose; only real results own
                    // something to release.
                    if (result instanceof ResultFailure) {
                        result = null;
                    }
                    if (result != null) {
                        dispose.invoke(result);
                    }
                    activity.clearSecrets();
                    activity.screen = "account";
                    activity.loadAccount();
                } else if (Results.failureOf(result) == null) {
                    onSuccess.invoke(result);
                } else {
                    onFailure.invoke();
                    activity.showError(failureMessage);
                }
                activity.processPendingResult();
                activity.refresher().requestRefresh();
                return;
            }
            // Not visible right now: hand the result over once the screen is back.
            activity.resumeGate.run(activity.privateUiAdmitted(), new RefAction(guard, 0),
                    new ResultAction(result, dispose, 0));
            return;
        }
        // Stale or late result: it is still handed to dispose so nothing it holds outlives the
        // activity, but failures are skipped as above.
        if (result instanceof ResultFailure) {
            result = null;
        }
        if (result != null) {
            dispose.invoke(result);
        }
    }

    public static void runLoadingOperation(DraraNexAccountActivity activity, Transform onLoaded, Transform dispose,
            String progressText, String failureMessage, Task onFailure, Transform onSuccess, int defaults) {
        // defaults is a bit mask: 2 swaps in the default disposer, 4 the default progress text, 8
        // the default failure message, 0x10 a no-op onFailure, and 0x20 turns the guard off.
        // Example: 50 = 2|0x10|0x20, so loadAccount keeps its own texts but gets the default
        // disposer, a no-op failure and no guard.
        Transform disposer = (defaults & 2) != 0 ? new SwitchFunction(22) : dispose;
        String text = (defaults & 4) != 0 ? "Operazione in corso\u2026" : progressText;
        String message = (defaults & 8) != 0 ? "Non siamo riusciti a completare questa operazione. Riprova."
                : failureMessage;
        Task failure = (defaults & 0x10) != 0 ? new NoopSupplier(11) : onFailure;
        // Guarded unless bit 0x20 is set; recoverAccount passes 32, so its load runs unguarded.
        boolean guarded = (defaults & 0x20) == 0;
        // The same RegexPattern goes to the LoadTask and to the RefAction given to runOperation, so
        // both sides see one shared slot.
        RegexPattern guard = new RegexPattern();
        activity.runOperation(new UiActionTask(activity, guarded, onLoaded, guard, disposer, 1), disposer, text, message,
                failure, new RefAction(guard, 1), onSuccess);
    }

    public static void setEnabledDeep(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setEnabledDeep(group.getChildAt(i), enabled);
            }
        }
    }

    public static LinearLayout choiceRow(DraraNexAccountActivity activity, String title, String subtitle,
            String iconName, String tag, boolean done, boolean highlighted, Task onClick, int defaults) {
        // Bit 0x10 forces done off, bit 0x20 forces the highlight off. Example: 48 sets both, 16
        // only the first, 32 only the second.
        if ((defaults & 0x10) != 0) {
            done = false;
        }
        boolean accent = (defaults & 0x20) != 0 ? false : highlighted;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(0);
        layout.setGravity(16);
        TableProtocol.styleCard(layout, 0.0F, 0.0F, 14);
        ColorStateList ripple = ColorStateList.valueOf(337782826);
        GrainDrawable grain = TableProtocol.createRoundedBackground(activity, 0.0F, 6);
        float radius = activity.dp(6);
        int strokeColor;
        if (accent) {
            strokeColor = activity.colors().accentMuted;
        } else {
            ThemeColors colors = activity.colors();
            // Stroke: accent outline when highlighted, otherwise onSurface for a done row and
            // outline for an open one.
            strokeColor = done ? colors.onSurface : colors.border;
        }
        Drawable[] drawables = {grain, TableProtocol.createSolidDrawable(0, radius, strokeColor, activity.dp(1))};
        LayerDrawable drawable = new LayerDrawable(drawables);
        layout.setBackground(new RippleDrawable(ripple, drawable, null));
        layout.setPadding(activity.dp(16), activity.dp(16), activity.dp(16), activity.dp(16));
        layout.setMinimumHeight(activity.dp(48));
        layout.setTag(tag);
        layout.setClickable(true);
        layout.setFocusable(true);
        layout.setContentDescription(new StringBuilder(title).append(", ").append(subtitle).toString());
        layout.setOnClickListener(new RowClick(activity, onClick, 0));
        FrameLayout iconFrame = new FrameLayout(activity);
        iconFrame.setBackground(TableProtocol.createSolidDrawable(activity.colors().surfaceRaised, activity.dp(6),
                activity.colors().border, activity.dp(1)));
        ImageView icon = TableProtocol.createIconView(activity, iconName, activity.colors().onSurface, 22);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(activity.dp(22), activity.dp(22), 17));
        layout.addView(iconFrame, new LinearLayout.LayoutParams(activity.dp(46), activity.dp(46)));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(1);
        // 4 = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS.
        texts.setImportantForAccessibility(4);
        texts.addView(TableProtocol.createDisplayText(activity, title, 21.0F));
        TextView subtitleView = TableProtocol.createStyledText(activity, subtitle, 13.0F, 400, activity.colors().onSurfaceMuted);
        TableProtocol.setLineHeightFactor(subtitleView, 1.38F);
        texts.addView(subtitleView, activity.topMargin(4));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
        params.setMarginStart(activity.dp(14));
        layout.addView(texts, params);
        layout.addView(done ? Helpers.checkMark(activity)
                : TableProtocol.createIconView(activity, "chev", activity.colors().onSurfaceFaint, 18));
        return layout;
    }

    public static final void openKitDocument(DraraNexAccountActivity activity, RegexPattern phraseRef, boolean replace) {
        // Nothing happens without a non-empty phrase or without the account the kit was prepared
        // for.
        if (capturePhrase(activity, phraseRef)) {
            AccountSnapshot accountAtPrompt = activity.kitAccount;
            if (accountAtPrompt != null) {
                // 43 means picking an existing file to overwrite (OPEN_DOCUMENT), 40 creating a
                // new one (CREATE_DOCUMENT); onActivityResult must see the same code in
                // pendingRequest.
                int requestCode;
                if (replace) {
                    requestCode = 43;
                } else {
                    requestCode = 40;
                }
                // The code is paired with the account at prompt time so a result for a different
                // request, or after the account changed, can be rejected.
                activity.pendingRequest = new ValuePair(Integer.valueOf(requestCode), accountAtPrompt);
                try {
                    Intent intent = new Intent(replace ? "android.intent.action.OPEN_DOCUMENT"
                            : "android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("application/octet-stream");
                    if (!replace) {
                        intent.putExtra("android.intent.extra.TITLE", "DraraNex-recupero.draranex");
                    }
                    // 67 = FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION |
                    // FLAG_GRANT_PERSISTABLE_URI_PERMISSION.
                    intent.addFlags(67);
                    activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    // No picker was shown, so no result will come; the pairing is dropped so a
                    // later unrelated result cannot match it.
                    activity.pendingRequest = null;
                    activity.showError("Non riusciamo ad aprire la schermata di Android per scegliere dove salvare il file. Riprova.");
                }
            }
        }
    }

    /**
     * Takes the phrase from the field only when none is held yet; an already held phrase wins and
     * the field's input is ignored.
     */
    public static final boolean capturePhrase(DraraNexAccountActivity activity, RegexPattern phraseRef) {
        if (activity.phrase == null) {
            RecoveryWordsView field = (RecoveryWordsView) phraseRef.pattern;
            if (field == null) {
                return false;
            }
            // takePhrase returning null leaves activity.phrase untouched and reports failure.
            char[] phrase = field.getPhrase();
            if (phrase == null) {
                return false;
            }
            activity.phrase = phrase;
        }
        // The field is cleared whenever it exists, so the typed words do not stay on screen after
        // capture.
        RecoveryWordsView field = (RecoveryWordsView) phraseRef.pattern;
        if (field != null) {
            field.clear2();
        }
        char[] phrase = activity.phrase;
        // An empty array counts as no phrase, even though it stays stored in activity.phrase.
        return phrase != null && phrase.length != 0;
    }

    public static final void recoverAccount(DraraNexAccountActivity activity, ImportSession session, String name) {
        runLoadingOperation(activity, new SwitchTask2(session, name, 3), CloseMethodRef.CLOSE,
                "Controllo del file e recupero dell\u2019account\u2026",
                "Non riusciamo a recuperare l\u2019account. Controlla il nome, le 12 parole e il file scelto, poi riprova.",
                new ImportRetry(activity, session, 0), new AccountDialogTask(activity, 1), 32);
    }

    /**
     * Always re-adds FLAG_SECURE and drops any open digital-copy dialog; called from render,
     * pause, finish and clearSecrets.
     */
    public final void lockDigitalCopy() {
        digitalCopyAllowed = false;
        // FLAG_SECURE: the words must not end up in screenshots or the recents thumbnail.
        getWindow().addFlags(8192);
        AlertDialog dialog = this.digitalCopyDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.digitalCopyDialog = null;
        updateDigitalCopyStatus();
    }

    public final void saveKit(Uri location, boolean replace, AccountSnapshot expectedAccount) {
        AccountSnapshot accountAtPrompt = this.kitAccount;
        // No prepared kit: reload the account instead of writing.
        if (accountAtPrompt == null) {
            loadAccount();
            return;
        }
        // The URI is used only if both account id and keyId still match the account the picker was
        // opened for.
        if (expectedAccount != null && Checks.same(expectedAccount.detail, accountAtPrompt.detail)
                && Checks.same(expectedAccount.expiresAt, accountAtPrompt.expiresAt)) {
            byte[] bytes = this.kitMaterial;
            if (bytes != null) {
                // The worker gets its own copies of material and phrase, because clearSecrets
                // zeroes the fields in place and may run while the write is still going.
                byte[] materialCopy = Arrays.copyOf(bytes, bytes.length);
                char[] phrase = this.phrase;
                if (phrase != null) {
                    char[] phraseCopy = Arrays.copyOf(phrase, phrase.length);
                    RecoveryDocumentManager statsStore = ((DraraNexApplication) getApplication()).getStatsStore();
                    // Defaults 50 give the default disposer and a no-op onFailure.
                    runOperationDefault(this,
                            new AccountRecoveryTask(statsStore, location, materialCopy, phraseCopy, this, replace,
                                    accountAtPrompt),
                            null, "Salvataggio e verifica del file\u2026",
                            "Non siamo riusciti a verificare il file salvato. Controlla l\u2019accesso alla cartella scelta e riprova a salvarlo. Il salvataggio non \u00e8 confermato.",
                            null, new AccountDialogTask(this, 4), 50);
                    return;
                }
                // No phrase to pair with: the material copy is zeroed before it is dropped.
                Arrays.fill(materialCopy, 0, materialCopy.length, (byte) 0);
                loadAccount();
                return;
            }
            loadAccount();
            return;
        }
        showError("L\u2019account \u00e8 cambiato. Riapri la preparazione prima di scegliere il file.");
    }

    public final void addNote(String text) {
        body.addView(TableProtocol.createBodyTextSmall(this, text, 12.5F), topMargin(12));
    }

    public final void acquireInFlightLease() {
        // Taken at most once; clearSecrets closes it and nulls the field, so a later render can
        // take a new one.
        if (this.inFlightLease == null) {
            RecoveryDocumentManager statsStore = ((DraraNexApplication) getApplication()).getStatsStore();
            DualHolder inFlightTracker = statsStore.inFlightTracker;
            ((AtomicInteger) inFlightTracker.second).incrementAndGet();
            AtomicBoolean released = new AtomicBoolean();
            InFlightLease trackerLease = new InFlightLease(released, inFlightTracker, 3);
            statsStore.scheduleRefresh();
            this.inFlightLease = new InFlightLease(trackerLease, statsStore, 0);
        }
    }

    public final void updateDigitalCopyStatus() {
        TextView status = this.digitalCopyStatus;
        if (status != null) {
            // Status is blanked and hidden whenever digital copy is not allowed.
            status.setText(digitalCopyAllowed
                    ? "Adesso puoi fotografare lo schermo: tutte le 12 parole, in ordine. Quando esci da qui, torna bloccato."
                    : "");
        }
        if (status != null) {
            status.setVisibility(digitalCopyAllowed ? View.VISIBLE : View.GONE);
        }
    }

    public final void showKitStatus(RecoveryFileStatus state) {
        String summary = state.message;
        // Updates only while the private UI is admitted and only on the export or account screens;
        // kitStatusText is null on any other screen.
        if (privateUiAdmitted()) {
            if (Checks.same(screen, "export")) {
                TextView view = kitStatusText;
                if (view != null) {
                    view.setText(summary);
                    return;
                }
            } else if (Checks.same(screen, "account")) {
                AccountSnapshot account = this.account;
                if (account != null) {
                    boolean bookmarked = account.pinned;
                    TextView view = kitStatusText;
                    if (view != null) {
                        String destination = state.destinationLabel;
                        view.setText(Iterables.joinToString(ByteArrays.filterNotNull(new String[]{"Per ritrovare l\u2019account servono le 12 parole e il file. Conserva una copia accessibile anche senza questo telefono.",
                                destination != null ? Texts.concat("Destinazione scelta: ", destination, ".") : null,
                                summary}), "\n\n", null, 62));
                    }
                    LinearLayout linearLayout = kitOptions;
                    if (linearLayout != null && !busy) {
                        RecoveryDocumentManager statsStore = ((DraraNexApplication) getApplication()).getStatsStore();
                        // Key of the three flags that decide which rows appear; rows are rebuilt
                        // only when one of them changes, and never while busy.
                        List list = ListUtil.listOf(new Boolean[]{bookmarked,
                                statsStore.getAccessibleUri(account) != null, state.needsUserAction});
                        if (!list.equals(kitOptionsKey)) {
                            kitOptionsKey = list;
                            linearLayout.removeAllViews();
                            // A bookmarked kit offers update (only with a saved URI), create
                            // elsewhere and use another file; otherwise a single "update" row is
                            // shown.
                            if (bookmarked) {
                                if (statsStore.getAccessibleUri(account) != null) {
                                    linearLayout.addView(choiceRow(this, "Aggiorna il file salvato",
                                            "subito, nello stesso posto", "doc", "account-kit-update", false, false,
                                            new MultiTask(this, statsStore, 26), 48), topMargin(10));
                                }
                                linearLayout.addView(choiceRow(this, "Crea il file in un altro posto",
                                        "una cartella che scegli tu", "folder", "account-kit-place", false,
                                        state.needsUserAction, new AccountActionTask2(this, 9), 16), topMargin(10));
                                linearLayout.addView(choiceRow(this, "Scegli un altro file", "uno che hai gi\u00e0",
                                        "folder", "account-kit-use-existing", false, false,
                                        new AccountActionTask2(this, 10), 48), topMargin(10));
                                return;
                            }
                            linearLayout.addView(choiceRow(this, "Aggiorna il file di recupero",
                                    "scegli dove salvarlo", "doc", "account-export-again", false, false,
                                    new AccountActionTask2(this, 11), 48), topMargin(10));
                        }
                    }
                }
            }
        }
    }

    public final RecoveryWordsView phraseField(String tag) {
        RecoveryWordsView phrase = new RecoveryWordsView(this, tag, new AccountDialogTask(this, 12));
        phrase.setTag(tag);
        phrase.addView(TableProtocol.createBodyTextSmall(this, "Scrivi le 12 parole, nell'ordine in cui le hai conservate.", 12.5F), 0);
        return phrase;
    }

    public final void runOperation(Task task, Transform dispose, String progressText, String failureMessage,
            Task onFailure, RefAction guard, Transform onSuccess) {
        // Only one operation at a time, and only while the private UI is admitted; a call made
        // while busy, paused or locked is dropped, not queued.
        if (!busy && privateUiAdmitted()) {
            busy = true;
            progress.setMessage(progressText);
            // The generation is captured before the worker starts; deliverResult compares against
            // it to drop results that outlived the screen.
            long targetGeneration = this.generation;
            // The whole tree is disabled for the duration; deliverResult turns it back on.
            setEnabledDeep(root, false);
            Thread thread = new Thread(new OperationRunner(guard, this, task, targetGeneration, dispose, onSuccess,
                    onFailure, failureMessage), "draranex-account-result");
            // Daemon, so a long operation does not keep the JVM alive on its own.
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ThemeHelper.themedContext(base));
    }

    public final Button actionButton(String text, boolean primary, String tag, Task onClick) {
        return TableProtocol.createActionButton(this, text, primary ? ButtonStyle.PRIMARY : ButtonStyle.SOFT, tag, null,
                new SwitchTask2(this, onClick, 6), 48);
    }

    public final void cancelPendingCopy() {
        // Advanced first, so the value no longer matches one captured when the current confirm
        // dialog was opened.
        dialogGeneration += 1L;
        RecoveryToken copy = this.pendingCopy;
        if (copy != null) {
            // The pending copy is closed and dropped before the dialog is dismissed.
            copy.close();
        }
        this.pendingCopy = null;
        AlertDialog dialog = this.confirmDialog;
        this.confirmDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Wipes everything secret the activity holds: arrays are zeroed in place before their
     * references are dropped. Safe to call repeatedly; every step checks for null.
     */
    public final void clearSecrets() {
        cancelPendingCopy();
        // Also restores FLAG_SECURE and closes the digital-copy dialog.
        lockDigitalCopy();
        char[] phrase = this.phrase;
        if (phrase != null) {
            Arrays.fill(phrase, 0, phrase.length, '\0');
        }
        this.phrase = null;
        byte[] material = this.kitMaterial;
        if (material != null) {
            Arrays.fill(material, 0, material.length, (byte) 0);
        }
        this.kitMaterial = null;
        kitAccount = null;
        // Any open picker request is forgotten, so its result will be ignored in onActivityResult.
        pendingRequest = null;
        byte[] file = this.recoveryFile;
        if (file != null) {
            Arrays.fill(file, 0, file.length, (byte) 0);
        }
        this.recoveryFile = null;
        ImportSession session = this.importSession;
        if (session != null) {
            session.close();
        }
        this.importSession = null;
        // Releases the lease taken by acquireInFlightLease.
        InFlightLease lease = this.inFlightLease;
        if (lease != null) {
            lease.close();
        }
        this.inFlightLease = null;
    }

    public final int dp(int value) {
        // Rounds half up for positive values. Example: 6dp at density 2.625 is 15.75 + 0.5, so
        // 16px. Negative margins are written as -dp(n) because the cast truncates toward zero.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Handles at most one parked picker result, and only when no operation runs and the UI is
     * admitted; otherwise it stays parked for onResume or deliverResult.
     */
    public final void processPendingResult() {
        if (!busy && privateUiAdmitted()) {
            PendingResult pending = this.pendingResult;
            if (pending != null) {
                int requestCode = pending.requestCode;
                Uri uri = pending.uri;
                AccountSnapshot accountAtPrompt = pending.account;
                // Cleared before dispatch, so a result is never handled twice.
                this.pendingResult = null;
                // 41: read the chosen recovery file; this request carries no account.
                if (requestCode == 41) {
                    runOperationDefault(this, new UriTask(this, uri, 0), new SwitchFunction(27),
                            "Lettura del file scelto\u2026",
                            "Non riusciamo a leggere il file scelto. Verifica che sia disponibile e scegli di nuovo il file di recupero.",
                            null, new AccountDialogTask(this, 14), 48);
                }
                // 42: store the file for the account captured at prompt time; without that account
                // the result is dropped.
                if (requestCode == 42) {
                    RecoveryDocumentManager statsStore = ((DraraNexApplication) getApplication()).getStatsStore();
                    if (accountAtPrompt == null) {
                        return;
                    }
                    runOperationDefault(this, new StoreTask(statsStore, uri, accountAtPrompt, 0), null,
                            "Salvataggio del file\u2026",
                            "Non riusciamo a salvare il file in questo posto. Scegline un altro.", null,
                            new AccountDialogTask(this, 3), 50);
                }
                // 40 creates, 43 overwrites; saveKit re-checks the account before writing.
                if (requestCode == 40 || requestCode == 43) {
                    saveKit(uri, requestCode == 43, accountAtPrompt);
                }
            }
        }
    }

    @Override
    public final void finish() {
        // The digital copy is locked before the activity starts to finish.
        lockDigitalCopy();
        super.finish();
    }

    public final EditText textField(int maxLength, String hint, boolean multiline) {
        EditText field = new EditText(this);
        TableProtocol.styleEditText(field);
        field.setHint(hint);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        field.setSaveEnabled(false);
        field.setImportantForAutofill(2);
        // Multiline: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_MULTI_LINE;
        // single line: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PERSON_NAME.
        field.setInputType(multiline ? 131201 : 97);
        // IME_FLAG_NO_PERSONALIZED_LEARNING: the keyboard is asked not to learn what is typed
        // here.
        field.setImeOptions(16777216);
        if (!multiline) {
            field.setSingleLine();
        }
        field.setContentDescription(multiline ? "Le tue 12 parole di recupero" : "Nome da mostrare");
        return field;
    }

    public final void showError(String message) {
        new AlertDialog.Builder(this).setTitle("Operazione non completata").setMessage(message)
                .setPositiveButton("Ho capito", null).show();
    }

    public final void addEyebrow(String text) {
        body.addView(TableProtocol.createLabel(this, text, false), topMargin(8));
    }

    public final void addLabel(String text) {
        int color = colors().onSurfaceFaint;
        TextView view = new TextView(this);
        Typeface create = Typeface.create(getResources().getFont(R.font.dm_sans), 500, false);
        view.setTextSize(2, 12.0F);
        view.setTypeface(create);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        view.setSaveEnabled(false);
        view.setBreakStrategy(2);
        view.setHyphenationFrequency(0);
        view.setText(text);
        view.setLetterSpacing(0.02F);
        body.addView(view, topMargin(18));
    }

    public final void addFooterButton(Button button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Buttons after the first get an 8dp gap; the footer becomes visible on the first add.
        if (footer.getChildCount() > 0) {
            params.topMargin = dp(8);
        }
        footer.addView(button, params);
        footer.setVisibility(View.VISIBLE);
    }

    public final ThemeColors colors() {
        return (ThemeColors) colorsLazy.get();
    }

    public final RefreshScheduler refresher() {
        return (RefreshScheduler) refresherLazy.get();
    }

    public final void addTitle(String prefix, String quiet) {
        body.addView(TableProtocol.createTitleTextWithDefaults(this, prefix, quiet, 0.0F, 8), topMargin(10));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the four picker codes are handled; any other request code is left to the framework.
        if (ByteArrays.setOf(new Integer[]{41, 42, 40, 43}).contains(requestCode)) {
            AccountSnapshot accountAtPrompt = null;
            // Every code but 41 must match the stored pendingRequest, which is consumed here even
            // on mismatch or cancel.
            if (requestCode != 41) {
                ValuePair pendingExport = this.pendingRequest;
                this.pendingRequest = null;
                if (pendingExport == null) {
                    return;
                }
                if (((Number) pendingExport.first).intValue() != requestCode) {
                    return;
                }
                accountAtPrompt = (AccountSnapshot) pendingExport.second;
                if (accountAtPrompt == null) {
                    return;
                }
            }
            // -1 is RESULT_OK; a cancelled picker or a missing URI is dropped with no message.
            if (resultCode == -1 && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Parked first, then processed, so a result that arrives while busy or locked
                    // is handled later.
                    pendingResult = new PendingResult(requestCode, uri, accountAtPrompt);
                    processPendingResult();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // FLAG_SECURE from the first frame, before any content exists.
        getWindow().addFlags(8192);
        int sdk = Build.VERSION.SDK_INT;
        // The recents helper is called only on API 33 and later.
        if (sdk >= 33) {
            RecentsCompat.disableRecentsForAccount(this);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(colors().background);
        frame = frameLayout;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(colors().background);
        // 8 = IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS: nothing on this screen is offered to
        // autofill.
        rootLayout.setImportantForAutofill(8);
        rootLayout.setSaveEnabled(false);
        root = rootLayout;
        rootLayout.setOnApplyWindowInsetsListener(new ActivityInsetsListener(0));
        root.addView(new BackHeaderView(this, "account-close", new AccountActionTask2(this, 5)));
        OperationProgressView progressView = new OperationProgressView(this);
        progress = progressView;
        root.addView(progressView);
        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(1);
        scrollContent.setPadding(dp(24), dp(8), dp(24), dp(28));
        scrollContent.setSaveEnabled(false);
        scrollContent.setClipChildren(false);
        scrollContent.setClipToPadding(false);
        body = scrollContent;
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        scrollView.setFillViewport(true);
        scrollView.setClipChildren(false);
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(1);
        footerLayout.setPadding(dp(20), dp(10), dp(20), dp(14));
        footerLayout.setVisibility(8);
        footer = footerLayout;
        root.addView(footerLayout);
        frame.addView(root, new FrameLayout.LayoutParams(-1, -1));
        setContentView(frame);
        if (sdk >= 30) {
            // uiMode & 0x30 == 0x20 is UI_MODE_NIGHT_YES.
            boolean dark = (getResources().getConfiguration().uiMode & 0x30) == 32;
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                // Light status and navigation bars unless the night theme is on.
                AccessibilityHelper.setBarsAppearance(insetsController, dark ? 0 : 24);
            }
        }
        root.requestApplyInsets();
        // The "openRecovery" extra opens straight on the import screen.
        if (getIntent().getBooleanExtra("openRecovery", false)) {
            screen = "import";
        }
        // Hidden until onResume admits the user; nothing is rendered here.
        root.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onDestroy() {
        // Advancing generation makes every in-flight result stale, so deliverResult only disposes
        // it.
        this.generation += 1L;
        refresher().stop();
        privacyShield.lastStamp += 1L;
        ResumeGate gate = this.resumeGate;
        // Closing the gate first means onResume can no longer run a parked action; the pending
        // entry's second action runs instead of its first.
        gate.closed = true;
        ValuePair pending = (ValuePair) gate.pending;
        gate.pending = null;
        if (pending != null) {
            ((Task) pending.second).invoke();
        }
        pendingResult = null;
        pendingRequest = null;
        // Secrets are wiped before super.onDestroy.
        clearSecrets();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Cleared first so privateUiAdmitted is false for everything that follows.
        resumed = false;
        refresher().stop();
        privacyShield.lastStamp += 1L;
        // Content is hidden as soon as the activity leaves the foreground.
        root.setVisibility(View.INVISIBLE);
        cancelPendingCopy();
        lockDigitalCopy();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A refused AppLock leaves resumed false and the root hidden, so no private UI is shown.
        if (!AppLockGate.requireUnlocked(this)) {
            return;
        }
        resumed = true;
        root.setVisibility(View.VISIBLE);
        ResumeGate gate = this.resumeGate;
        // A result parked while the screen was away is handed back now, unless the gate was closed
        // in onDestroy.
        if (privateUiAdmitted()) {
            if (!gate.closed) {
                ValuePair pending = (ValuePair) gate.pending;
                if (pending != null) {
                    gate.pending = null;
                    ((Task) pending.first).invoke();
                }
            }
        }
        refresher().start();
        // No reload while an operation runs. With no account yet it always loads; on the account
        // screen it reloads only when no kit is pending and the state is READY or DORMANT.
        if (!busy) {
            if (this.account != null) {
                if (Checks.same(screen, "account")) {
                    AccountSnapshot current = this.account;
                    if (current != null && !current.needsKit) {
                        Set settled = ByteArrays.setOf(new KitState[]{KitState.READY, KitState.DORMANT});
                        AccountSnapshot latest = this.account;
                        if (Iterables.contains(settled, latest != null ? latest.status : null)) {
                            loadAccount();
                        }
                    }
                }
            } else {
                loadAccount();
            }
        }
        // Runs last, after any reload has set busy, so a parked picker result waits for that load
        // to finish.
        processPendingResult();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing is added to the bundle; screen, phrase, files and pending requests are not kept
        // across recreation.
        super.onSaveInstanceState(outState);
    }

    public final Button linkButton(String text, String tag, Task onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setSaveEnabled(false);
        button.setStateListAnimator(null);
        button.setBackground(null);
        button.setTextSize(2, 14.0F);
        Typeface create = Typeface.create(getResources().getFont(R.font.dm_sans), 400, false);
        button.setTypeface(create);
        button.setTextColor(colors().onSurface);
        // 8 = Paint.UNDERLINE_TEXT_FLAG, drawn instead of a background.
        button.setPaintFlags(button.getPaintFlags() | 8);
        button.setIncludeFontPadding(false);
        button.setGravity(8388627);
        // At least 48dp in each direction so the link stays a usable touch target with no padding.
        button.setMinHeight(dp(48));
        button.setMinimumHeight(dp(48));
        button.setMinWidth(dp(48));
        button.setMinimumWidth(dp(48));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new RowClick(this, onClick, 1));
        return button;
    }

    public final void loadAccount() {
        runLoadingOperation(this, new SwitchFunction(24), null, "Apertura del tuo account\u2026",
                "Non riusciamo a leggere il tuo account su questo telefono. Chiudi e riapri questa schermata per riprovare.",
                null, new AccountDialogTask(this, 9), 50);
    }

    public final LinearLayout.LayoutParams topMargin(int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(topDp);
        return params;
    }

    public final void addParagraph(String text) {
        body.addView(TableProtocol.createBodyText(this, text), topMargin(12));
    }

    public final boolean privateUiAdmitted() {
        // The single gate for showing or changing private content: resumed, not finishing or
        // destroyed, and not locked by AppLock.
        return resumed && !isFinishing() && !isDestroyed() && !AppLockGate.isLocked(this);
    }

    public final void render() {
        RenderMode full = RenderMode.FULL;
        ButtonStyle ghost = ButtonStyle.GHOST;
        KitState dormant = KitState.DORMANT;
        if (privateUiAdmitted()) {
            // Digital copy stays allowed only while the words screen shows a held phrase; any
            // other render locks it.
            if (!Checks.same(screen, "words") || this.phrase == null) {
                lockDigitalCopy();
            }
            // References to views from the previous render are dropped so later updates do not
            // touch detached views.
            digitalCopyStatus = null;
            kitStatusText = null;
            kitOptions = null;
            kitOptionsKey = null;
            body.removeAllViews();
            footer.removeAllViews();
            footer.setVisibility(8);
            // With no account loaded, the body and footer stay empty.
            AccountSnapshot state = this.account;
            if (state != null) {
                if (Checks.same(screen, "words") && this.phrase != null) {
                    addEyebrow("2 di 3 \u00b7 le parole");
                    addTitle("Dodici parole,", "su carta.");
                    addParagraph("Servono a ritrovare il tuo account se perdi il telefono. Scrivile su un foglio, nell\u2019ordine, e tienilo in un posto sicuro. DraraNex non pu\u00f2 ricostruirle per te.");
                    char[] phrase = this.phrase;
                    if (phrase == null) {
                        Errors.illegalState("Required value was null.");
                        return;
                    }
                    // Words are split on single spaces; the card loop does not cap the count.
                    Iterable words = StringUtils.split(new String(phrase), new char[]{' '}, 0, 6);
                    int columns;
                    // Three columns need at least 340dp width and a font scale of at most 1.15;
                    // otherwise two.
                    if (getResources().getConfiguration().screenWidthDp >= 340
                            && !(getResources().getConfiguration().fontScale > 1.15F)) {
                        columns = 3;
                    } else {
                        columns = 2;
                    }
                    GridLayout grid = new GridLayout(this);
                    grid.setColumnCount(columns);
                    grid.setSaveEnabled(false);
                    grid.setClipChildren(false);
                    ArrayList cards = new ArrayList<>();
                    int index = 0;
                    for (Object item : words) {
                        int number = index + 1;
                        String word = (String) item;
                        LinearLayout card = new LinearLayout(this);
                        card.setOrientation(0);
                        card.setGravity(16);
                        TableProtocol.styleCard(card, 0.0F, 1.0F, 6);
                        card.setPadding(dp(8), dp(10), dp(8), dp(10));
                        card.setMinimumHeight(dp(52));
                        card.setImportantForAccessibility(1);
                        card.setContentDescription("Parola " + number + ": " + word);
                        TextView numberView = TableProtocol.createStyledText(this, String.valueOf(number), 10.0F, 400,
                                colors().onSurfaceFaint);
                        numberView.setGravity(8388613);
                        numberView.setImportantForAccessibility(2);
                        card.addView(numberView, new LinearLayout.LayoutParams(dp(14), -2));
                        TextView wordView = TableProtocol.createTextWithDefaults(this, word, 14.0F, 500, 16);
                        wordView.setImportantForAccessibility(2);
                        wordView.setTextIsSelectable(false);
                        ViewGroup.MarginLayoutParams wordParams = new LinearLayout.LayoutParams(-2, -2);
                        wordParams.setMarginStart(dp(8));
                        card.addView(wordView, wordParams);
                        GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams();
                        // Width 0 with weight 1 splits the row evenly between columns.
                        cellParams.width = 0;
                        cellParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0F);
                        int column = index % columns;
                        // Outer edges get no side margin and the first row no top margin. Example
                        // with 3 columns: index 4 is column 1, so 4dp on both sides and 8dp on
                        // top.
                        cellParams.setMargins(column == 0 ? 0 : dp(4), index < columns ? 0 : dp(8),
                                column == columns - 1 ? 0 : dp(4), 0);
                        grid.addView(card, cellParams);
                        cards.add(card);
                        index = number;
                    }
                    body.addView(grid, topMargin(18));
                    // Cards are dealt only on arrival at this screen, not on every re-render.
                    if (!Checks.same(renderedScreen, screen)) {
                        animateWordCards(this, cards);
                    }
                    LinearLayout warning = new LinearLayout(this);
                    warning.setOrientation(0);
                    warning.setGravity(48);
                    TableProtocol.styleCard(warning, 0.0F, 0.0F, 14);
                    warning.setPadding(dp(16), dp(14), dp(16), dp(14));
                    warning.addView(TableProtocol.createIconView(this, "lock", colors().onSurfaceMuted, 18));
                    TextView warningText = TableProtocol.createBodyTextSmall(this,
                            "Chi le trova pu\u00f2 diventare te. Per questo da qui non escono e non si possono fotografare, a meno che tu non scelga di tenerle anche nel telefono.",
                            12.5F);
                    ViewGroup.MarginLayoutParams warningParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    warningParams.setMarginStart(dp(12));
                    warning.addView(warningText, warningParams);
                    body.addView(warning, topMargin(18));
                    TextView copyStatus = TableProtocol.createStyledText(this, "", 13.0F, 400, colors().onSurface);
                    copyStatus.setTag("account-digital-copy-status");
                    // 1 = ACCESSIBILITY_LIVE_REGION_POLITE, so changes to the status are
                    // announced.
                    copyStatus.setAccessibilityLiveRegion(1);
                    copyStatus.setBackground(TableProtocol.createSolidDrawable(colors().accentSoft, dp(12), colors().accentMuted,
                            dp(1)));
                    copyStatus.setPadding(dp(12), dp(10), dp(12), dp(10));
                    copyStatus.setCompoundDrawablesRelative(TableProtocol.createIconDrawable(this, "photo", colors().accent, 18),
                            null, null, null);
                    copyStatus.setCompoundDrawablePadding(dp(10));
                    body.addView(copyStatus, topMargin(12));
                    digitalCopyStatus = copyStatus;
                    updateDigitalCopyStatus();
                    Button keepCopy = linkButton("Vuoi tenerle anche nel telefono, per stamparle?",
                            "account-digital-copy", new AccountActionTask2(this, 19));
                    LinearLayout.LayoutParams keepCopyParams = new LinearLayout.LayoutParams(-2, -2);
                    keepCopyParams.topMargin = dp(8);
                    body.addView(keepCopy, keepCopyParams);
                    CheckBox confirm = new CheckBox(this);
                    confirm.setText("Le ho scritte tutte, nell\u2019ordine");
                    confirm.setTypeface(TableProtocol.getDmSansTypeface(this, 400));
                    confirm.setTextSize(14.0F);
                    confirm.setTextColor(colors().onSurface);
                    confirm.setMinHeight(dp(52));
                    confirm.setSaveEnabled(false);
                    confirm.setButtonTintList(new ColorStateList(
                            new int[][]{{android.R.attr.state_checked}, new int[0]},
                            new int[]{colors().onSurface, colors().onSurfaceFaint}));
                    confirm.setTag("account-words-confirm");
                    body.addView(confirm, topMargin(10));
                    LinearLayout actions = new LinearLayout(this);
                    actions.setOrientation(0);
                    actions.addView(TableProtocol.createActionButton(this, "Rivedile", ButtonStyle.SOFT, "account-words-deal", null,
                            new SwitchTask2(this, cards, 5), 48), new LinearLayout.LayoutParams(-2, -2));
                    Button next = actionButton("Le ho scritte", true, "account-next-kit",
                            new MultiTask(confirm, this, 27));
                    ViewGroup.MarginLayoutParams nextParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    nextParams.setMarginStart(dp(10));
                    actions.addView(next, nextParams);
                    footer.addView(actions, new LinearLayout.LayoutParams(-1, -2));
                    footer.setVisibility(View.VISIBLE);
                } else {
                    boolean export = Checks.same(screen, "export");
                    String fileStep = "3 di 3 \u00b7 il file";
                    if (export) {
                        AccountSnapshot current = this.account;
                        // The "3 di 3" step label appears only during first setup: kit pending and
                        // the account not dormant.
                        addEyebrow(current == null || !current.needsKit || current.status == dormant ? "Il file"
                                : fileStep);
                        AccountSnapshot latest = this.account;
                        if ((latest != null ? latest.status : null) == dormant) {
                            addTitle("Account recuperato.", "Salva il nuovo file.");
                        } else {
                            addTitle("Dove lo", "teniamo?");
                        }
                        addParagraph("Oltre alle parole serve un file. Scegli dove salvarlo: l\u2019app pu\u00f2 aggiornare quella destinazione mentre \u00e8 aperta e sbloccata, finch\u00e9 Android consente di accedervi. Parole e file insieme servono a recuperare l\u2019account e i collegamenti salvati; il file da solo non si apre.");
                        FrameLayout badge = new FrameLayout(this);
                        badge.setClipChildren(false);
                        badge.setImportantForAccessibility(2);
                        TableProtocol.styleCard(badge, 0.0F, 3.0F, 6);
                        badge.addView(TableProtocol.createIconView(this, "doc", colors().onSurface, 26),
                                new FrameLayout.LayoutParams(dp(26), dp(26), 17));
                        FrameLayout keyBadge = new FrameLayout(this);
                        keyBadge.setBackground(TableProtocol.createSolidDrawable(colors().onSurface, dp(7), null, 0));
                        keyBadge.addView(TableProtocol.createIconView(this, "key", colors().background, 13),
                                new FrameLayout.LayoutParams(dp(13), dp(13), 17));
                        FrameLayout.LayoutParams keyParams = new FrameLayout.LayoutParams(dp(22), dp(22), 8388693);
                        keyParams.rightMargin = -dp(6);
                        keyParams.bottomMargin = -dp(6);
                        badge.addView(keyBadge, keyParams);
                        // Posted so the animation starts after the badge is attached and laid out.
                        badge.post(new FloatAnimation(badge, 0));
                        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(dp(58), dp(58));
                        badgeParams.gravity = 1;
                        badgeParams.topMargin = dp(18);
                        badgeParams.bottomMargin = dp(12);
                        body.addView(badge, badgeParams);
                        // No prepared material yet: ask for the 12 words first; otherwise offer
                        // destinations.
                        if (this.kitMaterial == null) {
                            addPrepareKitForm();
                        } else {
                            acquireInFlightLease();
                            TextView statusText = TableProtocol.createBodyTextSmall(this, ((DraraNexApplication) getApplication())
                                    .getStatsStore().buildUiState(this.account).message, 12.5F);
                            body.addView(statusText, topMargin(10));
                            kitStatusText = statusText;
                            RegexPattern phraseRef = new RegexPattern();
                            // The phrase field appears only when no phrase is held; capturePhrase
                            // reads it through phraseRef.
                            if (this.phrase == null) {
                                addParagraph("Inserisci le 12 parole per verificare il file che stai per salvare.");
                                addLabel("Le tue 12 parole");
                                RecoveryWordsView phraseView = phraseField("account-export-phrase");
                                phraseRef.pattern = phraseView;
                                body.addView(phraseView, topMargin(12));
                            }
                            Uri savedUri = ((DraraNexApplication) getApplication()).getStatsStore()
                                    .getAccessibleUri(this.account);
                            RecoveryDocumentManager statsStore = ((DraraNexApplication) getApplication()).getStatsStore();
                            String destination;
                            if (statsStore.findCurrentReceipt(this.account) != null) {
                                destination = statsStore.state.state.documentId;
                            } else {
                                destination = null;
                            }
                            if (destination != null) {
                                addNote("Destinazione scelta: ".concat(destination));
                            }
                            String title = savedUri != null ? "Aggiorna il file salvato" : "Scegli dove tenerlo";
                            String subtitle = savedUri != null ? "nello stesso posto di prima"
                                    : "nel telefono, oppure una cartella fuori: anche il cloud che usi gi\u00e0";
                            body.addView(choiceRow(this, title, subtitle, "phone", "account-save-kit", false, false,
                                    new CapturedCall(savedUri, this, phraseRef, 23), 48), topMargin(8));
                            body.addView(choiceRow(this, "Usa un file che hai gi\u00e0",
                                    "lo riscriviamo con le novit\u00e0", "folder", "account-use-existing-kit", false,
                                    false, new ExportChoice(this, phraseRef, 0), 48), topMargin(10));
                            if (savedUri != null) {
                                body.addView(choiceRow(this, "Crea il file in un altro posto",
                                        "una cartella che scegli tu", "folder", "account-create-other-kit", false,
                                        false, new ExportChoice(this, phraseRef, 1), 48), topMargin(10));
                            }
                            ViewGroup important = TableProtocol.createCardLayout(this);
                            important.addView(TableProtocol.createTextWithDefaults(this, "Una copia tienila fuori.", 15.0F, 500, 16));
                            important.addView(TableProtocol.createBodyTextSmall(this,
                                    "Mail, chiavetta o il cloud che usi gi\u00e0: senza le parole il file non si apre. Non contiene foto, documenti, pensieri, conversazioni o regali. Una copia inviata o copiata altrove non si aggiorna da sola.",
                                    12.5F), topMargin(4));
                            body.addView(important, topMargin(16));
                            addNote("Si aprir\u00e0 la schermata di Android per scegliere dove salvare. Poi controlleremo che il file sia leggibile e appartenga al tuo account.");
                            AccountSnapshot again = this.account;
                            // Abandoning is offered only when the kit is not pending.
                            if (again != null && !again.needsKit) {
                                body.addView(linkButton("Abbandona questa preparazione", "account-export-cancel",
                                        new AccountActionTask2(this, 13)), topMargin(12));
                            }
                        }
                    } else if (Checks.same(screen, "import")) {
                        addEyebrow("Telefono nuovo");
                        addTitle("Ritrova", "il tuo account.");
                        addParagraph("Servono il file e le tue 12 parole. Poi salverai un nuovo file, e le tue persone ti riconosceranno sul telefono nuovo.");
                        EditText nameField = textField(48, "Es. Anna", false);
                        nameField.setTag("recovery-name");
                        RecoveryWordsView phraseView = phraseField("recovery-phrase");
                        nameField.setText(this.pendingName);
                        char[] phrase = this.phrase;
                        if (phrase != null) {
                            phraseView.setText(phrase);
                        }
                        addLabel("Uno \u00b7 il file");
                        byte[] file = this.recoveryFile;
                        // Defaults 32 keep "done" (ticked once a file is held) but drop the
                        // highlight.
                        body.addView(choiceRow(this, file == null ? "Scegli il file di recupero" : "File scelto",
                                file == null ? "si chiama DraraNex-recupero"
                                        : "lo controlliamo quando ritrovi l\u2019account \u00b7 tocca per sceglierne un altro",
                                "doc", "recovery-pick", file != null, false,
                                new AccountActionTask(this, nameField, phraseView), 32), topMargin(8));
                        addLabel("Due \u00b7 le 12 parole");
                        body.addView(phraseView, topMargin(8));
                        addNote("Una parola per casella, come sul foglio. Le parole restano in questo telefono: non le riceve nessuno, nemmeno noi.");
                        addLabel("Tre \u00b7 il tuo nome");
                        body.addView(nameField, topMargin(7));
                        Button wordsOnly = linkButton("Non ho pi\u00f9 il file: solo le 12 parole",
                                "recovery-words-only", new AccountActionTask2(this, 6));
                        LinearLayout.LayoutParams wordsOnlyParams = new LinearLayout.LayoutParams(-2, -2);
                        wordsOnlyParams.topMargin = dp(14);
                        body.addView(wordsOnly, wordsOnlyParams);
                        body.addView(linkButton("Ho perso tutto", "recovery-lost-everything",
                                new AccountActionTask2(this, 7)), new LinearLayout.LayoutParams(-2, -2));
                        // The import button appears only after a recovery file has been read.
                        if (this.recoveryFile != null) {
                            addFooterButton(actionButton("Ritrova l\u2019account", true, "recovery-import",
                                    new AccountActionTask(phraseView, nameField, this, 2)));
                        }
                    } else if (Checks.same(screen, "words-only")) {
                        addEyebrow("Senza il file");
                        addTitle("Solo le", "12 parole.");
                        addParagraph("Senza il file ritrovi il tuo account, ma non le persone. Dopo, rincontra le tue persone: ti riconosceranno e confermeranno il telefono nuovo. I tavoli che avevi creato non tornano.");
                        EditText nameField = textField(48, "Es. Anna", false);
                        nameField.setTag("words-only-name");
                        nameField.setText(this.pendingName);
                        addLabel("Le tue 12 parole");
                        RecoveryWordsView phraseView = phraseField("words-only-phrase");
                        body.addView(phraseView, topMargin(8));
                        addLabel("Il tuo nome");
                        body.addView(nameField, topMargin(7));
                        addFooterButton(actionButton("Ritrova l\u2019account", true, "words-only-restore",
                                new AccountActionTask(phraseView, nameField, this, 0)));
                    } else {
                        boolean lostEverything = Checks.same(screen, "lost-everything");
                        String letter = "\u00b7";
                        if (lostEverything) {
                            addEyebrow("N\u00e9 il file, n\u00e9 le parole");
                            addTitle("Si ricomincia,", "ma non da zero.");
                            addParagraph("Senza quelle due cose il vecchio account non torna: nessuno lo tiene da parte, nemmeno noi. Per\u00f2 le persone restano.");
                            Notifier witness = new Notifier(this, 150.0F);
                            witness.place(new WoodView(33.0F, this, true), 92.0F, 44.0F, 158.0F, 66.0F);
                            Iterable seats = ListUtil.listOf(new ValueTriple[]{new ValueTriple("\u00b7", 110.0F, 6.0F),
                                    new ValueTriple("\u00b7", 196.0F, 6.0F), new ValueTriple("\u00b7", 110.0F, 112.0F)});
                            ArrayList avatars = new ArrayList<>(CollectionUtil.sizeHint(seats));
                            for (ValueTriple seat : (Iterable<ValueTriple>) seats) {
                                String initial = (String) seat.first;
                                float x = ((Number) seat.second).floatValue();
                                float y = ((Number) seat.third).floatValue();
                                InitialAvatarView avatar = new InitialAvatarView(this, 36.0F);
                                avatar.setInitial(initial);
                                avatar.transitionTo(RenderMode.SET, false);
                                witness.placeAt(avatar, x, y);
                                avatars.add(avatar);
                            }
                            InitialAvatarView self = new InitialAvatarView(this, 36.0F);
                            self.setInitial("Tu");
                            self.transitionTo(RenderMode.ABSENT, false);
                            self.setContentDescription("Il tuo posto");
                            witness.placeAt(self, 196.0F, 112.0F);
                            witness.setImportantForAccessibility(4);
                            body.addView(witness, topMargin(10));
                            // The avatars and the "Tu" seat rise together; the reveal of the empty
                            // seat follows 1.5s later.
                            Motion.rise(Iterables.plus(avatars, self), 300L, 100L, 8);
                            witness.postDelayed(new SeatReveal(witness, self, this, 0), 1500L);
                            ViewGroup important = TableProtocol.createCardLayout(this);
                            important.addView(TableProtocol.createTextWithDefaults(this, "Come funziona", 15.0F, 500, 16));
                            important.addView(TableProtocol.createBodyTextSmall(this,
                                    "Fai un account nuovo e rincontri le tue persone come la prima volta, di persona o con un invito. Di\u2019 loro che hai perso il vecchio account: sul loro telefono potranno sostituire il tuo contatto vecchio con quello nuovo. Decidono loro.",
                                    12.5F), topMargin(6));
                            body.addView(important, topMargin(8));
                            addFooterButton(actionButton("Fai un account nuovo", true, "lost-everything-create",
                                    new AccountActionTask2(this, 14)));
                            addFooterButton(TableProtocol.createActionButton(this, "Aspetta, ci penso", ghost, "lost-everything-back",
                                    null, new AccountDialogTask(this, 5), 48));
                        } else {
                            KitState accountState = state.status;
                            String chair = "La tua sedia";
                            if (accountState == KitState.ABSENT) {
                                addEyebrow("1 di 3 \u00b7 il tuo nome");
                                addTitle("Come ti chiamano", "le tue persone?");
                                addParagraph("Lo vede solo chi incontri. Va bene anche un soprannome.");
                                InitialAvatarView avatar = new InitialAvatarView(this, 104.0F);
                                avatar.setInitial("\u00b7");
                                avatar.transitionTo(full, false);
                                avatar.setContentDescription("La tua sedia");
                                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-2, -2);
                                avatarParams.gravity = 1;
                                avatarParams.topMargin = dp(24);
                                avatarParams.bottomMargin = dp(18);
                                body.addView(avatar, avatarParams);
                                // The first-setup avatar rises once on each render of this screen.
                                Motion.rise(SingleList.of(avatar), 200L, 0L, 12);
                                addLabel("Il tuo nome");
                                EditText nameField = textField(48, "Es. Anna", false);
                                nameField.setTag("account-name");
                                nameField.addTextChangedListener(new InitialWatcher(avatar));
                                body.addView(nameField, topMargin(7));
                                addNote("Non serve un numero di telefono. Nei prossimi due passi conserverai 12 parole e un file: ti serviranno entrambi se cambi o perdi il telefono.");
                                addFooterButton(actionButton("Avanti", true, "account-create",
                                        new MultiTask(nameField, this, 25)));
                                Button importExisting = linkButton("Ho gi\u00e0 un account", "account-import",
                                        new AccountActionTask2(this, 8));
                                LinearLayout.LayoutParams importParams = new LinearLayout.LayoutParams(-2, -2);
                                importParams.topMargin = dp(12);
                                body.addView(importExisting, importParams);
                            } else if (state.needsKit) {
                                AccountSnapshot current = this.account;
                                boolean needsKit = (current != null ? current.status : null) == dormant;
                                addEyebrow(needsKit ? "Recupero \u00b7 il nuovo file" : fileStep);
                                if (needsKit) {
                                    addTitle("Account recuperato.", "Salva il nuovo file.");
                                } else {
                                    addTitle("Completa", "il salvataggio.");
                                }
                                addParagraph(needsKit
                                        ? "Per usare l\u2019account su questo telefono devi salvare un nuovo file di recupero. Inserisci le tue 12 parole per prepararlo. Poi potrai ricollegarti alle persone."
                                        : "La preparazione \u00e8 stata interrotta prima di verificare il file. Inserisci le 12 parole che hai conservato per prepararlo di nuovo.");
                                addNote("Le parole non vengono inviate al servizio di recupero.");
                                addPrepareKitForm();
                                AccountSnapshot latest = this.account;
                                // Discarding is offered only in the PENDING_KIT state.
                                if ((latest != null ? latest.status : null) == KitState.PENDING_KIT) {
                                    Button discard = linkButton("Non ho conservato le parole",
                                            "account-discard-unfinished", new AccountActionTask2(this, 12));
                                    LinearLayout.LayoutParams discardParams = new LinearLayout.LayoutParams(-2, -2);
                                    discardParams.topMargin = dp(10);
                                    body.addView(discard, discardParams);
                                }
                            } else {
                                InitialAvatarView avatar = new InitialAvatarView(this, 120.0F);
                                String name = state.label;
                                if (name != null) {
                                    String stripped = StringUtils.trim(name).toString();
                                    if (stripped.length() > 0) {
                                        // Uses the first code point, not the first char, so a
                                        // letter outside the BMP is not cut in half; upper-cased
                                        // with Locale.ROOT. With no usable name the initial stays
                                        // "·".
                                        char[] chars = Character.toChars(stripped.codePointAt(0));
                                        letter = new String(chars).toUpperCase(Locale.ROOT);
                                    }
                                }
                                avatar.setInitial(letter);
                                avatar.transitionTo(full, false);
                                String displayName = state.label;
                                avatar.setContentDescription(displayName != null ? displayName : chair);
                                LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-2, -2);
                                avatarParams.gravity = 1;
                                avatarParams.topMargin = dp(20);
                                avatarParams.bottomMargin = dp(16);
                                body.addView(avatar, avatarParams);
                                String previous = renderedScreen;
                                boolean kitPending = state.needsKit;
                                // Same key format as screenKey below, e.g. "account:READYfalse",
                                // so the avatar animates only when state or kitPending changes.
                                if (!Checks.same(previous, "account:" + accountState + kitPending)) {
                                    Motion.rise(SingleList.of(avatar), 0L, 0L, 14);
                                    body.postDelayed(new AvatarPulse(avatar, 0), 700L);
                                }
                                addEyebrow(accountState == dormant ? "Account recuperato" : "Tutto pronto");
                                String firstLine;
                                String secondLine;
                                if (accountState == dormant) {
                                    firstLine = "Ora ritrova";
                                    secondLine = "le tue persone.";
                                } else {
                                    firstLine = "Il tuo account";
                                    secondLine = "\u00e8 pronto.";
                                }
                                addTitle(firstLine, secondLine);
                                if (accountState != dormant) {
                                    addParagraph("Adesso manca la cosa pi\u00f9 bella: conoscere qualcuno.");
                                }
                                if (justRecovered && accountState == KitState.READY) {
                                    addParagraph("Hai ritrovato il tuo account. Ora rincontra le tue persone: ognuna confermer\u00e0 il tuo telefono nuovo.");
                                }
                                if (restoredFromFile || accountState == dormant) {
                                    addParagraph("I vecchi tavoli possono continuare solo se il loro relay \u00e8 ancora disponibile e vengono ripristinati i collegamenti necessari.");
                                    addParagraph("Foto, documenti, pensieri e regali ricevuti erano sul telefono precedente e non sono nel file di recupero. I regali che avevi fatto restano a chi li ha ricevuti.");
                                }
                                if (accountState == dormant) {
                                    addParagraph("Hai recuperato l\u2019account. I collegamenti precedenti devono ancora essere riconfermati con le altre persone.");
                                }
                                ViewGroup important = TableProtocol.createCardLayout(this);
                                important.addView(TableProtocol.createTextWithDefaults(this, "12 parole e un file", 15.0F, 500, 16));
                                TextView statusText = TableProtocol.createBodyTextSmall(this, "", 12.5F);
                                important.addView(statusText, topMargin(4));
                                kitStatusText = statusText;
                                body.addView(important, topMargin(20));
                                LinearLayout options = new LinearLayout(this);
                                options.setOrientation(1);
                                body.addView(options);
                                kitOptions = options;
                                showKitStatus(((DraraNexApplication) getApplication()).getStatsStore()
                                        .buildUiState(state));
                                body.addView(choiceRow(this, "I tuoi relay", "collegamenti e configurazioni",
                                        "folder", "account-relays", false, false, new AccountActionTask2(this, 15), 48),
                                        topMargin(10));
                                if (accountState == dormant) {
                                    body.addView(choiceRow(this, "Continua con nuovi incontri",
                                            "se i vecchi relay non sono pi\u00f9 disponibili", "people",
                                            "account-recovery-continue", false, false, new AccountActionTask2(this, 16),
                                            48), topMargin(10));
                                    addFooterButton(actionButton("Ricollegati alle persone", true,
                                            "account-recovery-people", new AccountActionTask2(this, 17)));
                                    addFooterButton(TableProtocol.createActionButton(this, "Torna a DraraNex", ghost, "account-done",
                                            null, new AccountDialogTask(this, 6), 48));
                                } else {
                                    Button keyRecovery = linkButton("La chiave: chi ti riconosce",
                                            "account-recovery-people", new AccountActionTask2(this, 18));
                                    LinearLayout.LayoutParams keyRecoveryParams = new LinearLayout.LayoutParams(-2,
                                            -2);
                                    keyRecoveryParams.topMargin = dp(10);
                                    body.addView(keyRecovery, keyRecoveryParams);
                                    addFooterButton(TableProtocol.createActionButton(this, "Conosci qualcuno", ButtonStyle.PRIMARY,
                                            "account-meet", "people", new AccountDialogTask(this, 7), 32));
                                    addFooterButton(TableProtocol.createActionButton(this, "Pi\u00f9 tardi", ghost, "account-done", null,
                                            new AccountDialogTask(this, 8), 48));
                                }
                            }
                        }
                    }
                }
                String screenKey;
                if (Checks.same(screen, "account")) {
                    // On the account screen the key includes state and kitPending, so a state
                    // change counts as a new screen.
                    screenKey = "account:" + state.status + state.needsKit;
                } else {
                    screenKey = screen;
                }
                // Only the first three body children cascade in, with a 70ms step.
                if (!Checks.same(screenKey, renderedScreen)) {
                    // Fade in the first few rows only when the screen actually changed.
                    IndexRange range = Helpers.until(0, Math.min(body.getChildCount(), 3));
                    ArrayList children = new ArrayList<>(CollectionUtil.sizeHint(range));
                    IndexIterator iterator = (IndexIterator) range.iterator();
                    while (iterator.more) {
                        children.add(body.getChildAt(iterator.nextInt()));
                    }
                    Motion.cascade(children, 0L, 70L, 10);
                }
                // Recorded after every render; the next render compares against it.
                renderedScreen = screenKey;
                refresher().requestRefresh();
            }
        }
    }

    public final void addPrepareKitForm() {
        addLabel("Le tue 12 parole");
        RecoveryWordsView phraseView = phraseField("account-phrase");
        body.addView(phraseView, topMargin(8));
        addFooterButton(actionButton("Prepara il file di recupero", true, "account-prepare-kit",
                new MultiTask(phraseView, this, 28)));
    }
}
