package org.draranex.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import unnamed.TaskRunnable;
import unnamed.BitmapUtils;
import unnamed.FieldElement;
import unnamed.TavoloPage;
import unnamed.DocumentNavigation;
import unnamed.DocumentView;
import unnamed.DispatchTask2;
import unnamed.TavoloPerson;
import unnamed.CollectionUtil;
import unnamed.SlideInOnPreDraw;
import unnamed.BitReader;
import unnamed.GateController;
import unnamed.LiveTableHandle;
import unnamed.CardSlotEntry;
import unnamed.PngCodec;
import unnamed.CardRemovalInfo;
import unnamed.SwitchTask2;
import unnamed.RenderedMedia;
import unnamed.ClippedFrameLayout;
import unnamed.GiftRevealView;
import unnamed.ViewAnimations;
import unnamed.StringUtils;
import unnamed.SwitchTask3;
import unnamed.CodePointAppender;
import unnamed.CodePointPredicate;
import unnamed.TableController;
import unnamed.SecureBuffer;
import unnamed.VisibleMedia;
import unnamed.ObjectDescription;
import unnamed.TableProtocol;
import unnamed.ButtonStyle;
import unnamed.DocumentType;
import unnamed.CaseTask;
import unnamed.MediaImportTarget;
import unnamed.ErrorReporter;
import unnamed.Objects2;

public final class DraraNexTavoloActivity extends Activity {
    public long generation;
    public boolean resumed;
    public CardSlotEntry activeSession;
    public SecureBuffer liveSubscription;
    public LinearLayout headerLayout;
    public LinkedHashMap aliasMap;
    public ScrollView scrollView;
    public boolean animating;
    public Button sendButton;
    public TextView subtitle;
    public TextView hintText;
    public int animationStep;
    public LinearLayout expandedCard;
    public String expandedId;
    public TextView statusView;
    public String currentPlaceId;
    public SecureBuffer currentTable;
    public GateController gateController;
    public FrameLayout scrollHost;
    public LinearLayout contentLayout;
    public boolean giftsLoaded;
    public boolean giftsReady;
    public boolean finishOnBack;
    public boolean textSending;
    public long activeSessionGen;
    public ClippedFrameLayout rootFrame;
    public Button actionButton;
    public TextView draftText;
    public EditText searchField;
    public MediaImportTarget cardHost;
    public FrameLayout container;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final LinkedHashMap animationCache = new LinkedHashMap<>();
    public long lastGiftCount;
    public final ArrayList cachedImages;
    public final HashMap textMap;
    public final HashMap sessionCache;
    public final LinkedHashMap laneIndex;
    public final HashMap animStartFrames;
    public final HashSet seenIds;
    public final HashSet seenCards;
    public final HashMap giftFirstSeen;

    public final void buildPrivacyBadge(LinearLayout target) {
        // Clears the target first, so repeated calls replace the badge rather than stacking it.
        target.removeAllViews();
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER);

        View lockIcon = TableProtocol.icon(this, "lock", getPalette().muted, 18);
        row.addView(lockIcon);

        TextView label = TableProtocol.label(this, "Riservato", 10f, 500, getPalette().muted);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        // Shrinks the one-line label from 10 sp down to 4 sp in 1 sp steps so it never wraps. Unit
        // 2 is COMPLEX_UNIT_SP.
        label.setAutoSizeTextTypeUniformWithConfiguration(4, 10, 1, 2);
        row.addView(label, TableProtocol.marginParams(this, 6, 0, 0, 28));

        target.addView(row, new LinearLayout.LayoutParams(-1, -1));
    }

    public final void submitSearch() {
        EditText field = searchField;
        if (field == null) return;
        String query = StringUtils.trim(field.getText().toString()).toString();
        // An empty query after trimming never reaches the controller. It shakes the field and
        // gives it focus.
        if (query.length() == 0) {
            PathInterpolator decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
            ViewAnimations.shakeHorizontally(field);
            field.requestFocus();
            return;
        }
        View btn = container;
        TableController ctrl = getController();
        CaseTask fallbackTask = new CaseTask(btn, this, field, query, 1);

        // Ripulisce il testo punto per punto; vuoto, troppo lungo o fatto solo di caratteri scartati non parte.
        StringBuilder builder = new StringBuilder(query.length());
        query.codePoints().forEach(new CodePointAppender(builder, 1));
        String cleanQuery = StringUtils.trim(builder.toString()).toString();
        if (cleanQuery.length() == 0 || cleanQuery.codePointCount(0, cleanQuery.length()) > 200
                || cleanQuery.codePoints().allMatch(new CodePointPredicate(3))) {
            cleanQuery = null;
        }
        if (cleanQuery != null) {
            // Lunghezza in byte UTF-8.
            int byteCount = 0;
            int codePoint;
            for (int index = 0; index < cleanQuery.length(); index += Character.charCount(codePoint)) {
                codePoint = cleanQuery.codePointAt(index);
                // Each code point counts as 1 to 4 UTF-8 bytes. "aé€" is 1 + 2 + 3 = 6 bytes, and
                // an emoji outside the BMP is 4 bytes, though it takes two chars. The loop steps
                // by Character.charCount so a surrogate pair is counted once.
                byteCount += codePoint < 128 ? 1 : codePoint < 2048 ? 2 : codePoint < 65536 ? 3 : 4;
            }
            if (byteCount > 340) {
                cleanQuery = null;
            }
            if (cleanQuery != null) {
                LiveTableHandle conn = ctrl.connection;
                if (ctrl.active && conn != null) {
                    long now = SystemClock.elapsedRealtime();
                    // Sends are throttled to one per second. The compareAndSet also lets only one
                    // send be in flight: `started` must go back to false before another send can
                    // pass this check.
                    if (now - ctrl.lastSessionCheck.get() >= 1000L && ctrl.started.compareAndSet(false, true)) {
                        ctrl.lastSessionCheck.set(now);
                        // The foreground token is read once, at submit time, and passed to the
                        // task together with the query.
                        long gen = ctrl.foregroundToken.get();

                        // Recipients are the people present at the table, excluding the local one.
                        // With nobody else present, the list is empty but the task is still
                        // queued.
                        ArrayList present = new ArrayList();
                        for (Object obj : ctrl.state.people) {
                            TavoloPerson p = (TavoloPerson) obj;
                            if (p.present && !p.local) {
                                present.add(obj);
                            }
                        }
                        ArrayList targets = new ArrayList(CollectionUtil.sizeOrDefault(present));
                        for (Object obj : present) {
                            String protectedId = ((TavoloPerson) obj).personId;
                            targets.add(protectedId);
                        }

                        try {
                            ctrl.uiExecutor.execute(new TaskRunnable(ctrl, targets, conn, cleanQuery, gen, fallbackTask, 1));
                        } catch (RejectedExecutionException e) {
                            // Clears the in-flight flag so a rejected submit does not block every
                            // later send.
                            ctrl.started.set(false);
                            View shakeCtx = btn != null ? btn : field;
                            PathInterpolator decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
                            ViewAnimations.shakeHorizontally(shakeCtx);
                            return;
                        }

                        // The draft is cleared and the button dimmed only after the task was
                        // accepted. A rejected or throttled send keeps the typed text.
                        field.getText().clear();
                        field.performHapticFeedback(6);
                        if (btn != null) btn.setEnabled(false);
                        if (btn != null) btn.setAlpha(0.5f);
                        return;
                    }
                }
            }
        }
        // Every path that did not queue a send ends here: an invalid query, an inactive
        // controller, no connection, or a throttled send.
        View shakeCtx = btn != null ? btn : field;
        PathInterpolator decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
        ViewAnimations.shakeHorizontally(shakeCtx);
    }

    public final RenderedMedia renderMedia(SecureBuffer sealedPages, byte[] meta, boolean fullResolution, int maxPx, int targetPage, boolean fit) {
        if (fullResolution) {
            DocumentView view = sealedPages.entries.isEmpty() ? FieldElement.openPages(!fit, meta) : FieldElement.openSealedPages(meta, sealedPages.entries, sealedPages.version);
            try {
                int[] dirtyIndices = (int[]) view.offsets;
                // The target page is clamped into the page range. With 3 offsets, a request for
                // page 7 shows index 2 and a request for -1 shows index 0.
                int resolvedIndex = FieldElement.clamp(targetPage, 0, dirtyIndices.length - 1);
                byte[] rawFrame = view.readPage(resolvedIndex);
                Bitmap decodedBmp;
                try {
                    BitmapUtils bitmapUtilsLocal = BitmapUtils.instance;
                    decodedBmp = BitmapUtils.decodeBitmap(this, rawFrame);
                } finally {
                    // The decoded page bytes are zeroed even if decoding throws.
                    Arrays.fill(rawFrame, (byte) 0);
                }
                String activePageLabel = view.pageLabel(resolvedIndex);
                DocumentNavigation navState = new DocumentNavigation(activePageLabel, resolvedIndex > 0, resolvedIndex + 1 < view.pageCount, (resolvedIndex + 1) < dirtyIndices.length);
                return new RenderedMedia(null, decodedBmp, resolvedIndex, navState, null, 17);
            } finally {
                // The view is wiped on every exit, including a failed read or decode.
                view.wipe();
            }
        } else {
            boolean applyFilters = false;
            BitReader rawStream = PngCodec.parseSafe(applyFilters, meta);
            int frameCount = ((List) rawStream.data).size();
            int safeTotal = ((Number) rawStream.byteIndex).intValue();

            BitmapUtils bmpUtilsLocal = BitmapUtils.instance;
            Bitmap singleFrame = BitmapUtils.decodeThumbnail(this, DocumentType.PAGES, meta, maxPx);

            String layoutStr = null;
            if (sealedPages.wipeOnClose) {
                // With wipeOnClose, the parsed counts must hold 1..12 frames and a total from
                // frameCount up to 999. Otherwise a failure is reported and no media is returned.
                if (frameCount < 1 || frameCount >= 13 || safeTotal < frameCount || safeTotal >= 1000) {
                    ErrorReporter.fail("Failed requirement.");
                    return null;
                }
                if (frameCount != safeTotal) {
                    // A label is shown only for a partial set. 3 frames of 10 give "3 pagine di
                    // 10", 1 of 10 gives "1 pagina di 10", and 10 of 10 gives none.
                    layoutStr = frameCount + " " + (frameCount == 1 ? "pagina" : "pagine") + " di " + safeTotal;
                }
            }
            return new RenderedMedia(null, singleFrame, 0, null, layoutStr, 13);
        }
    }

    public final void refreshActiveSession() {
        CardSlotEntry active = activeSession;
        if (active == null) return;
        LinearLayout container = active.container;
        // A detached row is skipped only once something has already been rendered. The first
        // render still happens while detached.
        if (!container.isAttachedToWindow() && liveSubscription != null) return;
        ObjectDescription davanzale = active.descriptor;
        SecureBuffer carrier = getController().findLane(davanzale.owner, davanzale.id, true);
        // Solo i tipi in chiaro valgono come versione definitiva.
        if (carrier != null) {
            String m = carrier.tag;
            // Any other tag on the definitive lane is dropped in favour of the non-definitive
            // lane.
            if (!m.equals("image/jpeg") && !m.equals("text/plain") && !m.equals("x-dp/pages")) carrier = null;
        }
        SecureBuffer selected = carrier;
        if (selected == null) {
            selected = getController().findLane(davanzale.owner, davanzale.id, false);
            if (selected == null) return;
        }
        // Compared by identity, so the same buffer object is never rendered twice in a row.
        if (selected == liveSubscription) return;
        liveSubscription = selected;
        renderSeatRow(this, selected, container, true, active.sizePx, getPalette().cardInk, 176);
        // Once a definitive version is shown, the session is released and later calls return at
        // once.
        if (carrier != null) activeSession = null;
    }

    public final int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to nearest for positive values. At density 2.625, 10
        // dp gives 26.25 + 0.5, which becomes 26 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // Mostra in basso l'offerta di una copia regalata da chi siede al tavolo.
    public final void showTableGiftOffer(CardRemovalInfo offer) {
        boolean fresh = offer != null && !seenCards.contains(offer.id);
        // The same fresh offer, already shown and still attached, is left as is, so its card is
        // not rebuilt.
        if (fresh && Objects2.areEqual(offer != null ? offer.id : null, expandedId)) {
            View curr = expandedCard;
            if ((curr != null ? curr.getParent() : null) != null) return;
        }

        // Any current card is removed first. A null or already seen offer therefore only dismisses
        // it.
        dismissExpanded(true);
        if (fresh && offer != null) {
            TavoloPerson sender = null;
            Iterator it = state.people.iterator();
            while (it.hasNext()) {
                TavoloPerson p = (TavoloPerson) it.next();
                if (p.personId.equals(offer.senderId)) { sender = p; break; }
            }
            String displayName = sender != null ? sender.displayName : null;
            if (displayName == null) {
                // Fallback when the sender is no longer among the table's people or has no name.
                displayName = "Una persona del tavolo";
            }

            LinearLayout mainLayout = TableProtocol.cardColumn(this);
            mainLayout.setTag("table-gift-offer");
            mainLayout.setBackground(TableProtocol.roundedBackground(getPalette().surface, dpToPxInt(22), getPalette().border, dpToPxInt(1)));
            mainLayout.setElevation(dpToPxInt(10));

            LinearLayout topRow = new LinearLayout(this);
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);

            topRow.addView(new GiftRevealView(this, false), new LinearLayout.LayoutParams(dpToPxInt(42), dpToPxInt(38)));

            LinearLayout labelStack = new LinearLayout(this);
            labelStack.setOrientation(LinearLayout.VERTICAL);
            labelStack.setPadding(dpToPxInt(12), 0, 0, 0);

            labelStack.addView(TableProtocol.title(this, displayName + " vuole regalarti una copia", 15.0f, 500, 16));

            String framingMsg = "«" + offer.title + "». Se la conservi, resta tua anche quando si alza. Il file di recupero non salva i regali.";
            labelStack.addView(TableProtocol.bodyText(this, framingMsg, 13.0f), TableProtocol.marginParams(this, 2, 0, 0, 28));

            topRow.addView(labelStack, new LinearLayout.LayoutParams(0, -2, 1.0f));
            mainLayout.addView(topRow);

            LinearLayout actionRow = new LinearLayout(this);
            actionRow.setOrientation(LinearLayout.HORIZONTAL);

            Button delayBtn = TableProtocol.button(this, "Non ora", ButtonStyle.SOFT, "table-gift-later", null, new SwitchTask2(this, offer, 25), 48);
            actionRow.addView(delayBtn, new LinearLayout.LayoutParams(0, -2, 1.0f));

            Button keepBtn = TableProtocol.button(this, "Conserva la copia", ButtonStyle.AMBER, "table-gift-keep", null, new SwitchTask3((Object) this, (Object) offer, (Object) displayName, 27), 48);
            LinearLayout.LayoutParams keepParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            keepParams.setMarginStart(dpToPxInt(10));
            actionRow.addView(keepBtn, keepParams);

            mainLayout.addView(actionRow, TableProtocol.marginParams(this, 12, 0, 0, 28));

            FrameLayout listHost = scrollHost;
            if (listHost == null) { Objects2.throwUninitialized("scrollHost"); throw null; }
            // Gravity 80 is BOTTOM, which docks the card over the lower edge of the list.
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(-1, -2, 80);
            layParams.leftMargin = dpToPxInt(12);
            layParams.rightMargin = dpToPxInt(12);
            layParams.bottomMargin = dpToPxInt(10);
            listHost.addView(mainLayout, layParams);

            expandedCard = mainLayout;
            expandedId = offer.id;
            Long firstSeen = (Long) giftFirstSeen.get(offer.id);
            // With no first-seen entry the base is 0, so the delay is 2100.
            long delay = (firstSeen != null ? firstSeen.longValue() : 0L) + 2100L;

            if (ValueAnimator.areAnimatorsEnabled()) {
                // The card stays invisible until the pre-draw listener starts the slide. With
                // animators disabled, it appears at once.
                mainLayout.setVisibility(View.INVISIBLE);
                mainLayout.getViewTreeObserver().addOnPreDrawListener(new SlideInOnPreDraw(mainLayout, delay));
                return;
            }
        }
    }

    public final int dpToPxInt(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void animateHeaderSnapshot() {
        if (!ValueAnimator.areAnimatorsEnabled()) return;
        View root = headerLayout;
        if (root == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        // A zero width or height would make Bitmap.createBitmap throw, so unmeasured headers are
        // skipped.
        if (root.getWidth() == 0) return;
        if (headerLayout == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        if (headerLayout.getHeight() == 0) return;

        int w = headerLayout.getWidth();
        int h = headerLayout.getHeight();
        Bitmap ghostBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ghostBitmap);
        headerLayout.draw(canvas);

        ImageView ghost = new ImageView(this);
        ghost.setImageBitmap(ghostBitmap);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. Screen readers do not see the snapshot copy of the
        // header.
        ghost.setImportantForAccessibility(2);
        ghost.setElevation(dpToPxInt(2));

        ClippedFrameLayout parentFrame = rootFrame;
        if (parentFrame == null) {
            Objects2.throwUninitialized("frame");
            throw null;
        }
        int layoutW = headerLayout.getWidth();
        int layoutH = headerLayout.getHeight();
        parentFrame.addView(ghost, new FrameLayout.LayoutParams(layoutW, layoutH));

        float shiftPx = (float) headerLayout.getWidth();
        // The snapshot slides right by a full header width while the live header slides in beneath
        // it. Both take 520 ms with the same interpolator.
        ghost.animate().translationX(shiftPx).setDuration(520L)
            .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR)
            .withEndAction(new DispatchTask2(this, ghost, ghostBitmap, 7)).start();

        // The live header starts 26% of its width to the left. With a 1000 px header it starts at
        // -260 px.
        float initialOffset = -0.26f * headerLayout.getWidth();
        headerLayout.setTranslationX(initialOffset);
        headerLayout.animate().translationX(0.0f).setDuration(520L)
            .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
    }

    // Ridisegna la riga solo se non c'è già un'immagine viva per lo stesso id e contenitore.
    public final void renderCardIfChanged(String id, CardSlotEntry slot) {
        ArrayList visible = cachedImages;
        if (visible == null || !visible.isEmpty()) {
            Iterator it = visible.iterator();
            while (it.hasNext()) {
                VisibleMedia v = (VisibleMedia) it.next();
                // The container is compared by identity. A ready image for the same id in another
                // container does not stop a redraw.
                if (v.id.equals(id) && v.container == slot.container && v.loader.isReady()) return;
            }
        }

        TableController tCtrl = getController();
        ObjectDescription coord = slot.descriptor;
        SecureBuffer snap = tCtrl.findLane(coord.owner, coord.id, false);
        if (snap == null) return;
        // The row is redrawn only when the snapshot is a different object from both cached
        // entries. The new snapshot is recorded in sessionCache before rendering.
        if (textMap.get(id) != snap && sessionCache.get(id) != snap) {
            sessionCache.put(id, snap);
            renderSeatRow(this, snap, slot.container, false, slot.sizePx, getPalette().cardInk, 176);
        }

    }

}
