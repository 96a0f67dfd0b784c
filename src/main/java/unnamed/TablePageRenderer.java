/*
 * Places a loaded page image into a LinearLayout container on the table screen once loading ends.
 * run claims and clears the image held by the ImageSlot, then checks a chain of staleness
 * conditions, recycling the bitmap and returning at the first that fails. A transient media
 * failure is offered to the ImageCallback for a retry; otherwise the container is rebuilt,
 * optionally cross-faded from a snapshot, with page navigation, and the result is recorded in the
 * activity's cachedImages. When the slot becomes the activity's cardView it also rebuilds the
 * content panel and the comment footer.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * All state is captured in final fields at construction, so the work runs later against the
 * request that scheduled it.
 */
public final class TablePageRenderer implements Runnable {

    public final DraraNexTavoloActivity activity;

    public final ImageSlot key;

    public final boolean replace;

    public final String pageKey;

    public final long requestId;

    public final LinearLayout container;

    public final SecureBuffer slot;

    public final RegexPattern owner;

    public final boolean restored;

    public final boolean interactive;

    public final Object result;

    public final ImageCallback executor;

    public final ObjectDescription token;

    public final int pageIndex;

    public final int textColor;

    public final boolean compact;

    public final int retryCount;

    public TablePageRenderer(DraraNexTavoloActivity activity, ImageSlot key, boolean replace, String pageKey, long requestId, LinearLayout container, SecureBuffer slot, RegexPattern owner, boolean restored, boolean interactive, Object result, ImageCallback executor, ObjectDescription token, int pageIndex, int textColor, boolean compact, int retryCount) {
        this.activity = activity;
        this.key = key;
        this.replace = replace;
        this.pageKey = pageKey;
        this.requestId = requestId;
        this.container = container;
        this.slot = slot;
        this.owner = owner;
        this.restored = restored;
        this.interactive = interactive;
        this.result = result;
        this.executor = executor;
        this.token = token;
        this.pageIndex = pageIndex;
        this.textColor = textColor;
        this.compact = compact;
        this.retryCount = retryCount;
    }

    @Override
    public final void run() {
        DraraNexTavoloActivity activity = this.activity;
        final ImageSlot key = this.key;
        boolean replace = this.replace;
        String pageKey = this.pageKey;
        long requestId = this.requestId;
        LinearLayout container = this.container;
        final SecureBuffer slot = this.slot;
        final RegexPattern owner = this.owner;
        boolean restored = this.restored;
        boolean interactive = this.interactive;
        Object result = this.result;
        ImageCallback executor = this.executor;
        ObjectDescription token = this.token;
        int pageIndex = this.pageIndex;
        int textColor = this.textColor;
        final boolean compact = this.compact;
        final int retryCount = this.retryCount;
        // The key leaves imageRequests before any check, so even a discarded result frees it for a
        // new request.
        activity.imageRequests.remove(key);
        final RenderedMedia image;
        // Taking and clearing the image under the slot's lock means only one run claims a given
        // image; each staleness return below recycles its bitmap.
        synchronized (key) {
            image = key.image;
            key.image = null;
        }
        // In replace mode the rank entry for pageKey is dropped even when the page is then
        // discarded.
        if (replace) activity.rankMap.remove(pageKey);
        // A result whose request id differs from activity.activeGiftId belongs to an older request
        // and is dropped.
        if (requestId != activity.activeGiftId) {
            if (image != null) { Bitmap bitmap = image.bitmap; if (bitmap != null) { bitmap.recycle(); } }
            return;
        }
        // Also dropped when the activity is inactive, the container has left the window, or the
        // slot's buffer is no longer usable.
        if (!activity.active || !container.isAttachedToWindow() || !slot.isUsable()) {
            if (image != null) { Bitmap bitmap = image.bitmap; if (bitmap != null) { bitmap.recycle(); } }
            return;
        }
        // The container must still map, by reference, to the entry held in owner.pattern; any
        // other mapping means the container now shows another request.
        Object visibleRequest = activity.identityCache.get(container);
        Object request = owner.pattern;
        if (request == null) {
            Objects2.throwUninitialized("request");
        }
        if (visibleRequest != (RouteEntry) request) {
            if (image != null) { Bitmap bitmap = image.bitmap; if (bitmap != null) { bitmap.recycle(); } }
            return;
        }
        // Drop the page when the same object is already shown through another buffer.
        if (restored && interactive && java.util.Objects.equals(
                (activity.liveSubscription != null ? activity.liveSubscription.config : null),
                slot.config) && activity.liveSubscription != slot) {
            if (image != null) { Bitmap bitmap = image.bitmap; if (bitmap != null) { bitmap.recycle(); } }
            return;
        }
        Throwable cause = Results.exceptionOrNull(result);
        boolean busy = false;
        Throwable current = cause;
        // Unwrap up to eight wrapper exceptions looking for a transient media error.
        for (int depth = 0; current != null && depth < 8; depth++) {
            // Execution and completion wrappers are peeled off; the first other exception decides
            // busy and ends the loop. Example: a CompletionException wrapping an IOException with
            // message MEDIA_TIMEOUT yields busy true on the second step, while an
            // IllegalStateException at depth 0 yields false at once.
            if (current instanceof ExecutionException || current instanceof CompletionException) {
                current = current.getCause();
                continue;
            }
            // Only an IOException whose message is in the three-code list counts as transient.
            busy = current instanceof IOException
                    && CollectionUtil.contains(ByteArrays.asList(new String[]{"MEDIA_BUSY", "MEDIA_TIMEOUT", "MEDIA_CANCELLED_OR_TIMEOUT"}),
                            current.getMessage());
            break;
        }
        // A transient failure is offered to the executor with an ObjectLoadFallback carrying the
        // same request. When retry returns true this run stops without drawing or recording; when
        // false, busy stays set and rendering continues.
        if (busy) {
            if (executor.retry(new ObjectLoadFallback(container, activity, requestId, slot,
                    owner, executor, replace, pageIndex, restored, retryCount, compact, pageKey, interactive, token, textColor, 1))) {
                return;
            }
        }
        // In replace mode with no image nothing is redrawn; the slot is kept in textMap under
        // pageKey only when the failure was not transient.
        if (image == null && replace) {
            if (!busy) activity.textMap.put(pageKey, slot);
            return;
        }
        // A snapshot is taken only in replace mode with animators enabled and a laid-out, attached
        // container; a container of width 0, for example, gets no snapshot and no fade.
        final Bitmap fadeBitmap = replace && ValueAnimator.areAnimatorsEnabled()
                && container.getWidth() > 0 && container.getHeight() > 0
                && container.isAttachedToWindow()
                ? Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888) : null;
        // The snapshot has to be drawn before removeAllViews so it holds the old page.
        if (fadeBitmap != null) container.draw(new Canvas(fadeBitmap));
        container.removeAllViews();
        final ArrayList<VisibleMedia> allVisible = activity.cachedImages;
        // Entries for this container are collected first and removed afterwards, because removing
        // from cachedImages while iterating it would throw ConcurrentModificationException.
        ArrayList<VisibleMedia> visibleOwner = new ArrayList<VisibleMedia>();
        for (VisibleMedia visible : allVisible) {
            if (visible.container == container) {
                visibleOwner.add(visible);
            }
        }
        // Each old entry's bitmap is recycled before the entry is dropped, since the new page
        // replaces it in this container.
        for (VisibleMedia stale : visibleOwner) {
            Bitmap b = stale.bitmap;
            if (b != null) {
                b.recycle();
            }
            activity.cachedImages.remove(stale);
        }
        // The last argument is true only for a page that is not restored and has no snapshot;
        // restored=false with a zero-size container passes true.
        activity.renderMedia(container, image, token, restored, pageIndex, textColor, !restored && fadeBitmap == null);
        // The snapshot is laid over the new content as the container foreground, and an animator
        // runs from 255 to 0 over 240 ms. ForegroundFadeUpdater applies each value and
        // FadeEndListener receives the container, drawable and bitmap for when it ends.
        if (fadeBitmap != null) {
            final Resources resources = activity.getResources();
            BitmapDrawable old = new BitmapDrawable(resources, fadeBitmap);
            old.setBounds(0, 0, container.getWidth(), container.getHeight());
            container.setForeground(old);
            ValueAnimator anim = ValueAnimator.ofInt(255, 0);
            anim.setDuration(240L);
            anim.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
            anim.addUpdateListener(new ForegroundFadeUpdater(old, container, 2));
            anim.addListener(new FadeEndListener(container, old, fadeBitmap));
            anim.start();
        }
        // Navigation is added only for images carrying a DocumentNavigation: an optional label,
        // then a row whose previous and next buttons share the width equally.
        if (image != null) {
            final DocumentNavigation doc = image.document;
            if (doc != null) {
                String label = doc.label;
                if (label != null) {
                    TextView text = TableProtocol.createStyledText(activity, label, 13.0f, 400, textColor);
                    text.setTag("table-pdf-page");
                    // Gravity 17 is Gravity.CENTER.
                    text.setGravity(17);
                    container.addView((View)text, TableProtocol.createMarginParams(activity, 10, 0, 0, 28));
                }
                if (doc.previous || doc.next) {
                    LinearLayout navRow = new LinearLayout(activity);
                    navRow.setGravity(17);
                    if (doc.previous) {
                        int prevPage = image.page;
                        // The button turns to image.page - 1; for page 5 it targets page 4 and is
                        // tagged table-pdf-previous.
                        View view = (View)TableProtocol.createActionButton(activity, "Precedente", ButtonStyle.SOFT, prevPage - 1 > prevPage ? "table-pdf-next" : "table-pdf-previous", "back", new PageTurnAction(slot, navRow, activity, container, pageIndex, prevPage - 1, interactive, textColor, compact), 32);
                        navRow.addView(view, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
                    }
                    if (doc.next) {
                        int nextPage = image.page;
                        ButtonStyle buttonStyle2 = ButtonStyle.SOFT;
                        // Likewise page 5 yields a button to page 6 tagged table-pdf-next.
                        String string2 = nextPage + 1 > nextPage ? "table-pdf-next" : "table-pdf-previous";
                        View view = (View)TableProtocol.createActionButton(activity, "Successiva", buttonStyle2, string2, "chev", new PageTurnAction(slot, navRow, activity, container, pageIndex, nextPage + 1, interactive, textColor, compact), 32);
                        View nextButton = view;
                        // A next button that is shown but not allowed is disabled and recorded in
                        // lockedViews.
                        if (!doc.nextEnabled) {
                            nextButton.setEnabled(false);
                            activity.lockedViews.add(nextButton);
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        // The 8 dp start margin separates the buttons only when both are present.
                        if (doc.previous) {
                            lp.setMarginStart(activity.dpToPx(8));
                        }
                        navRow.addView(nextButton, lp);
                    }
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                    // dp values are converted with rounding: at density 2.0 the top margin is
                    // (int)(0.5 + 16) = 16 px and the bottom is 0.
                    lp.topMargin = (int)((float)0.5 + activity.getResources().getDisplayMetrics().density * (float)8);
                    lp.bottomMargin = (int)((float)0.5 + activity.getResources().getDisplayMetrics().density * (float)0);
                    container.addView((View)navRow, (ViewGroup.LayoutParams)lp);
                }
            }
        }
        // Each page that gets here, with or without an image, is recorded so a later run for the
        // same container can find and recycle its bitmap.
        final VisibleMedia entry = new VisibleMedia(slot, container, image != null ? image.bitmap : null, pageKey, replace, image != null ? image.text : null, pageIndex, image != null ? image.cut : null);
        activity.cachedImages.add(entry);
        // On the table screen and outside an animation, a replaced page reveals its card. The card
        // is looked up by pageKey, else by the token's owner in animationCache, and set VISIBLE
        // (0) at full alpha if it was INVISIBLE (4).
        if (replace && java.util.Objects.equals(activity.screen, "table") && !activity.animating) {
            activity.hiddenCardKeys.remove(pageKey);
            View card = (View) activity.cardLayouts.get(pageKey);
            if (card == null) card = (View) activity.animationCache.get(token.owner);
            if (card != null && card.getVisibility() == 4) {
                card.setVisibility(0);
                card.setAlpha(1.0f);
            }
        }
        // A restored, interactive page whose slot is not yet cardView becomes it. The panel is
        // rebuilt unless the previous card showed an equal config through a usable buffer.
        if (restored && interactive && activity.cardView != slot) {
            boolean sameObject = java.util.Objects.equals(
                    (activity.cardView != null ? activity.cardView.config : null),
                    slot.config) && activity.cardView != null && activity.cardView.isUsable();
            activity.cardView = slot;
            if (!sameObject) {
                LinearLayout content = activity.contentLayout;
                // Without a content layout or with an unusable slot, cardView has already switched
                // but no panel is built.
                if (content == null) {
                    return;
                }
                // wipeOnClose selects the mine branch, which picks the muted palette colour
                // instead of the fixed beige and adds the action buttons.
                boolean mine = slot.wipeOnClose;
                if (!slot.isUsable()) {
                    return;
                }
                content.removeAllViews();
                int col = mine ? activity.getPalette().onSurfaceMuted : Color.parseColor("#C9C4B8");
                if (mine) {
                    ObjectDescription config = slot.config;
                    ObjectKind kind = config.media;
                    TableCard seatEntry = activity.findSeatEntry(config);
                    // reserved is true only when a seat entry exists for the config and its
                    // reservedFor is set.
                    boolean reserved = (seatEntry != null ? seatEntry.reservedFor : null) != null;
                    // Gift and ticket actions appear only for non-PDF media. The ticket action
                    // also needs a visible state and no reservation, and a reserved object gets an
                    // explanatory note instead.
                    if (kind != ObjectKind.PDF) {
                        content.addView(activity.createChoiceButton("Regala una copia", "resterà sua, anche quando ti alzi", "gift", "object-gift", activity.getPalette().warningText, new TavoloTask(activity, slot, 0)));
                    }
                    if (activity.state.visible && reserved) {
                        content.addView(TableProtocol.createBodyTextSmall(activity, "I biglietti sono per tutto il tavolo. Questa cosa è riservata.", 12.5f), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
                    }
                    if (activity.state.visible && !reserved && kind != ObjectKind.PDF) {
                        TavoloTask ticketTask = new TavoloTask(slot, activity);
                        Button ticket = activity.createChoiceButton("Lasciala come biglietto", "per chi passa mentre non ci sei, per due ore", "pen", "object-note", activity.getPalette().onSurfaceMuted, ticketTask);
                        LinearLayout.LayoutParams ticketParams = new LinearLayout.LayoutParams(-1, -2);
                        ticketParams.topMargin = TableProtocol.dpToPx(activity, 8.0f);
                        ticketParams.bottomMargin = TableProtocol.dpToPx(activity, 0.0f);
                        content.addView(ticket, ticketParams);
                    }
                    // Within the mine branch the withdraw action is added in every case.
                    TavoloTask withdrawTask = new TavoloTask(activity, slot, 2);
                    Button withdraw = activity.createChoiceButton("Smetti di mostrarla", "torna solo tua; gli altri non la vedono più", "close", "object-withdraw", activity.getPalette().onSurfaceMuted, withdrawTask);
                    LinearLayout.LayoutParams withdrawParams = new LinearLayout.LayoutParams(-1, -2);
                    withdrawParams.topMargin = TableProtocol.dpToPx(activity, 8.0f);
                    withdrawParams.bottomMargin = TableProtocol.dpToPx(activity, 0.0f);
                    content.addView(withdraw, withdrawParams);
                    // content was cleared above, so these are exactly the children added in this
                    // branch, gathered in index order for the staggered slide-up.
                    IndexRange range = Ranges.until(0, content.getChildCount());
                    int capacity = CollectionUtil.sizeOrDefault(range);
                    ArrayList<View> children = new ArrayList<View>(capacity);
                    Iterator iterator = range.iterator();
                    while (true) {
                        IndexRangeIterator rangeIterator = (IndexRangeIterator) iterator;
                        if (!rangeIterator.hasNext) {
                            break;
                        }
                        children.add(content.getChildAt(rangeIterator.nextInt()));
                    }
                    ViewAnimations.animateStaggeredSlideUpDefaults(children, 350L, 90L, 8);
                }
                // A vertical conversation column is filled by a UiAction that is stored as
                // activity.qrScanner and run once at once. The same qrRef and spacer go to the
                // send listener below.
                LinearLayout conversation = new LinearLayout(activity);
                conversation.setOrientation(1);
                conversation.setTag("object-conversation");
                conversation.setClipChildren(false);
                content.addView(conversation, TableProtocol.createMarginParams(activity, 22, 0, 0, 28));
                View spacer = new View(activity);
                RegexPattern qrRef = new RegexPattern();
                UiAction renderer = new UiAction(activity, slot, qrRef, conversation, col, content, spacer);
                activity.qrScanner = renderer;
                renderer.run();
                // The intro text depends on mine; both variants end with the same sentence about
                // notes.
                String string3 = (mine ? "È tua: la vedono le persone sedute, finché resti. " : "È di chi l’ha portata: la stai guardando, non ce l’hai. ") + "Chi può vederla legge anche i foglietti.";
                TextView intro = TableProtocol.createStyledText(activity, string3, 13.0f, 400, col);
                intro.setGravity(17);
                content.addView(intro, TableProtocol.createMarginParams(activity, 16, 0, 0, 28));
                EditText edittext = activity.createInputField(90, "Attacca un foglietto…");
                edittext.setTag("object-comment-input");
                edittext.setMinLines(1);
                edittext.setMaxLines(4);
                // Existing filters are kept and a 220-character LengthFilter is appended, so any
                // limits createInputField set still apply.
                InputFilter[] inputFilterArray = edittext.getFilters();
                InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(220);
                ArrayList<InputFilter> filters = new ArrayList<InputFilter>(inputFilterArray.length + 1);
                Collections.addAll(filters, inputFilterArray);
                filters.add(lengthFilter);
                edittext.setFilters(filters.toArray(new InputFilter[filters.size()]));
                // 0x20000 is InputType.TYPE_TEXT_FLAG_MULTI_LINE, added to the current type so the
                // 1 to 4 line range can take effect.
                edittext.setInputType(edittext.getInputType() | 0x20000);
                if (activity.tableFooter == null) {
                    Objects2.throwUninitialized("tableFooter");
                }
                // The footer is cleared and rebuilt with the input row and a hint, then shown;
                // each access checks tableFooter for null first.
                activity.tableFooter.removeAllViews();
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(0);
                // Horizontal row (orientation 0) with Gravity.BOTTOM (80), so the send button
                // stays aligned to the bottom of the growing input.
                row.setGravity(80);
                row.addView((View)edittext, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
                // Icon-only send button, at least 52 dp square, with a content description for
                // accessibility, no saved state and no press animation.
                Button sendButton = new Button(activity);
                sendButton.setTag("object-comment");
                sendButton.setText((CharSequence)"");
                sendButton.setContentDescription((CharSequence)"Attacca");
                sendButton.setSaveEnabled(false);
                sendButton.setStateListAnimator(null);
                sendButton.setMinWidth(activity.dpToPx(52));
                sendButton.setMinimumWidth(activity.dpToPx(52));
                sendButton.setMinHeight(activity.dpToPx(52));
                sendButton.setMinimumHeight(activity.dpToPx(52));
                sendButton.setPadding(activity.dpToPx(15), 0, 0, 0);
                ThemeColors palette = activity.getPalette();
                sendButton.setCompoundDrawablesRelative(TableProtocol.createIconDrawable(activity, "send", mine ? palette.accent : palette.onSurfaceMuted, 22), null, null, null);
                sendButton.setBackground(TableProtocol.createSolidDrawable(mine ? activity.getPalette().onSurface : Color.parseColor("#ECE7DB"), activity.dpToPx(26), null, 0));
                // The listener receives the same conversation, qrRef, spacer and input field the
                // UiAction and footer use.
                SubmitClickListener sendListener = new SubmitClickListener(col, qrRef, slot, spacer, edittext, conversation, content, activity);
                sendButton.setOnClickListener((View.OnClickListener)sendListener);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(activity.dpToPx(52), activity.dpToPx(52));
                params.setMarginStart(activity.dpToPx(8));
                row.addView((View)sendButton, (ViewGroup.LayoutParams)params);
                if (activity.tableFooter == null) {
                    Objects2.throwUninitialized("tableFooter");
                }
                activity.tableFooter.addView((View)row);
                if (activity.tableFooter == null) {
                    Objects2.throwUninitialized("tableFooter");
                }
                activity.tableFooter.addView(TableProtocol.createStyledText(activity, "Fino a 90 caratteri.", 11.5f, 400, col), TableProtocol.createMarginParams(activity, 4, 0, 0, 28));
                if (activity.tableFooter == null) {
                    Objects2.throwUninitialized("tableFooter");
                }
                activity.tableFooter.setVisibility(0);
                if (activity.tableFooter == null) {
                    Objects2.throwUninitialized("tableFooter");
                }
                // The footer is enabled only while the table state is not collapsed.
                activity.applyEnabledState(activity.tableFooter, !activity.state.collapsed);
                TextView text = TableProtocol.createStyledText(activity, "I foglietti restano attaccati alla cosa: si leggono mentre chi l’ha portata è seduto, anche se chi li ha scritti si è alzato.", 12.5f, 400, col);
                text.setGravity(17);
                content.addView((View)text, TableProtocol.createMarginParams(activity, 10, 0, 0, 28));
                // The spacer is added last with zero height; the UiAction and the send listener
                // hold this same instance.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 0);
                content.addView(spacer, (ViewGroup.LayoutParams)lp);
            }
        }
    }

}
