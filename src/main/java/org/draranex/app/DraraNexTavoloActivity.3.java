package org.draranex.app;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import unnamed.BooleanHolder;
import unnamed.ByteArrays;
import unnamed.ClippedFrameLayout;
import unnamed.CryptoUtil;
import unnamed.DocumentType;
import unnamed.ErrorReporter;
import unnamed.KeyboardScrollAdjuster;
import unnamed.ListUtil;
import unnamed.Lists;
import unnamed.MediaImportTarget;
import unnamed.ObjectComment;
import unnamed.Objects2;
import unnamed.PreparedDocument;
import unnamed.RegexPattern;
import unnamed.ResourceUtils;
import unnamed.RevealOnPreDrawListener;
import unnamed.SafeLazy;
import unnamed.SecureBuffer;
import unnamed.SocialTableSnapshot;
import unnamed.TableController;
import unnamed.TableProtocol;
import unnamed.Task;
import unnamed.TavoloPage;
import unnamed.TavoloPerson;
import unnamed.ValuePair;
import unnamed.ViewAnimations;
import unnamed.WoodView;

public final class DraraNexTavoloActivity extends Activity {
    public Task pendingTask;
    public boolean mediaBusy;
    public boolean refreshing;
    public Uri imageUri;
    public SocialTableSnapshot tableSnapshot;
    public long importStartedAt;
    public boolean photoPending;
    public boolean confirmPending;
    public String pendingMessage;
    public boolean tableBusy;
    public byte[] imageBytes;
    public Bitmap previewBitmap;
    public long activeGiftId;
    public ImageView previewImageView;
    public boolean active;
    public EditText importTitleInput;
    public LinearLayout mediaPanel;
    public String mediaError;
    public PreparedDocument preparedDocument;
    public boolean resumed;
    public AlertDialog dialog;
    public LinearLayout rootLayout;
    public LinkedHashMap cachedViews;
    public LinearLayout bodyLayout;
    public String currentTableId;
    public ScrollView scrollView;
    public WoodView woodView;
    public LinearLayout topBar;
    public String selectedTableId;
    public Button primaryButton;
    public TextView titleView;
    public TextView hintView;
    public TextView statusView;
    public TextView emptyView;
    public SecureBuffer currentTable;
    public LinearLayout contentLayout;
    public boolean pendingNoteScroll;
    public ClippedFrameLayout frame;
    public Button secondaryButton;
    public LinearLayout notesLayout;
    public TextView compactTitleView;
    public MediaImportTarget mediaTarget;
    public FrameLayout overlayLayout;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public DocumentType mediaKind = DocumentType.PHOTO;
    public final SafeLazy cardLayout;
    public final Set lockedButtons;
    public final HashSet lockedViews;
    public final HashMap animStartFrames;
    public final HashSet shownIds;

    /**
     * Rebuilds the note cards only while the activity is active, the table still has the same
     * config as currentTable, the table is usable, and the list differs from the one last drawn.
     * shownNotes.pattern holds that last list, so an identical list leaves the cards and their
     * animations untouched.
     */
    public static final void renderNotes(DraraNexTavoloActivity activity, SecureBuffer table, RegexPattern shownNotes,
            LinearLayout panel, int titleColor, LinearLayout field, View button, List items) {
        if (activity.active) {
            SecureBuffer current = activity.currentTable;
            if (Objects2.areEqual(current != null ? current.config : null, table.config) && table.isUsable()
                    && !items.equals(shownNotes.pattern)) {
                boolean first = shownNotes.pattern == null;
                List previous = (List) shownNotes.pattern;
                // Counts notes added since the last render. With 3 notes before and 5 now,
                // newCount is 2. On the first render it is 0, and when notes are removed it goes
                // negative, so no fly-in runs.
                int newCount = items.size() - (previous != null ? previous.size() : items.size());
                // Stored before the views are rebuilt, so a repeat call with an equal list returns
                // early.
                shownNotes.pattern = items;
                panel.removeAllViews();
                if (items.isEmpty()) {
                    TextView placeholder = new TextView(activity);
                    Typeface tf = Typeface.create(activity.getResources()
                            .getFont(org.draranex.app.alpha4.R.font.dm_sans), 400, false);
                    placeholder.setTextSize(2, 14.0F);
                    placeholder.setTypeface(tf);
                    placeholder.setTextColor(titleColor);
                    placeholder.setIncludeFontPadding(false);
                    placeholder.setSaveEnabled(false);
                    placeholder.setBreakStrategy(2);
                    placeholder.setHyphenationFrequency(0);
                    placeholder.setText("Nessun foglietto, per ora. Puoi attaccare il primo.");
                    placeholder.setGravity(17);
                    panel.addView(placeholder);
                }

                int index = 0;

                for (Object item : items) {
                    int currentIndex = index++;
                    // The counter goes negative only after wrapping past Integer.MAX_VALUE, so
                    // this check catches overflow.
                    if (currentIndex < 0) {
                        Lists.throwIndexOverflow();
                        throw null;
                    }

                    ObjectComment note = (ObjectComment) item;
                    TavoloPerson owner = null;
                    // Searches people by personId for each note. If no author matches, or the
                    // match has a null name, the generic label below is used.
                    for (Object candidate : activity.state.people) {
                        if (((TavoloPerson) candidate).personId.equals(note.author)) {
                            owner = (TavoloPerson) candidate;
                            break;
                        }
                    }
                    String authorName;
                    if (owner == null || (authorName = owner.name) == null) {
                        authorName = "Una persona del tavolo";
                    }

                    LinearLayout card = activity.newPanel();
                    // Even indices tilt -2.5° and sit at Gravity.START with margins 4/40 dp. Odd
                    // indices tilt 2° and sit at Gravity.END with margins 40/4 dp.
                    boolean even = currentIndex % 2 == 0;
                    card.setRotation(even ? -2.5F : 2.0F);
                    card.addView(TableProtocol.createHeadingText(activity, note.text, 19.0F, activity.getPalette().noteInkColor));
                    TextView authorView = TableProtocol.createLabel(activity, authorName, 11.0F, 500, activity.getPalette().noteInkColor);
                    card.addView(authorView, TableProtocol.createMarginParams(activity, 4, 0, 0, 28));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = activity.dp(10);
                    params.gravity = even ? 8388611 : 8388613;

                    // Notes alternate between the start and the end side
                    params.setMarginStart(activity.dp(even ? 4 : 40));
                    params.setMarginEnd(activity.dp(even ? 40 : 4));
                    panel.addView(card, params);

                    // When the system animator scale is off, cards appear at once. Alpha is only
                    // zeroed inside the animated branches, so cards never stay invisible.
                    if (ValueAnimator.areAnimatorsEnabled()) {
                        // Read after setRotation so every animation ends on the card's resting
                        // tilt.
                        float targetRot = card.getRotation();
                        if (first) {
                            // First render: every note drops onto the table one after another
                            card.setAlpha(0.0F);
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(card
                                    , PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(float) activity.dp(30), 0.0F)
                                    , PropertyValuesHolder.ofFloat(View.ROTATION, targetRot - 20.0F, targetRot)
                                    , PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2F, 1.0F)
                                    , PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2F, 1.0F)
                                    , PropertyValuesHolder.ofKeyframe(View.ALPHA, ViewAnimations.buildKeyframes(
                                            new ValuePair(0.0F, 0.0F)
                                            , new ValuePair(0.3F, 1.0F)
                                            , new ValuePair(1.0F, 1.0F)
                                    )));
                            anim.setDuration(700L);
                            // Drops are staggered: index 0 starts at 800 ms, index 3 at 3*180+800
                            // = 1340 ms. Each drop lasts 700 ms.
                            anim.setStartDelay(currentIndex * 180 + 800L);
                            anim.setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR);
                            anim.start();
                        } else if (newCount > 0 && currentIndex >= items.size() - newCount) {
                            // Newly added notes fly in from below
                            card.setAlpha(0.0F);
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(card
                                    , PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                                            ViewAnimations.buildKeyframes(
                                                    new ValuePair(0.0F, (float) activity.dp(90))
                                                    , new ValuePair(0.7F, 0.0F)
                                                    , new ValuePair(1.0F, 0.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                                            ViewAnimations.buildKeyframes(
                                                    new ValuePair(0.0F, (float) activity.dp(160))
                                                    , new ValuePair(0.7F, -(float) activity.dp(8))
                                                    , new ValuePair(1.0F, 0.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.ROTATION,
                                            ViewAnimations.buildKeyframes(
                                                    new ValuePair(0.0F, 24.0F)
                                                    , new ValuePair(0.7F, -6.0F)
                                                    , new ValuePair(1.0F, targetRot)
                                    )), PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                                            ViewAnimations.buildKeyframes(
                                                    new ValuePair(0.0F, 0.6F)
                                                    , new ValuePair(0.7F, 1.05F)
                                                    , new ValuePair(1.0F, 1.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                                            ViewAnimations.buildKeyframes(
                                                    new ValuePair(0.0F, 0.6F)
                                                    , new ValuePair(0.7F, 1.05F)
                                                    , new ValuePair(1.0F, 1.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.ALPHA,
                                            ViewAnimations.buildKeyframes(
                                                    new ValuePair(0.0F, 0.0F)
                                                    , new ValuePair(0.2F, 1.0F)
                                                    , new ValuePair(1.0F, 1.0F)
                                    ))
                            );
                            anim.setDuration(900L);
                            anim.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
                            anim.start();
                            // Child 0 is the heading text added first to the card.
                            View inner = card.getChildAt(0);
                            inner.getViewTreeObserver().addOnPreDrawListener(new RevealOnPreDrawListener(inner));
                        }
                    }
                }

                // One-shot flag, cleared before the listener is added so a later render cannot
                // register a second one. requestLayout forces the layout pass that fires the
                // listener.
                if (activity.pendingNoteScroll) {
                    activity.pendingNoteScroll = false;
                    long giftId = activity.activeGiftId;
                    BooleanHolder firstCall = new BooleanHolder();
                    KeyboardScrollAdjuster listener = new KeyboardScrollAdjuster(activity, giftId, table, panel, firstCall, field, button);
                    View bodyView = activity.bodyLayout;
                    if (bodyView == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }

                    bodyView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    View bv = activity.bodyLayout;
                    if (bv == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }

                    bv.requestLayout();
                }
            }
        }
    }

    /**
     * label is the maximum character count. Input type 540673 is TYPE_CLASS_TEXT with
     * CAP_SENTENCES and NO_SUGGESTIONS. Autofill is off (2 = NO), and saved state is off, so the
     * framework does not restore the text on recreation.
     */
    public final EditText createInputField(int label, String hint) {
        EditText inputField = new EditText(this);
        inputField.setHint(hint);
        inputField.setSaveEnabled(false);
        inputField.setImportantForAutofill(2);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(label)});
        inputField.setInputType(540673);
        TableProtocol.styleEditText(inputField);
        return inputField;
    }

    /**
     * The toast is offset below the root's top padding and, only when the top bar is VISIBLE, its
     * height, plus 8 dp. For padding 24 px, a bar of 56 px and dp(8) = 16 px, that is 96 px.
     * Throws if frame, root or topBar is not built yet.
     */
    public final void showAboveTopBar(String message) {
        ClippedFrameLayout rf = this.frame;
        if (rf == null) {
            Objects2.throwUninitialized("frame");
            throw null;
        }

        LinearLayout root = this.rootLayout;
        if (root == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        int i = root.getPaddingTop();
        int h = 0;

        LinearLayout bar = this.topBar;
        if (bar == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        // 0 is View.VISIBLE. An INVISIBLE or GONE bar adds nothing.
        if (bar.getVisibility() == 0) {
            LinearLayout bar2 = this.topBar;
            if (bar2 == null) {
                Objects2.throwUninitialized("topBar");
                throw null;
            }
            h = bar2.getHeight();
        }

        TableProtocol.showToast(rf, message, this.dp(8) + i + h);
    }

    /**
     * Applied recursively to the whole subtree. The first matching rule wins: locked views, then
     * locked buttons (CheckBox counts as a Button), then the import title field. The import title
     * field ignores on and follows active/mediaBusy/tableBusy, like refreshMediaConfirm.
     */
    public final void applyEnabledState(View view, boolean on) {
        if (this.lockedViews.contains(view)) {
            view.setEnabled(false);
        } else if (view instanceof Button && this.lockedButtons.contains(view)) {
            ((Button) view).setEnabled(false);
        } else if (view instanceof EditText && Objects2.areEqual(((EditText) view).
                getTag(), "import-title")) {
            ((EditText) view).setEnabled(this.active && !this.mediaBusy && !this.tableBusy);

        } else if (!(view instanceof Button) && !(view instanceof EditText) && !(view instanceof CheckBox)) {
            // Other clickable views are toggled only if their tag names a table entry, pile or the
            // notes; untagged views keep their state.
            if (view.isClickable()) {
                Object tag = view.getTag();
                String name = tag instanceof String ? (String) tag : null;
                if (name != null && (name.startsWith("table-enter:") || name.startsWith("table-pile:") || name.equals("table-notes"))) {
                    view.setEnabled(on);
                }
            }
        } else {

            // Navigation buttons stay usable even while everything else is disabled
            TextView textView = (TextView) view;
            // Buttons, fields and checkboxes follow on, except back, leave and media-cancel, which
            // stay enabled.
            textView.setEnabled(on || ListUtil.contains(ByteArrays.toSet(new String[]{
                            "table-back"
                            , "table-leave"
                            , "table-media-cancel"
                    })
                    , textView.getTag()
            ));
        }

        // Children are visited even when the parent is locked, so each child gets its own rule.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int i = 0;
            for (int childCount = group.getChildCount(); i < childCount; ++i) {
                View child = group.getChildAt(i);
                this.applyEnabledState(child, on);
            }
        }

    }

    /**
     * Does nothing until both mediaTarget and mediaPanel exist. It rebuilds the whole panel each
     * time, so it can be called after any change to the preview, error or document.
     */
    public final void rebuildMediaPanel() {
        MediaImportTarget host = this.mediaTarget;
        if (host != null) {
            ViewGroup panel = this.mediaPanel;
            if (panel != null) {
                ImageView oldPreview = this.previewImageView;
                // Detaches the bitmap from the ImageView being discarded. previewImageView is set
                // again only if a preview is drawn below.
                if (oldPreview != null) {
                    oldPreview.setImageDrawable(null);
                }

                this.previewImageView = null;
                panel.removeAllViews();

                PreparedDocument pd = this.preparedDocument;
                String tableName = host.tableName;
                DocumentType kind = this.mediaKind;

                // Without a prepared document both values are 1, so no page note is added.
                int startPage = pd != null ? pd.shownPages : 1;
                int endPage = pd != null ? pd.pageCount : 1;

                String label = "Quando confermi, la mostri alle persone sedute a \u00ab" + tableName + "\u00bb.";
                if (kind == DocumentType.PAGES) {
                    // PAGES requires 1 ≤ startPage ≤ 4, startPage ≤ endPage and endPage ≤ 999.
                    // Otherwise the failure is reported and the panel stays empty, because it was
                    // already cleared.
                    if (1 > startPage || startPage >= 5 || startPage > endPage || endPage >= 1000) {
                        ErrorReporter.fail("Failed requirement.");
                        return;
                    }
                    String pagesNote;
                    // No note when every page is shown, a singular note for one page, and
                    // otherwise a note built from startPage.
                    if (endPage == startPage) {
                        pagesNote = null;
                    } else if (startPage == 1) {
                        pagesNote = "Al tavolo si vede la prima pagina.";
                    } else {
                        pagesNote = CryptoUtil.wrap(startPage, "Al tavolo si vedono le prime ", " pagine.");
                    }
                    if (pagesNote != null) {
                        label = ResourceUtils.concat(label, " ", pagesNote);
                    }
                } else if (kind == DocumentType.PHOTO || kind == DocumentType.TEXT) {
                    // Only photos and texts mention the kept copy. Other kinds get no extra
                    // sentence.
                    label = label.concat(" Una copia resta tra le tue cose.");
                }

                panel.addView(TableProtocol.createBodyText(this, label));

                // A null recipient means the whole table sees the item.
                String recipient = host.audience.recipientName;
                TextView visibilityLabel = TableProtocol.createBodyTextSmall(this,
                        "Mostra a: ".concat(recipient != null ? "Solo ".concat(recipient) : "Tutti al tavolo"), 12.5F);
                panel.addView(visibilityLabel, TableProtocol.createMarginParams(this, 8, 0, 0, 28));


                Bitmap localPreview = this.previewBitmap;
                LinearLayout frame;

                if (localPreview != null) {
                    frame = new LinearLayout(this);

                    frame.setPadding(this.dp(8), this.dp(8), this.dp(8), this.dp(8));
                    frame.setBackground(TableProtocol.createSolidDrawable(this.getPalette().paperColor, this.dp(8), null, 0));
                    frame.setElevation((float) this.dp(6));
                    frame.setRotation(-1.0F);

                    ImageView imageView = new ImageView(this);
                    imageView.setTag("table-media-preview");
                    imageView.setContentDescription("Anteprima privata: non ancora sul tavolo");
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(localPreview);

                    frame.addView(imageView, new LinearLayout.LayoutParams(-1, this.dp(220)));

                    this.previewImageView = imageView;

                    LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(-1, -2);
                    frameParams.topMargin = this.dp(16);
                    frameParams.setMarginStart(this.dp(12));
                    frameParams.setMarginEnd(this.dp(12));

                    panel.addView(frame, frameParams);
                }

                // The placeholder heading shows only while there is neither a preview nor an
                // error. Documents also get an indeterminate stripe, which is hidden from
                // accessibility (2 = NO).
                if (this.previewBitmap == null && this.mediaError == null) {
                    if (this.mediaKind != DocumentType.PAGES) {
                        TextView previewTitle = TableProtocol.createHeadingText(this, "Prepariamo l\u2019anteprima\u2026", 20.0F, this.getPalette().accentColor);
                        panel.addView(previewTitle, TableProtocol.createMarginParams(this, 20, 0, 0, 28));
                    } else {
                        TextView documentTitle = TableProtocol.createHeadingText(this, "Prepariamo il documento\u2026", 20.0F, this.getPalette().accentColor);
                        panel.addView(documentTitle, TableProtocol.createMarginParams(this, 20, 0, 0, 28));
                        ProgressBar stripe = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                        stripe.setTag("table-document-stripe");
                        stripe.setIndeterminate(true);
                        stripe.setImportantForAccessibility(2);
                        stripe.setIndeterminateTintList(ColorStateList.valueOf(this.getPalette().accentColor));
                        panel.addView(stripe, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
                    }
                }

                String error = this.mediaError;
                if (error != null) {
                    TextView errorView = TableProtocol.createBodyTextSmall(this, error, 12.5F);
                    errorView.setTag("table-media-error");
                    // 1 is ACCESSIBILITY_LIVE_REGION_POLITE, so screen readers announce the error
                    // when it appears.
                    errorView.setAccessibilityLiveRegion(1);
                    errorView.setTextColor(this.getPalette().errorColor);
                    panel.addView(errorView, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
                }

            }
        }
    }

    /**
     * The cast throws ClassCastException unless the process runs DraraNexApplication.
     */
    public final DraraNexApplication getDraraNexApplication() {
        Application application = getApplication();
        return (DraraNexApplication) application;
    }

    /**
     * Acts only on the mediaImport screen. Confirm needs the activity active, no busy state, no
     * pending confirm, no table work, image bytes loaded, a target, and the controller's approval.
     * mediaBusy blocks only the title field.
     */
    public final void refreshMediaConfirm() {
        if (Objects2.areEqual(this.screen, "mediaImport")) {
            boolean isActive = this.active;
            boolean enabled = false;
            boolean prepared = isActive
                    && !this.state.busy
                    && !this.confirmPending
                    && !this.tableBusy;

            EditText input = this.importTitleInput;
            if (input != null) {
                // Keep this rule in step with the import-title branch of applyEnabledState, or the
                // two will disagree after each refresh.
                input.setEnabled(isActive
                        && !this.mediaBusy
                        && !this.tableBusy);
            }

            LinearLayout root = this.rootLayout;
            if (root == null) {
                Objects2.throwUninitialized("root");
                throw null;
            }

            // A missing confirm button is skipped. A missing root throws.
            Button confirm = (Button) root.findViewWithTag("table-media-confirm");
            if (confirm != null) {
                if (prepared && this.imageBytes != null) {
                    MediaImportTarget target = this.mediaTarget;
                    if (target != null && this.getController().canConfirmOffer(target)) {
                        enabled = true;
                    }
                }
                confirm.setEnabled(enabled);
            }

        }
    }

    public final TableController getController() {
        Application application = getApplication();
        return ((DraraNexApplication) application).getController();
    }
}
