package org.draranex.app;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import unnamed.ActionClickListener;
import unnamed.BindingDeriver;
import unnamed.CancelToken;
import unnamed.CancellableRequestHolder;
import unnamed.CardInfo;
import unnamed.CardKey;
import unnamed.ClickAction;
import unnamed.Coder;
import unnamed.CollectionSize;
import unnamed.CometDrawerAccessor;
import unnamed.DocumentOpenCallback;
import unnamed.ErrorMapper;
import unnamed.ErrorReporter;
import unnamed.ErrorState;
import unnamed.FlowStepAction;
import unnamed.HashUtil;
import unnamed.HashUtils;
import unnamed.IndexIterator;
import unnamed.IndexRange;
import unnamed.Launcher;
import unnamed.ListUtils;
import unnamed.MediaKind;
import unnamed.ObjectType;
import unnamed.Objects2;
import unnamed.PileInfo;
import unnamed.PreDrawAnimator;
import unnamed.ProposeTextWatcher;
import unnamed.Ranges;
import unnamed.ReaderState;
import unnamed.RelaySelectAction;
import unnamed.RenderedMedia;
import unnamed.Slot;
import unnamed.TableSession;
import unnamed.TapGuard;
import unnamed.TaskCallback;
import unnamed.ThemeHelper;
import unnamed.TiltTouchListener;
import unnamed.TransitionAction;
import unnamed.TrustStoreUpdateTask;
import unnamed.UriImageDecoder;
import unnamed.ViewUtils;

public final class DraraNexTavoloActivity extends Activity {
    public boolean busy;
    public Uri imageUri;
    public long currentAccountId;
    public boolean resumed;
    public boolean imageLoaded;
    public boolean giftMode;
    public long lastTapAt;
    public boolean active;
    public String currentQuery;
    public TaskCallback flow;
    public boolean restoring;
    public AlertDialog dialog;
    public TableSession session;
    public LinearLayout panelLayout;
    public LinkedHashSet selectedIds;
    public LinearLayout headerLayout;
    public LinkedHashMap aliasDrafts;
    public LinkedHashMap savedAliases;
    public LinearLayout bodyLayout;
    public String currentCategory;
    public boolean hintShown;
    public LinearLayout toolbarLayout;
    public TextView titleView;
    public TextView subtitleView;
    public TextView statusView;
    public int selectedIndex;
    public long lastRefreshAt;
    public TextView hintView;
    public String currentPlaceId;
    public LinearLayout detailCard;
    public CardKey cardFormat;
    public float[] cardMatrix;
    public LinearLayout detailNotes;
    public boolean fullSize;
    public String currentScreen;
    public Button actionButton;
    public CancelToken cardHost;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ErrorState state = new ErrorState();
    public String screen = "tables";
    public MediaKind mediaKind = MediaKind.PHOTO;
    public final Coder cardLayout;
    public final LinkedHashMap aliases;
    public final HashSet pendingIds;

    // Scheda di dettaglio dell'oggetto aperto; gli oggetti riservati non si aprono qui.
    public final void renderDetail() {
        // Nothing is drawn when no object is open, or when its shared card is restricted.
        CardKey current = this.cardFormat;
        if (current != null) {
            String ownerId = current.ownerId;
            CardInfo shared = findSharedCard(current);
            if (shared == null || !shared.restricted) {
                Launcher self = null;
                // The first local Launcher is taken as the current user. The card counts as "mine"
                // when its ownerId equals that user's personId.
                Iterator selfIt = state.actions.iterator();
                while (selfIt.hasNext()) {
                    Launcher person = (Launcher) selfIt.next();
                    if (person.local) {
                        self = person;
                        break;
                    }
                }
                boolean mine = Objects2.equal(ownerId, self != null ? self.personId : null);
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(dp(9), dp(9), dp(9), dp(16));
                // In the dark palette only the user's own card takes ownCardColor. Cards from
                // others keep the fixed light paper colour, a higher elevation and a slight tilt.
                card.setBackground(CometDrawerAccessor.createSolidDrawable(
                        getPalette().dark && mine ? getPalette().ownCardColor : Color.parseColor("#FFFDF8"), dp(8), null, 0));
                card.setElevation(dp(mine ? 6 : 18));
                card.setRotation(mine ? 0.0f : -1.2f);
                LinearLayout media = new LinearLayout(this);
                media.setOrientation(LinearLayout.VERTICAL);
                card.addView(media, new LinearLayout.LayoutParams(-1, -2));
                // Text objects get no separate title line above the media.
                if (current.media != ObjectType.TEXT) {
                    TextView title = CometDrawerAccessor.createStyledText(this, current.title, 17.0f, 450, getPalette().inkColor);
                    title.setTypeface(CometDrawerAccessor.getFrauncesTypeface(this, 450));
                    title.setFontVariationSettings("'opsz' 20, 'wght' 450");
                    card.addView(title, CometDrawerAccessor.marginParams(this, 10, 0, 0, 28));
                }
                Launcher owner = null;
                Iterator ownerIt = state.actions.iterator();
                while (ownerIt.hasNext()) {
                    Launcher person = (Launcher) ownerIt.next();
                    if (person.personId.equals(ownerId)) {
                        owner = person;
                        break;
                    }
                }
                // When the owner is no longer among the actions, the caption falls back to a
                // generic "whoever is seated".
                String ownerName = owner != null ? owner.displayName : null;
                card.addView(CometDrawerAccessor.createStyledText(this,
                        mine ? "tua \u00b7 sul tavolo mentre sei seduto"
                        : HashUtils.concatAll("di ", ownerName == null ? "chi \u00e8 seduto" : ownerName,
                        " \u00b7 la vedi finch\u00e9 resta al tavolo"), 11.5f, 400, getPalette().captionColor),
                        CometDrawerAccessor.marginParams(this, 4, 0, 0, 28));
                CardInfo sharedAgain = findSharedCard(current);
                if (sharedAgain != null) {
                    String summary = noteSummary(sharedAgain);
                    // The summary line is added only when it is non-empty.
                    if (summary.length() > 0) {
                        card.addView(CometDrawerAccessor.createStyledText(this, summary, 11.5f, 500, getPalette().statusColor),
                                CometDrawerAccessor.marginParams(this, 4, 0, 0, 28));
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = dp(8);
                params.setMarginStart(dp(8));
                params.setMarginEnd(dp(8));
                bodyLayout.addView(card, params);
                detailCard = card;
                card.setOnTouchListener(new TiltTouchListener());
                openNoteSlot(current, media, true, 320);
                if (ValueAnimator.areAnimatorsEnabled()) {
                    // The camera distance scales with density so the 18° rotationX entry looks the
                    // same on every screen. At density 3 the distance is 27000.
                    card.setCameraDistance(getResources().getDisplayMetrics().density * 9000.0f);
                    card.setAlpha(0.0f);
                    card.setTranslationY(dp(60));
                    card.setRotationX(18.0f);
                    card.setScaleX(0.75f);
                    card.setScaleY(0.75f);
                    // The card enters from 60dp lower, at alpha 0 and 75% scale, and settles over
                    // 900 ms. With animators disabled it appears at rest.
                    card.animate().alpha(1.0f).translationY(0.0f).rotationX(0.0f).scaleX(1.0f).scaleY(1.0f)
                            .setDuration(900L).setInterpolator(ViewUtils.SMOOTH_INTERPOLATOR).start();
                }
                LinearLayout notes = new LinearLayout(this);
                notes.setOrientation(LinearLayout.VERTICAL);
                // Child clipping is off so content drawn outside the notes container's bounds is
                // not cut.
                notes.setClipChildren(false);
                this.detailNotes = notes;
                bodyLayout.addView(notes, CometDrawerAccessor.marginParams(this, 22, 0, 0, 28));
            }
        }
    }

    public final void openObject(CardKey object, boolean fullSize, View view) {
        CardInfo shared = findSharedCard(object);
        // A restricted object is never opened. The message is shown and the current screen and
        // fields stay as they were.
        if (shared != null && shared.restricted) {
            showMessage("Questa cosa \u00e8 riservata a una persona del tavolo. Il contenuto resta visibile solo a lei e a chi l\u2019ha appoggiata.");
            return;
        }
        if (view != null) {
            markTapped(view);
        }
        this.cardFormat = object;
        this.fullSize = fullSize;
        screen = "detail";
        render(null);
    }

    public final Button createChoiceButton(String title, String subtitle, String icon, String tag, int iconColor, ClickAction action) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setSaveEnabled(false);
        button.setStateListAnimator(null);
        // 8388627 is Gravity.START | CENTER_VERTICAL, so the two-line text stays start-aligned
        // within the 64dp minimum height.
        button.setGravity(8388627);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Because of it, the title colour does not spread to
        // the newline and subtitle appended after it.
        builder.setSpan(new ForegroundColorSpan(getPalette().textColor), 0, builder.length(), 33);
        builder.append("\n");
        int subtitleStart = builder.length();
        builder.append(subtitle);
        // The subtitle size is 13 in dip units (second argument true), not pixels, while the title
        // uses 15.5sp.
        builder.setSpan(new AbsoluteSizeSpan(13, true), subtitleStart, builder.length(), 33);
        builder.setSpan(new ForegroundColorSpan(getPalette().secondaryTextColor), subtitleStart, builder.length(), 33);
        button.setText(builder);
        button.setTextSize(2, 15.5f);
        button.setTypeface(CometDrawerAccessor.getSansTypeface(this, 500));
        CometDrawerAccessor.setLineSpacing(button, 1.15f);
        button.setCompoundDrawablesRelative(CometDrawerAccessor.createIconDrawable(this, icon, iconColor, 22), null, null, null);
        button.setCompoundDrawablePadding(dp(14));
        button.setMinHeight(dp(64));
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(337782826),
                CometDrawerAccessor.createSolidDrawable(getPalette().surfaceColor, dp(18), getPalette().strokeColor, dp(1)), null));
        button.setOnClickListener(new ActionClickListener(3, action));
        return button;
    }

    // Avvia l'invio dell'immagine scelta, solo se il tavolo e l'account sono ancora gli stessi.
    public final void startUpload() {
        CancelToken host = this.cardHost;
        // Upload starts only with a table host, an active and resumed screen, nothing busy, an
        // open state and gift mode off. A flow already SITTING is in progress, so a repeated call
        // does nothing.
        if (host != null && active && resumed && !busy && !state.closed && !giftMode) {
            TaskCallback current = flow;
            ReaderState status = current != null ? current.status : null;
            ReaderState sitting = ReaderState.SITTING;
            if (status != sitting) {
                // If the scope no longer accepts the host captured earlier, the pending image is
                // dropped by resetting state and going back to the table list.
                if (!getScope().accepts(host)) {
                    resetState();
                    this.screen = "tables";
                    render(null);
                    showMessage("Il tavolo o l\u2019account \u00e8 cambiato. Scegli di nuovo dove mettere la cosa.");
                    return;
                }
                // Only one flow exists at a time. While a flow is set, further calls only re-run
                // the checks above.
                if (flow == null) {
                    Uri uri = imageUri;
                    if (uri != null) {
                        // The URI is cleared before the flow is built, so a second call cannot
                        // start a second upload of the same image.
                        imageUri = null;
                        imageLoaded = true;
                        currentQuery = null;
                        long requestAccount = currentAccountId;
                        MediaKind kind = mediaKind;
                        Context applicationContext = getApplicationContext();
                        TransitionAction callback = new TransitionAction(this, requestAccount, host, 6);
                        // The slot is filled only after the flow is constructed. The step tasks
                        // built before it reach the flow through this slot.
                        Slot cardFlowRef = new Slot();
                        TaskCallback created = new TaskCallback(kind, new FlowStepAction(this, host, callback, 26),
                                new TrustStoreUpdateTask(this, host, uri, requestAccount, cardFlowRef),
                                new UriImageDecoder(applicationContext, uri, 2),
                                (CancellableRequestHolder) cardLayout.getValue(),
                                new BindingDeriver(callback, this, host, requestAccount));
                        cardFlowRef.holder = created;
                        flow = created;
                        // The screen is rendered with the new flow before it is queued. Only a
                        // flow still WAITING is moved to SITTING and enqueued, so it is queued at
                        // most once.
                        render(null);
                        TaskCallback started = (TaskCallback) cardFlowRef.holder;
                        if (started.status == ReaderState.WAITING) {
                            started.status = sitting;
                            started.storage.enqueue(new DocumentOpenCallback(started, 0));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ThemeHelper.themedContext(newBase));
    }

    public final EditText createAliasField(String contactId, String initialAlias, LinkedHashMap updateTracker) {
        EditText editText = createEditText(80, initialAlias);
        editText.setTag("table-alias:" + contactId);
        String alias = (String) updateTracker.get(contactId);
        editText.setText(alias == null ? "" : alias);
        // The watcher is added after setText, so the initial fill from the tracker does not fire
        // it. The tracked draft wins over initialAlias, and a missing entry shows empty text.
        editText.addTextChangedListener(new ProposeTextWatcher(updateTracker, contactId, this));
        return editText;
    }

    public final void showPile() {
        ErrorState current = this.state;
        ArrayList piles = ErrorMapper.groupNotesByTable(current.actions, current.extras);
        PileInfo pile = null;
        for (int i = 0; i < piles.size(); i++) {
            PileInfo candidate = (PileInfo) piles.get(i);
            if (candidate.person.personId.equals(currentPlaceId)) {
                pile = candidate;
                break;
            }
        }
        // A missing pile is reported and nothing else is drawn. An empty pile shows its message
        // but still adds an empty deck.
        if (pile == null) {
            bodyLayout.addView(CometDrawerAccessor.createBodyText(this, "Questa pila non c\u2019\u00e8 pi\u00f9: chi l\u2019ha portata si \u00e8 alzato."));
            return;
        }
        Launcher person = pile.person;
        boolean veryOwner = person.local;
        ArrayList cards = pile.pile;
        if (cards.isEmpty()) {
            bodyLayout.addView(CometDrawerAccessor.createBodyText(this, "La pila \u00e8 vuota."));
        }
        LinearLayout deck = new LinearLayout(this);
        deck.setOrientation(LinearLayout.VERTICAL);
        deck.setClipChildren(false);
        LinearLayout.LayoutParams deckParams = new LinearLayout.LayoutParams(-1, -2);
        deckParams.topMargin = CometDrawerAccessor.dpToPx(this, 8.0f);
        deckParams.bottomMargin = CometDrawerAccessor.dpToPx(this, 0.0f);
        bodyLayout.addView(deck, deckParams);
        int total = cards.size();
        LinearLayout currentRow = null;
        int count = 0;
        int position = 0;
        while (position < total) {
            CardInfo cardEntry = (CardInfo) cards.get(position);
            position++;
            int index = count;
            int count2 = count + 1;
            // The position counter is checked for int overflow before use as an index.
            if (index < 0) {
                ListUtils.throwOverflow();
                throw null;
            }
            // Cards go two per row: even indices open a new row, odd ones join it. For example,
            // five cards give rows of 2, 2 and 1.
            if (index % 2 == 0) {
                currentRow = new LinearLayout(this);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setClipChildren(false);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.topMargin = CometDrawerAccessor.dpToPx(this, 16.0f);
                rowParams.bottomMargin = CometDrawerAccessor.dpToPx(this, 0.0f);
                deck.addView(currentRow, rowParams);
            }
            String ci = veryOwner ? "tua" : HashUtils.concat("di ", person.displayName);
            // Nella propria pila solo le prime quattro schede mostrano l'anteprima.
            boolean preview = !veryOwner || index < 4;
            if (currentRow == null) {
                ErrorReporter.report("Required value was null.");
                return;
            }
            FrameLayout wrap = new FrameLayout(this);
            wrap.setClipChildren(false);
            // The tilt cycles through four angles by position. Card 5 uses index 5 % 4 = 1, which
            // gives 2.0°.
            wrap.setRotation(((Number) ListUtils.listOf(new Float[]{-2.5f, 2.0f, 1.2f, -1.6f}).get(index % 4)).floatValue());
            TapGuard sec = new TapGuard(cardEntry, this, 13);
            FrameLayout card = createCardLayout(this, cardEntry.objectDescription, false, null, cardEntry.restricted, null, 40);
            CardKey object = cardEntry.objectDescription;
            card.setTag("shared-object:" + object.id);
            card.setClickable(true);
            card.setFocusable(true);
            boolean restricted = cardEntry.restricted;
            // A restricted card's description omits the title. Other cards append the note count
            // only when it is above zero.
            card.setContentDescription(restricted
                    ? "Riservato, ".concat(ci)
                    : object.title + ", " + ci + (cardEntry.commentCount > 0 ? HashUtil.concatIntMiddle(cardEntry.commentCount, ", ", " foglietti") : ""));
            card.setOnClickListener(new RelaySelectAction(sec, this, cardEntry, 2));
            wrap.addView(card, new FrameLayout.LayoutParams(-1, dp(190)));
            addPostIt(this, wrap, cardEntry, sec, 4);
            LinearLayout.LayoutParams col = new LinearLayout.LayoutParams(0, -2, 1.0f);
            col.setMarginStart(dp(8));
            col.setMarginEnd(dp(8));
            currentRow.addView(wrap, col);
            // Restricted cards never load a preview. The preview goes into the first child of the
            // card frame's first child, so it relies on createCardLayout's nesting.
            if (preview && !restricted) {
                LinearLayout frame = (LinearLayout) card.getChildAt(0);
                openNoteSlot(object, (LinearLayout) frame.getChildAt(0), false, 132);
            }
            count = count2;
        }
        // Le schede entrano animate solo quando si arriva da un'altra schermata.
        if (!Objects2.equal(this.currentScreen, "pile") && ValueAnimator.areAnimatorsEnabled()) {
            float[] matrix = this.cardMatrix;
            IndexRange range = Ranges.until(0, deck.getChildCount());
            ArrayList rows = new ArrayList(CollectionSize.collectionSizeOrDefault(range));
            IndexIterator it = (IndexIterator) range.iterator();
            while (it.hasNext) {
                rows.add((ViewGroup) deck.getChildAt(it.nextInt()));
            }
            // The running index counts cards row by row across the whole deck. The second card of
            // the second row gets index 3.
            int idx = 0;
            for (int r = 0; r < rows.size(); r++) {
                ViewGroup row = (ViewGroup) rows.get(r);
                IndexRange rr = Ranges.until(0, row.getChildCount());
                ArrayList colViews = new ArrayList(CollectionSize.collectionSizeOrDefault(rr));
                IndexIterator colIt = (IndexIterator) rr.iterator();
                while (colIt.hasNext) {
                    colViews.add(row.getChildAt(colIt.nextInt()));
                }
                for (int c = 0; c < colViews.size(); c++) {
                    View w = (View) colViews.get(c);
                    // Each card is hidden here and shown again by its pre-draw listener once laid
                    // out.
                    w.setAlpha(0.0f);
                    w.getViewTreeObserver().addOnPreDrawListener(new PreDrawAnimator(w, this, matrix, idx));
                    idx++;
                }
            }
        }
    }

    public final void renderMedia(LinearLayout layout, RenderedMedia media, CardKey object, boolean large, int height, int textColor, boolean fadeIn) {
        ObjectType kind = object.media;
        ObjectType photo = ObjectType.PHOTO;
        String kept = null;
        int maxLines = 4;
        String text;
        View view;
        if (media != null && (text = media.text) != null) {
            // Text size is 27 for large views, 13 below 112dp and 20 otherwise.
            TextView textView = CometDrawerAccessor.createLabel(this, text, large ? 27.0f : height < 112 ? 13.0f : 20.0f, textColor);
            view = textView;
            if (!large) {
                // Small views cap lines by height: under 50dp gives 2, 50–75dp gives 4, 76dp and
                // up gives 6. Large views are not capped.
                if (height < 50) {
                    maxLines = 2;
                } else if (height >= 76) {
                    maxLines = 6;
                }
                textView.setMaxLines(maxLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (!large && height < 112) {
                CometDrawerAccessor.setLineSpacing(textView, 1.15f);
            }
            if (large) {
                textView.setPadding(dp(10), dp(18), dp(10), dp(18));
            }
        } else if (media != null) {
            Bitmap bitmap = media.bitmap;
            if (bitmap != null) {
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bitmap);
                // Small thumbnails crop to fill. Large views and PDF or page documents fit whole
                // so no page edge is cut.
                imageView.setScaleType(!large && kind != ObjectType.PDF && kind != ObjectType.PAGES ? ImageView.ScaleType.CENTER_CROP
                        : ImageView.ScaleType.FIT_CENTER);
                if (large && kind == photo) {
                    imageView.setAdjustViewBounds(true);
                }
                imageView.setContentDescription(object.title);
                imageView.setClipToOutline(true);
                imageView.setBackground(CometDrawerAccessor.createSolidDrawable(CometDrawerAccessor.paletteOf(this).placeholderColor, dp(4), null, 0));
                // Nel tema scuro le foto vengono un po' smorzate.
                if (getPalette().dark && kind == photo) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.9f);
                    ColorMatrix dim = new ColorMatrix();
                    dim.setScale(0.82f, 0.82f, 0.82f, 1.0f);
                    // postConcat applies the 0.82 RGB scale after the 0.9 saturation, leaving
                    // alpha unchanged.
                    matrix.postConcat(dim);
                    imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
                }
                view = imageView;
            } else {
                view = null;
            }
        } else {
            view = null;
        }
        if (media != null) {
            kept = media.keptNote;
        }
        boolean isImage = view instanceof ImageView;
        // The kept-note line is added only under an image, and only when the slot is at least 50dp
        // tall.
        if (isImage && kept != null && height >= 50) {
            boolean compact = !large && height < 112;
            layout.addView(view,
                    compact ? new LinearLayout.LayoutParams(-1, 0, 1.0f) : new LinearLayout.LayoutParams(-1, dp(height)));
            float size = compact ? 8.5f : 11.0f;
            TextView keptView = new TextView(this);
            Typeface typeface = Typeface.create(getResources().getFont(org.draranex.app.alpha4.R.font.dm_sans), 400,
                    false);
            keptView.setTextSize(2, size);
            keptView.setTypeface(typeface);
            keptView.setTextColor(textColor);
            keptView.setIncludeFontPadding(false);
            keptView.setSaveEnabled(false);
            // Break strategy 2 is balanced and hyphenation 0 turns hyphenation off.
            keptView.setBreakStrategy(2);
            keptView.setHyphenationFrequency(0);
            keptView.setText(kept);
            keptView.setTag("table-document-kept");
            // 17 is Gravity.CENTER.
            keptView.setGravity(17);
            keptView.setMaxLines(1);
            keptView.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(keptView);
        } else if (isImage) {
            // A large photo wraps its content height. A compact slot fills the parent, and other
            // cases use the requested height.
            layout.addView(view, new LinearLayout.LayoutParams(-1, large && kind == photo ? -2 : !large && height < 112 ? -1 : dp(height)));
        } else if (view != null) {
            layout.addView(view);
        } else {
            // With neither text nor bitmap, a short or long fallback message is shown depending on
            // slot height. It is not faded in, because view is null.
            String fallback = height < 112 ? "non si vede" : "Non riusciamo a mostrare questa cosa.";
            float size = height < 112 ? 11.0f : 15.0f;
            TextView fallbackView = new TextView(this);
            Typeface typeface = Typeface.create(getResources().getFont(org.draranex.app.alpha4.R.font.dm_sans), 400,
                    false);
            fallbackView.setTextSize(2, size);
            fallbackView.setTypeface(typeface);
            fallbackView.setTextColor(textColor);
            fallbackView.setIncludeFontPadding(false);
            fallbackView.setSaveEnabled(false);
            fallbackView.setBreakStrategy(2);
            fallbackView.setHyphenationFrequency(0);
            fallbackView.setText(fallback);
            layout.addView(fallbackView);
        }
        if (fadeIn && view != null && ValueAnimator.areAnimatorsEnabled()) {
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f).setDuration(220L).setInterpolator(ViewUtils.SMOOTH_INTERPOLATOR).start();
        }
    }
}
