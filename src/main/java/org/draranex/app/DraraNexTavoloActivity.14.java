package org.draranex.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import unnamed.Account;
import unnamed.Checks;
import unnamed.CollectionHelpers;
import unnamed.EmptyItems;
import unnamed.GiftBadgeView;
import unnamed.GiftClickListener;
import unnamed.GiftCopy;
import unnamed.IndexRange;
import unnamed.IndexRangeIterator;
import unnamed.IterableHelpers;
import unnamed.ListHelpers;
import unnamed.MapHelpers;
import unnamed.Member;
import unnamed.MemberComparator;
import unnamed.Motion;
import unnamed.OperationFailure;
import unnamed.PeopleListView;
import unnamed.PendingRequest;
import unnamed.Seat;
import unnamed.SeatAnimation;
import unnamed.SeatEntry;
import unnamed.SeatItems;
import unnamed.SeatState;
import unnamed.SeatView;
import unnamed.StringHelpers;
import unnamed.TableInfo;
import unnamed.TableItems;
import unnamed.TableLayoutListener;
import unnamed.TableSurface;
import unnamed.TavoloClickListener;
import unnamed.TavoloClient;
import unnamed.TavoloPage;
import unnamed.TavoloRunnable;
import unnamed.TavoloSession;
import unnamed.TavoloSettings;
import unnamed.Ui;
import unnamed.ValuePair;

/**
 * Screen for a tavolo. renderTable rebuilds the table surface from state and compares it with the
 * seated snapshot of the previous render to animate and announce arrivals and departures.
 */
public final class DraraNexTavoloActivity extends Activity {
    public TavoloSession session;
    public boolean resumed;
    public ImageView avatarView;
    public TableInfo selectedTable;
    public LinkedHashMap lastSeated;
    public LinearLayout bodyLayout;
    public FrameLayout overlayFrame;
    public String lastTableId;
    public ScrollView scrollView;
    public TableSurface tableSurface;
    public String shownTableId;
    public long arrivalStart;
    public TextView statusView;
    public String currentTableId;
    public TextView subtitleView;
    public TextView hintText;
    public int arrivalCount;
    public TextView hintView;
    public float[] cardMatrix;
    public TavoloClient client;
    public LinearLayout headerRow;
    public String currentScreen;
    public long generation;
    public Button actionButton;
    public TextView titleView;
    public boolean giftsRequestPending;
    public TavoloSettings settings;
    public PendingRequest pendingRequest;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final LinkedHashMap cachedTables = new LinkedHashMap<>();
    public Set highlightSet;
    public final LinkedHashMap seatViews;
    public final HashMap animationStarts;
    public final HashSet seenIds;
    public final HashMap giftFirstSeen;

    /**
     * Adds to body either the people list, when no table is open, or a freshly built table
     * surface. previousBounds is only passed on to the pre-draw listener. body must be set before
     * this is called, or it throws.
     */
    public final void renderTable(Map previousBounds) {
        TavoloPage page = this.state;
        String tableId = page.tableId;
        List fallback = EmptyItems.LIST;
        if (tableId == null) {
            // No table open: list the people of the selected table instead.
            Iterator tableIterator = page.tables.iterator();
            Object candidate;
            do {
                if (!tableIterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = tableIterator.next();
            } while (!((TableInfo) candidate).id.equals(currentTableId));
            TableInfo table = (TableInfo) candidate;
            Account account = this.state.account;
            String userId;
            if (account != null) {
                userId = account.userId;
            } else {
                userId = null;
            }
            ArrayList names;
            if (table != null) {
                Iterable members = CollectionHelpers.sortedWith(table.members, new MemberComparator(4, userId));
                names = new ArrayList<>(IterableHelpers.sizeOrDefault(members));
                for (Member member : (Iterable<Member>) members) {
                    // The signed-in user is listed as "Tu"; everyone else appears by short name.
                    names.add(member.userId.equals(userId) ? "Tu" : shortName(table.nameOf(member.userId)));
                }
            } else {
                names = null;
            }
            if (names != null) {
                fallback = names;
            }
            ViewGroup peopleBody = this.bodyLayout;
            if (peopleBody == null) {
                Checks.throwUninitialized("body");
                throw null;
            }
            // The third argument is false only when currentScreen is "table".
            peopleBody.addView(new PeopleListView(this, fallback, !Checks.areEqual(currentScreen, "table")),
                    new LinearLayout.LayoutParams(-1, -2, 1.0F));
            return;
        }
        OperationFailure failure = page.failure;
        if (failure != null) {
            String code = failure.code;
            // Failures with any other code add nothing here. This note is placed above the table,
            // and rendering continues.
            if (code != null && code.startsWith("CONTROL_RECEIVE_")) {
                ViewGroup failureBody = this.bodyLayout;
                if (failureBody == null) {
                    Checks.throwUninitialized("body");
                    throw null;
                }
                failureBody.addView(Ui.noteText(this, "Uno scambio non \u00e8 riuscito. Alzati e risiediti per riprovare.", 13.0F),
                        Ui.marginParams(this, 0, 6, 0, 26));
            }
        }
        TavoloPage current = this.state;
        ArrayList seatItems = TableItems.forSeats(current.seats, current.items);
        Set highlighted = highlightSet;
        TableSurface surface = new TableSurface(this);
        ViewGroup tableBody = this.bodyLayout;
        if (tableBody == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        // The negative margins widen the surface 20 dp past each side of the body.
        params.setMarginStart(-dpToPx(20));
        params.setMarginEnd(-dpToPx(20));
        tableBody.addView(surface, params);
        // Who was seated at the last render of this same table, if any.
        Map seatedBefore;
        // Rendering a different table leaves seatedBefore null. That render counts as a first
        // render, so no seat animates and nothing is announced.
        if (Checks.areEqual(this.lastTableId, this.state.tableId)) {
            seatedBefore = this.lastSeated;
        } else {
            seatedBefore = null;
        }
        boolean firstRender;
        if (seatedBefore == null) {
            firstRender = true;
        } else {
            firstRender = false;
        }
        long now = SystemClock.uptimeMillis();
        // Restarting the arrival window on a first render holds back the settled hint and arrival
        // announcements for 3000 ms.
        if (firstRender) {
            this.arrivalStart = now;
            arrivalCount = 0;
        }
        this.tableSurface = surface;
        TavoloPage shown = this.state;
        shownTableId = shown.tableId;
        Iterable seats = shown.seats;
        ArrayList others = new ArrayList<>();
        for (Object seat : seats) {
            if (!((Seat) seat).mine) {
                others.add(seat);
            }
        }
        Iterator seatIterator = this.state.seats.iterator();
        Object found;
        do {
            if (!seatIterator.hasNext()) {
                found = null;
                break;
            }
            found = seatIterator.next();
        } while (!((Seat) found).mine);
        Seat ownSeat = (Seat) found;
        if (this.state.hasNotes) {
            FrameLayout notes = new FrameLayout(this);
            notes.setTag("table-notes");
            notes.setClickable(true);
            notes.setFocusable(true);
            notes.setContentDescription("I biglietti di questo tavolo");
            notes.setOnClickListener(new TavoloClickListener(this, 2));
            // Offset and rotation of each sheet in the small stack.
            ValuePair[] offsets = new ValuePair[3];
            Float three = 3.0F;
            offsets[0] = new ValuePair(three, three);
            Float oneAndHalf = 1.5F;
            Float minusOne = -1.0F;
            offsets[1] = new ValuePair(oneAndHalf, minusOne);
            Float zero = 0.0F;
            offsets[2] = new ValuePair(zero, zero);
            Iterator offsetIterator = ListHelpers.listOf(offsets).iterator();
            int index = 0;
            // Sheets are added back to front, so the last pair (0, 0) ends up on top at full
            // opacity, with the two behind it at 0.92. The shift moves each sheet by the same
            // amount on both X and Y, in dp.
            while (offsetIterator.hasNext()) {
                Object next = offsetIterator.next();
                int nextIndex = index + 1;
                // This guard can only trip if the index overflows int.
                if (index < 0) {
                    ListHelpers.throwIndexOverflow();
                    throw null;
                }
                ValuePair offset = (ValuePair) next;
                float shift = ((Number) offset.first).floatValue();
                float rotation = ((Number) offset.second).floatValue();
                View sheet = new View(this);
                int fill = palette().noteFill;
                float radius = dpToPx(3);
                int stroke = palette().noteStroke;
                int strokeWidth = dpToPx(1);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(fill);
                drawable.setCornerRadius(radius);
                drawable.setStroke(strokeWidth, stroke);
                sheet.setBackground(drawable);
                sheet.setRotation(rotation);
                sheet.setTranslationX(dpToPxExact(shift));
                sheet.setTranslationY(dpToPxExact(shift));
                sheet.setAlpha(index < 2 ? 0.92F : 1.0F);
                // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the sheets are skipped and the frame's
                // content description is read instead.
                sheet.setImportantForAccessibility(2);
                notes.addView(sheet, new FrameLayout.LayoutParams(-1, -1));
                index = nextIndex;
            }
            TextView label = Ui.handText(this, "biglietti", 16.0F, palette().noteInk);
            // 17 is Gravity.CENTER.
            label.setGravity(17);
            label.setRotation(-3.0F);
            notes.addView(label, new FrameLayout.LayoutParams(-1, -1));
            surface.notesView = notes;
            surface.prepare(notes);
            surface.addView(notes);
        }
        int count = others.size();
        int seatIndex = 0;
        SeatState full;
        SeatState seatState;
        Map seatViewMap;
        // seatState is reset to ABSENT at the top of every pass, including the pass that breaks,
        // so the own seat below also starts from ABSENT.
        while (true) {
            full = SeatState.FULL;
            seatState = SeatState.ABSENT;
            seatViewMap = seatViews;
            if (seatIndex >= count) {
                break;
            }
            Object item = others.get(seatIndex);
            seatIndex++;
            Seat seat = (Seat) item;
            SeatView seatView = new SeatView(this);
            Boolean wasSeated;
            if (seatedBefore != null) {
                wasSeated = (Boolean) seatedBefore.get(seat.id);
            } else {
                wasSeated = null;
            }
            // The assignment inside the condition below runs only when the seat was absent last
            // render and is seated now. seated is then true while seatState stays ABSENT, so the
            // seat binds empty until SeatAnimation 1 runs. In every other case seated is re-read
            // from the seat, and a seated seat binds FULL.
            Boolean no = Boolean.FALSE;
            boolean seated;
            // A newcomer starts absent and is animated in after layout.
            if (!Checks.areEqual(wasSeated, no) || !(seated = seat.seated)) {
                seated = seat.seated;
                if (seated) {
                    seatState = full;
                }
            }
            String name = seat.name;
            String id = seat.id;
            seatView.bind(shortName(name), seat.name, seatState, false);
            // A seat that has just been left is bound ABSENT and forced back to FULL without
            // animation, so SeatAnimation 0 plays the departure starting from a full seat.
            if (Checks.areEqual(wasSeated, Boolean.TRUE) && !seated) {
                seatView.getSeat().setState(full, false);
                seatView.post(new SeatAnimation(seatView, this, seat, 0));
            }
            if (Checks.areEqual(wasSeated, no) && seated) {
                seatView.post(new SeatAnimation(seatView, this, seat, 1));
            }
            seatViewMap.put(id, seatView);
            int itemCount = seatItems.size();
            int itemIndex = 0;
            Object match;
            do {
                if (itemIndex >= itemCount) {
                    match = null;
                    break;
                }
                match = seatItems.get(itemIndex);
                itemIndex++;
            } while (!((SeatItems) match).seat.id.equals(id));
            SeatItems items = (SeatItems) match;
            List cards;
            if (items != null) {
                cards = items.cards;
            } else {
                cards = null;
            }
            // On this path fallback is always the empty list. A seat without items therefore gets
            // no cards, and cardView is never called with null items.
            if (cards == null) {
                cards = fallback;
            }
            IndexRange range = ListHelpers.indices(cards);
            ArrayList cardViews = new ArrayList<>(IterableHelpers.sizeOrDefault(range));
            Iterator rangeIterator = range.iterator();
            while (true) {
                IndexRangeIterator step = (IndexRangeIterator) rangeIterator;
                if (!step.hasMore) {
                    break;
                }
                int cardIndex = step.nextInt();
                cardViews.add(cardView(items, cardIndex, highlighted));
            }
            FrameLayout extras;
            if (items != null) {
                // An extras view is built only when the seat has at least one extra.
                if (items.extras.isEmpty()) {
                    items = null;
                }
                if (items != null) {
                    extras = extrasView(items, highlighted);
                } else {
                    extras = null;
                }
            } else {
                extras = null;
            }
            // density * 5 is 5 dp, the same elevation the own seat gets.
            seatView.setElevation(surface.getResources().getDisplayMetrics().density * 5.0F);
            seatView.maxSize = surface.seatSizeFor(surface.getResources().getDisplayMetrics().widthPixels);
            seatView.applySize();
            int cardCount = cardViews.size();
            int prepared = 0;
            while (prepared < cardCount) {
                Object cardItem = cardViews.get(prepared);
                prepared++;
                // Every card and extras view is prepared before any view is added. The seat view
                // is added before its cards and extras, so the children run seat, cards, extras.
                surface.prepare((View) cardItem);
            }
            if (extras != null) {
                surface.prepare(extras);
            }
            SeatEntry entry = new SeatEntry(seat, seatView, cardViews, extras);
            surface.seatEntries.add(entry);
            surface.addView(seatView);
            int addCount = cardViews.size();
            int added = 0;
            while (added < addCount) {
                Object cardItem = cardViews.get(added);
                added++;
                surface.addView((View) cardItem);
            }
            if (extras != null) {
                surface.addView(extras);
            }
        }
        // settled is 0 only while other seats exist and fewer than 3000 ms have passed since
        // arrivalStart. With nobody else at the table it is always 1, so no recheck is ever posted
        // for an empty table.
        int settled = !others.isEmpty() && now - this.arrivalStart < 3000L ? 0 : 1;
        // The hint is skipped as soon as any other seat is seated. It appears only when there are
        // no other seats, or none of them is seated, and only once settled is 1.
        hint: {
            noneSeated: {
                if (!others.isEmpty()) {
                    int othersCount = others.size();
                    int checked = 0;
                    Object other;
                    do {
                        if (checked >= othersCount) {
                            break noneSeated;
                        }
                        other = others.get(checked);
                        checked++;
                    } while (!((Seat) other).seated);
                    break hint;
                }
            }
            if (settled != 0) {
                TextView emptyHint = Ui.hintText(this,
                        others.isEmpty() ? "Il tavolo \u00e8 pronto."
                        : "Gli altri non sono ancora seduti.\nDevono aprire questo stesso tavolo.", 16.0F);
                surface.emptyHint = emptyHint;
                surface.prepare(emptyHint);
                surface.addView(emptyHint);
            } else {
                // Still within the arrival window: check again once it has passed.
                TavoloRunnable recheck = new TavoloRunnable(this, 2);
                // The recheck fires 50 ms after the window closes. With 1200 ms elapsed the delay
                // is 1850 ms, landing at 3050 ms.
                long delay = 3050L - (now - this.arrivalStart);
                this.mainHandler.postDelayed(recheck, delay);
            }
        }
        ArrayList arrived = new ArrayList<>();
        int othersCount = others.size();
        int otherIndex = 0;
        while (otherIndex < othersCount) {
            Object item = others.get(otherIndex);
            otherIndex++;
            Seat seat = (Seat) item;
            boolean wasAbsent;
            if (seatedBefore != null) {
                wasAbsent = Checks.areEqual(seatedBefore.get(seat.id), Boolean.FALSE);
            } else {
                wasAbsent = false;
            }
            if (wasAbsent && seat.seated) {
                arrived.add(item);
            }
        }
        // arrived only counts seats recorded as FALSE at the last render, so it is always empty on
        // a first render. Seats that arrive within 3000 ms of arrivalStart show up without an
        // announcement.
        if (!firstRender && !arrived.isEmpty() && now - this.arrivalStart > 3000L) {
            String message;
            if (arrived.size() == 1) {
                message = ((Seat) arrived.get(0)).name + " \u00e8 al tavolo";
            } else {
                // Only the first character is upper-cased. Locale.ROOT keeps the result
                // independent of the device locale.
                String word = numberWord(arrived.size());
                if (word.length() > 0) {
                    String first = String.valueOf(word.charAt(0));
                    String upper = first.toUpperCase(Locale.ROOT);
                    word = upper + word.substring(1);
                }
                message = word.concat(" persone sono al tavolo");
            }
            announce(message);
        }
        int itemsCount = seatItems.size();
        int ownIndex = 0;
        Object ownMatch;
        do {
            if (ownIndex >= itemsCount) {
                ownMatch = null;
                break;
            }
            ownMatch = seatItems.get(ownIndex);
            ownIndex++;
        } while (!((SeatItems) ownMatch).seat.mine);
        SeatItems ownItems = (SeatItems) ownMatch;
        if (ownSeat != null) {
            SeatView ownView = new SeatView(this);
            // The own seat never gets an arrival animation: it is FULL when seated and ABSENT
            // otherwise.
            ownView.bind("Tu", "Tu", !ownSeat.seated ? seatState : full, false);
            seatViewMap.put(ownSeat.id, ownView);
            List ownCards;
            if (ownItems != null) {
                ownCards = ownItems.cards;
            } else {
                ownCards = null;
            }
            IndexRange range = ListHelpers.indices(ownCards == null ? fallback : ownCards);
            ArrayList ownCardViews = new ArrayList<>(IterableHelpers.sizeOrDefault(range));
            Iterator rangeIterator = range.iterator();
            while (true) {
                IndexRangeIterator step = (IndexRangeIterator) rangeIterator;
                if (!step.hasMore) {
                    break;
                }
                int cardIndex = step.nextInt();
                ownCardViews.add(cardView(ownItems, cardIndex, highlighted));
            }
            FrameLayout ownExtras;
            if (ownItems != null) {
                SeatItems withExtras;
                if (!ownItems.extras.isEmpty()) {
                    withExtras = ownItems;
                } else {
                    withExtras = null;
                }
                if (withExtras != null) {
                    ownExtras = extrasView(withExtras, highlighted);
                } else {
                    ownExtras = null;
                }
            } else {
                ownExtras = null;
            }
            int ownCount;
            if (ownItems != null) {
                // ownCount counts cards and extras together. Zero switches the caption to the
                // larger instruction text.
                int cardCount = ownItems.cards.size();
                ownCount = ownItems.extras.size() + cardCount;
            } else {
                ownCount = 0;
            }
            String caption;
            float captionSize;
            if (ownCount == 0) {
                caption = "Non stai mostrando nulla.\nTocca \u00abMetti sul tavolo\u00bb.";
                captionSize = 15.0F;
            } else {
                caption = "le tue cose";
                captionSize = 13.0F;
            }
            TextView captionView = Ui.hintText(this, caption, captionSize);
            ownView.setElevation(surface.getResources().getDisplayMetrics().density * 5.0F);
            // 8 is View.GONE, so the own seat shows no name.
            ownView.getName().setVisibility(8);
            int cardCount = ownCardViews.size();
            int prepared = 0;
            while (prepared < cardCount) {
                Object cardItem = ownCardViews.get(prepared);
                prepared++;
                surface.prepare((View) cardItem);
            }
            if (ownExtras != null) {
                surface.prepare(ownExtras);
            }
            surface.prepare(captionView);
            surface.ownSeat = ownView;
            surface.ownCards = ownCardViews;
            surface.ownExtras = ownExtras;
            surface.ownCaption = captionView;
            int addCount = ownCardViews.size();
            int added = 0;
            while (added < addCount) {
                Object cardItem = ownCardViews.get(added);
                added++;
                surface.addView((View) cardItem);
            }
            if (ownExtras != null) {
                surface.addView(ownExtras);
            }
            surface.addView(captionView);
            // The own seat is added after its cards, extras and caption.
            surface.addView(ownView);
        }
        // Only the first gift in the list is shown.
        GiftCopy gift = (GiftCopy) CollectionHelpers.firstOrNull(this.state.gifts);
        if (gift != null) {
            String title = gift.title;
            long giftNow = SystemClock.uptimeMillis();
            String giftId = gift.id;
            HashMap firstSeen = giftFirstSeen;
            Object seenAt = firstSeen.get(giftId);
            // The first sighting of each gift id is kept across renders, so re-rendering does not
            // restart the badge timing.
            if (seenAt == null) {
                seenAt = giftNow;
                firstSeen.put(giftId, seenAt);
            }
            long seenAtMillis = ((Number) seenAt).longValue();
            FrameLayout giftFrame = new FrameLayout(this);
            giftFrame.setTag("table-gift:" + giftId);
            giftFrame.setClipChildren(false);
            giftFrame.setClipToPadding(false);
            giftFrame.setRotation(-5.0F);
            GradientDrawable outline = new GradientDrawable();
            outline.setCornerRadius(dpToPx(9));
            outline.setStroke(dpToPxExact(1.5F), palette().giftOutline, dpToPx(4), dpToPx(3));
            giftFrame.setBackground(outline);
            giftFrame.setClickable(true);
            giftFrame.setFocusable(true);
            giftFrame.setContentDescription("Una copia offerta: \u00ab" + title + "\u00bb. Tocca per rispondere");
            giftFrame.setOnClickListener(new GiftClickListener(this, gift, 2));
            FrameLayout card = new FrameLayout(this);
            card.setBackground(Ui.roundedBox(palette().cardFill, dpToPx(6), palette().cardStroke, dpToPx(1)));
            card.setElevation(dpToPx(3));
            card.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(1);
            card.addView(column, new FrameLayout.LayoutParams(-1, -1));
            LinearLayout well = new LinearLayout(this);
            well.setGravity(17);
            well.setBackground(Ui.roundedBox(palette().giftWell, dpToPx(3), null, 0));
            well.addView(Ui.icon(this, "gift", palette().giftIcon, 20));
            column.addView(well, new LinearLayout.LayoutParams(-1, 0, 1.0F));
            TextView titleText = Ui.text(this, title, 9.5F, 400, palette().cardInk);
            titleText.setTypeface(Ui.typeface(this, 400));
            titleText.setFontVariationSettings("'opsz' 14, 'wght' 400");
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            Ui.setLineHeight(titleText, 1.22F);
            // Room for exactly two lines of the title.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1,
                    (int) (float) Math.ceil(titleText.getTextSize() * 1.22F) * 2);
            // The title height is ceil(textSize * 1.22) * 2. For a 28 px text size that is
            // ceil(34.16) = 35, times two = 70 px.
            titleParams.topMargin = dpToPx(5);
            column.addView(titleText, titleParams);
            ViewGroup.MarginLayoutParams cardParams = new FrameLayout.LayoutParams(-1, -1);
            cardParams.setMargins(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
            giftFrame.addView(card, cardParams);
            GiftBadgeView badge = new GiftBadgeView(this, false);
            badge.setElevation(dpToPx(6));
            // 8388661 is Gravity.TOP | Gravity.END. The negative margins push the badge past that
            // corner, and it stays visible because the frame does not clip its children.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dpToPx(38), dpToPx(34), 8388661);
            badgeParams.topMargin = -dpToPx(12);
            badgeParams.setMarginEnd(-dpToPx(10));
            giftFrame.addView(badge, badgeParams);
            // The badge fades in a while after the gift was first seen.
            long revealAt = 2100L + seenAtMillis;
            // With animators on and fewer than 2820 ms since first seen, the badge starts hidden.
            // Up to 2100 ms, it fades in after the remaining time: first seen at 10000 and now
            // 10500 gives a fade after 1600 ms. Between 2100 and 2820 ms it appears at once.
            // Later, or with animators off, its alpha is left untouched.
            if (ValueAnimator.areAnimatorsEnabled() && giftNow < seenAtMillis + 2820L) {
                badge.setAlpha(0.0F);
                if (giftNow <= revealAt) {
                    PathInterpolator ease = Motion.EASE;
                    Motion.fadeInAfter(badge, revealAt - giftNow);
                } else {
                    badge.setAlpha(1.0F);
                }
            }
            // tableSurface already refers to the new surface assigned above, so the focus key is
            // set on the surface being built.
            TableSurface shownSurface = this.tableSurface;
            if (shownSurface != null) {
                shownSurface.focusKey = StringHelpers.concat("gift:", giftId);
            }
            surface.giftView = giftFrame;
            surface.prepare(giftFrame);
            surface.addView(giftFrame);
        }
        // Final placement waits for the pre-draw pass. That pass receives the first-render flag,
        // the bounds from the previous render and the own seat.
        surface.getViewTreeObserver().addOnPreDrawListener(new TableLayoutListener(surface, this, firstRender, previousBounds, ownSeat));
        // This snapshots every seat's seated flag, the own seat included, for comparison at the
        // next render. It must be taken after all comparisons above. Capacity never goes below 16.
        Iterable allSeats = this.state.seats;
        int capacity = MapHelpers.mapCapacity(IterableHelpers.sizeOrDefault(allSeats));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap seatedNow = new LinkedHashMap<>(initialCapacity);
        for (Seat seat : (Iterable<Seat>) allSeats) {
            seatedNow.put(seat.id, seat.seated);
        }
        this.lastSeated = seatedNow;
        // The table id is stored with the snapshot so the next render can tell whether it shows
        // the same table.
        this.lastTableId = this.state.tableId;
        updateGiftPrompt(gift);
    }
}
