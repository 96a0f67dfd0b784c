/*
 * Lays out a card table on a wood board. Seat labels from seatSlots go in rows, each with its
 * cards and optional badge. A foot area holds the players views and the badge pile, with a label,
 * pad and extra view above it, and a dealer label sits under the board. onMeasure does all the
 * geometry: it stores each child's rect in childBounds and the board rect in contentBounds, then
 * measures every child exactly to its rect. onLayout only replays those rects, so it relies on a
 * prior onMeasure. viewsByKey exposes the attached views under string keys.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.draranex.app.DraraNexTavoloActivity;

public final class TableView extends ViewGroup {
    public final DraraNexTavoloActivity activity;
    /**
     * The board background is added first and is positioned from contentBounds, not from
     * childBounds.
     */
    public final WoodView woodBoard = new WoodView(46f, Objects.requireNonNull(getContext()), false);
    public final ArrayList<OfferBundle> seatSlots = new ArrayList<>();
    public List<View> players = EmptyList.INSTANCE;
    public SeatLabel dealerSeat;
    public TextView labelView;
    public TextView emptyView;
    public FrameLayout padView;
    public FrameLayout extraView;
    public String extraKey;
    public FrameLayout badgeView;
    /**
     * onMeasure clears and refills this map. onLayout positions only these views plus woodBoard,
     * so a child without an entry is not laid out.
     */
    public final HashMap<View, Rect> childBounds = new HashMap<>();
    public final Rect contentBounds = new Rect();

    public TableView(DraraNexTavoloActivity activity) {
        super(activity);
        this.activity = activity;
        // Lets staggered and padded children draw outside their own bounds and outside this view's
        // padding.
        setClipChildren(false);
        setClipToPadding(false);
        addView(woodBoard);
    }

    /**
     * Keys are in insertion order: wood; seats as "seat:"+key; cards under their own key;
     * animationCache views as "pile:"+key; then pad, label, empty and extra. Views whose parent is
     * another view are skipped. Re-putting an existing key replaces the view but keeps its first
     * position.
     */
    public final LinkedHashMap<String, View> viewsByKey() {
        LinkedHashMap<String, View> out = new LinkedHashMap<>();
        out.put("wood", woodBoard);
        DraraNexTavoloActivity i = activity;
        for (Map.Entry<String, SeatLabel> e : ((Map<String, SeatLabel>) i.orderedLayouts).entrySet()) {
            String k = e.getKey();
            SeatLabel v = e.getValue();
            if (v.getParent() == this) {
                out.put("seat:" + k, v);
            }
        }
        for (Map.Entry<String, View> e : ((Map<String, View>) i.cardLayouts).entrySet()) {
            String k = e.getKey();
            View v = e.getValue();
            if (v.getParent() == this) {
                out.put(k, v);
            }
        }
        for (Map.Entry<String, View> e : ((Map<String, View>) i.animationCache).entrySet()) {
            String k = e.getKey();
            View v = e.getValue();
            if (v.getParent() == this) {
                out.put("pile:" + k, v);
            }
        }
        FrameLayout pad = padView;
        if (pad != null) out.put("pad", pad);
        TextView label = labelView;
        if (label != null) out.put("label", label);
        TextView empty = emptyView;
        if (empty != null) out.put("empty", empty);
        String eKey = extraKey;
        FrameLayout eView = extraView;
        if (eKey != null && eView != null) out.put(eKey, eView);
        return out;
    }

    /**
     * Widens the rect left by the child's left padding and down by its bottom padding, so the
     * padded content lands on outerBounds. For example, (100,50,160,122) with padding 8 left and 6
     * bottom is stored as (92,50,160,128).
     */
    public final void layoutChild(View child, Rect outerBounds) {
        childBounds.put(child, new Rect(outerBounds.left - child.getPaddingLeft(), outerBounds.top, outerBounds.right, outerBounds.bottom + child.getPaddingBottom()));
    }

    public final int seatHeight(SeatLabel s) {
        if (s.getMeasuredHeight() > 0) return s.getMeasuredHeight();
        return dp(76f);
    }

    /**
     * Returns twice the smaller of innerWidth-3dp and outerWidth-3dp-innerWidth. At density 2 and
     * a width of at least 380dp, outer is 112 and inner 54, giving 2*min(48,52) = 96px.
     */
    public final int seatSpan(int width) {
        return 2 * Math.min(innerWidth(width) - dp(3f), outerWidth(width) - dp(3f) - innerWidth(width));
    }

    public final void elevate(View view) {
        view.setElevation(4f * getResources().getDisplayMetrics().density);
    }

    public final int innerWidth(int width) {
        return outerWidth(width) - dp(10f) - dp(19f);
    }

    /**
     * The side strip is 56dp when the width is at least 380dp, else 52dp. For example, 1080px at
     * density 2.75 is about 393dp, giving 154px.
     */
    public final int outerWidth(int width) {
        return dp(width / getResources().getDisplayMetrics().density >= 380f ? 56f : 52f);
    }

    /**
     * Truncates instead of rounding; for example, 19dp at density 2.625 is 49.875 and becomes
     * 49px.
     */
    public final int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onLayout(boolean changed, int l, int top, int r, int b) {
        Rect w = contentBounds;
        woodBoard.layout(w.left, w.top, w.right, w.bottom);
        for (Map.Entry<View, Rect> entry : childBounds.entrySet()) {
            View child = entry.getKey();
            Rect r2 = entry.getValue();
            child.layout(r2.left, r2.top, r2.right, r2.bottom);
            // For padded children the pivot is the centre of the content area, so scaling or
            // rotating turns around the visible part. For example, width 68 with left padding 8
            // gives pivotX 38.
            if (child.getPaddingLeft() > 0 || child.getPaddingBottom() > 0) {
                child.setPivotX(child.getPaddingLeft() + ((r2.width() - child.getPaddingLeft()) / 2f));
                child.setPivotY((r2.height() - child.getPaddingBottom()) / 2f);
            }
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int w1 = MeasureSpec.getSize(widthSpec);
        int seatHalf = seatSpan(w1);
        ArrayList<OfferBundle> seats = seatSlots;
        int i = 0;
        int j = seats.size();
        while (i < j) {
            // Integer.MIN_VALUE is the AT_MOST mode, so each seat label is capped at seatSpan. The
            // height spec 0 is UNSPECIFIED.
            seats.get(i).recipient.measure(MeasureSpec.makeMeasureSpec(seatHalf, Integer.MIN_VALUE), 0);
            i++;
        }
        View dealer = dealerSeat;
        if (dealer != null) dealer.measure(MeasureSpec.makeMeasureSpec(dp(84f), Integer.MIN_VALUE), 0);
        int h1 = 0;
        // Only an EXACTLY height is honoured; otherwise h1 stays 0 and the content decides the
        // height.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) h1 = MeasureSpec.getSize(heightSpec);
        HashMap<View, Rect> bounds = childBounds;
        bounds.clear();
        int sideWidth = outerWidth(w1);
        int inner0 = sideWidth + dp(16f);
        int inner1 = w1 - sideWidth - dp(16f);
        int innerWidth = inner1 - inner0;
        // Card width is 26% of the space between the side strips, clamped to 62..84dp. With w1
        // 1080 at density 2.75: side is 154, (1080-308)*0.26 gives 200, which is inside 170..231,
        // so cards are 200 wide and 240 tall.
        int seatWidth = FieldElement.coerceIn((int) ((w1 - sideWidth - sideWidth) * 0.26f), dp(62f), dp(84f));
        int pileWidth = dp(61f);
        int pileHeight = dp(70f);
        int stagger = dp(8f);
        int y = dp(6f);
        int top = y + dp(18f);
        View empty = emptyView;
        int seatHeight = (int) (seatWidth * 1.2f);
        // The empty view spans the inner zone, is at least 64dp tall, and pushes the seat rows
        // down by its height plus 12dp.
        if (empty != null) {
            empty.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h2 = Math.max(dp(64f), empty.getMeasuredHeight());
            bounds.put(empty, new Rect(inner0, top, inner1, top + h2));
            top += h2 + dp(12f);
        }
        // Pair a seat with the following seat of the other side when one of the two has nothing to show.
        ArrayList<List<Integer>> groups = new ArrayList<List<Integer>>();
        // Even indices sit on the left, odd ones on the right. A seat joins the last group only if
        // that group holds one seat of the other side and one of the two has no cards and no
        // badge. For example, seat 0 with cards, seat 1 empty, and seats 2 and 3 with cards give
        // [[0,1],[2],[3]]; each group shares one row.
        Iterator<?> seatIndices = Lists.indices(seats).iterator();
        while (true) {
            IndexIterator indexIterator = (IndexIterator) seatIndices;
            if (!indexIterator.hasMore) {
                break;
            }
            int t = indexIterator.nextInt();
            List<Integer> group = (List<Integer>) ListUtil.lastOrNull(groups);
            boolean hasContent = !seats.get(t).offers.isEmpty() || seats.get(t).container != null;
            boolean canGroup = group != null && group.size() == 1 && (group.get(0) % 2 != t % 2);
            if (canGroup && !hasContent) {
                group.add(t);
            } else if (!(canGroup && seats.get(group.get(0)).offers.isEmpty() && seats.get(group.get(0)).container == null)) {
                groups.add(Lists.mutableListOf(new Integer[]{Integer.valueOf(t)}));
            } else {
                group.add(t);
            }
        }
        int rowBottom = top;
        for (List<Integer> group : groups) {
            // anchorY ends as the vertical centre of the last seat in the group that has content,
            // or -1 if none does.
            int anchorY = -1;
            int rowHeight = 0;
            for (int i1 : group) {
                OfferBundle s = seats.get(i1);
                ArrayList<View> offers = s.offers;
                View badge = s.container;
                // Left seats lay their cards rightwards from inner0; right seats lay them
                // leftwards from inner1.
                boolean leftSide = i1 % 2 == 0;
                int offerCount = offers.size();
                if (offerCount != 0 || badge != null) {
                    boolean badgeOwn = badge != null;
                    int gap = dp(12f);
                    int badgeExtra = badgeOwn ? gap + pileWidth : 0;
                    int cardsStep = seatWidth + gap;
                    int cardsWidth = offerCount == 0 ? 0 : seatWidth + (offerCount - 1) * cardsStep;
                    // If cards and badge fit together, the badge goes inline. If only the cards
                    // fit, the badge moves to its own line below. Otherwise the step shrinks to
                    // leave room for the badge, the badge drops below if that step is under half a
                    // card, and the step is clamped between a third of a card and the full step.
                    // For example, with innerWidth 684, card 200 and gap 33, four cards need 899.
                    // The slack is (684-200-200)/3 = 94, which is under 100, so the badge drops
                    // and the step becomes 161.
                    if (cardsWidth + badgeExtra <= innerWidth) {
                        badgeOwn = false;
                    } else if (cardsWidth > innerWidth) {
                        int slack = (innerWidth - badgeExtra - seatWidth) / (offerCount - 1);
                        badgeOwn = badgeOwn && slack < seatWidth / 2;
                        if (badgeOwn) slack = (innerWidth - seatWidth) / (offerCount - 1);
                        cardsStep = FieldElement.coerceIn(slack, seatWidth / 3, cardsStep);
                    }
                    int cardsWidth2 = offerCount == 0 ? 0 : seatWidth + (offerCount - 1) * cardsStep;
                    int k = 0;
                    for (Object o : offers) {
                        View card = (View) o;
                        int k1 = k + 1;
                        if (k < 0) {
                            Lists.throwIndexOverflow();
                            throw null;
                        }
                        int cx = leftSide ? inner0 + k * cardsStep : inner1 - seatWidth - k * cardsStep;
                        // Odd cards drop by the 8dp stagger, so a row of two or more cards is one
                        // stagger taller.
                        int cy = top + (k % 2 == 1 ? stagger : 0);
                        layoutChild(card, new Rect(cx, cy, cx + seatWidth, cy + seatHeight));
                        k = k1;
                    }
                    int zoneHeight = offerCount == 0 ? 0 : seatHeight;
                    if (offerCount > 1) zoneHeight += stagger;
                    int pileTallHeight = Math.max(zoneHeight, badge != null ? pileHeight : 0);
                    // The badge goes below the cards when it has its own line, at the row top when
                    // there are no cards, and otherwise just past the last card, centred on the
                    // card height.
                    if (badge != null) {
                        int px, py2;
                        if (badgeOwn) {
                            px = leftSide ? inner0 : inner1 - pileWidth;
                            py2 = top + zoneHeight + dp(12f);
                        } else if (offerCount == 0) {
                            px = leftSide ? inner0 : inner1 - pileWidth;
                            py2 = top;
                        } else {
                            px = leftSide ? inner0 + cardsWidth2 + gap : inner1 - cardsWidth2 - gap - pileWidth;
                            py2 = top + (seatHeight - pileHeight) / 2;
                        }
                        if (badgeOwn) pileTallHeight = zoneHeight + dp(12f) + pileHeight;
                        layoutChild(badge, new Rect(px, py2, px + pileWidth, py2 + pileHeight));
                    }
                    rowHeight = Math.max(rowHeight, pileTallHeight);
                    anchorY = top + (offerCount > 0 ? seatHeight : pileHeight) / 2;
                }
            }
            for (int i1 : group) {
                SeatLabel it = seats.get(i1).recipient;
                int measuredHeight = it.getSeat().getMeasuredHeight();
                // Labels centre on anchorY so they line up with the group's cards; with no content
                // they sit 4dp below the row top.
                int cy = anchorY >= 0 ? anchorY : top + (measuredHeight / 2) + dp(4f);
                int seatHalf2 = it.getMeasuredWidth() > 0 ? it.getMeasuredWidth() : dp(64f);
                // Left labels centre on innerWidth(w1); right labels centre on w1 minus that
                // value.
                int centerX = (i1 % 2 == 0 ? innerWidth(w1) : w1 - innerWidth(w1)) - (seatHalf2 / 2);
                int sy = cy - measuredHeight / 2;
                int sh = sy + seatHeight(it);
                bounds.put(it, new Rect(centerX, sy, centerX + seatHalf2, sh));
                // The row grows to cover each label's bottom; the next row starts 22dp below it.
                rowHeight = Math.max(rowHeight, seatHeight(it) + sy - top);
            }
            rowBottom = top + rowHeight;
            top = rowBottom + dp(22f);
        }
        int dealerGap = dp(10f) - dp(10f);
        SeatLabel dealerLabel = dealerSeat;
        // Reserves space under the board: the dealer label's height, or 8dp when there is no
        // dealer.
        int sH = dealerLabel == null ? dp(8f) : seatHeight(dealerLabel) + dealerGap;
        int playerCount = players.size();
        boolean hasPileWidth = badgeView != null;
        int p2 = dp(12f);
        int pileStep = hasPileWidth ? p2 + pileWidth : 0;
        int cardsStep2 = seatWidth + p2;
        int cardsWidthPx2 = playerCount == 0 ? 0 : seatWidth + (playerCount - 1) * cardsStep2;
        boolean wrap;
        // Uses the same fit rules as the seat rows, except that when the cards fit but the badge
        // does not, wrap moves the badge below.
        if (cardsWidthPx2 + pileStep <= innerWidth) {
            wrap = false;
        } else if (cardsWidthPx2 <= innerWidth) {
            wrap = hasPileWidth;
        } else {
            int slack2 = (innerWidth - pileStep - seatWidth) / (playerCount - 1);
            wrap = hasPileWidth && slack2 < seatWidth / 2;
            if (wrap) slack2 = (innerWidth - seatWidth) / (playerCount - 1);
            cardsStep2 = FieldElement.coerceIn(slack2, seatWidth / 3, cardsStep2);
        }
        int cardsWidthPx3 = playerCount == 0 ? 0 : seatWidth + (playerCount - 1) * cardsStep2;
        int pileBandWidth = (hasPileWidth && !wrap) ? (playerCount == 0 ? pileWidth : pileWidth + p2) : 0;
        int rowContentWidth = cardsWidthPx3 + pileBandWidth;
        int cardsZoneHeight = players.isEmpty() ? 0 : seatHeight;
        if (players.size() > 1) cardsZoneHeight += stagger;
        // When wrapped, the area is cards, a 12dp gap, then the badge; when inline, it is the
        // taller of the cards and the badge.
        int areaHeight = wrap ? (p2 + cardsZoneHeight) + pileHeight : Math.max(cardsZoneHeight, badgeView != null ? pileHeight : 0);
        View label = labelView;
        int labelHeight = 0;
        if (label != null) {
            label.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The label gets at least 52dp when the foot area is empty, else at least 22dp.
            labelHeight = Math.max(dp((players.isEmpty() && badgeView == null) ? 52f : 22f), label.getMeasuredHeight());
        }
        int extraWidth = seatWidth + dp(6f);
        int extraWidth2 = seatHeight + dp(6f);
        // Room above the label for the pad (58dp) or the extra view (card height+6dp), whichever
        // is larger, plus 14dp when either exists.
        int padStep = Math.max(padView != null ? dp(58f) : 0, extraView != null ? extraWidth2 : 0);
        int extraHeight = padStep > 0 ? padStep + dp(14f) : 0;
        int footGap = dp(20f);
        int aboveLabel = ResourceUtils.sumInts(footGap + areaHeight, areaHeight > 0 ? dp(8f) : 0, labelHeight, extraHeight);
        // The board bottom is the larger of the content's need and an exact height minus the space
        // reserved under the board.
        int targetHeight = Math.max(dp(12f) + top + aboveLabel, h1 > 0 ? h1 - sH : 0);
        Rect w = contentBounds;
        w.set(sideWidth, y, w1 - sideWidth, targetHeight);
        SeatLabel dealerSeatView = dealerSeat;
        if (dealerSeatView != null) {
            int seatHalf3 = dealerSeatView.getMeasuredWidth() > 0 ? dealerSeatView.getMeasuredWidth() : dp(64f);
            int leftPx = (w1 / 2) - (seatHalf3 / 2);
            int topPx = targetHeight + dealerGap;
            int heightPx = seatHeight(dealerSeatView);
            bounds.put(dealerSeatView, new Rect(leftPx, topPx, leftPx + seatHalf3, heightPx + topPx));
        }
        // The foot area hangs from the board bottom, so extra height from an exact spec opens up
        // between the seat rows and the foot.
        int footTop = targetHeight - footGap - areaHeight;
        int zoneCenter = (inner0 + inner1) / 2;
        int zoneLeft = zoneCenter - rowContentWidth / 2;
        int i2 = 0;
        for (View child : players) {
            int next = i2 + 1;
            if (i2 < 0) {
                Lists.throwIndexOverflow();
                throw null;
            }
            int cx = zoneLeft + i2 * cardsStep2;
            int cy = footTop + (i2 % 2 == 1 ? stagger : 0);
            layoutChild(child, new Rect(cx, cy, cx + seatWidth, cy + seatHeight));
            i2 = next;
        }
        FrameLayout pile = badgeView;
        if (pile != null) {
            int px2, py;
            if (wrap) {
                px2 = inner1 - pileWidth;
                py = footTop + cardsZoneHeight + dp(12f);
            } else if (players.isEmpty()) {
                px2 = zoneCenter - pileWidth / 2;
                py = footTop;
            } else {
                px2 = zoneLeft + cardsWidthPx3 + p2;
                py = footTop + (seatHeight - pileHeight) / 2;
            }
            layoutChild(pile, new Rect(px2, py, px2 + pileWidth, py + pileHeight));
        }
        // The label sits above the foot area, with an 8dp gap when that area is not empty. The pad
        // and extra view sit 14dp above the label.
        int labelTop = footTop - (areaHeight > 0 ? dp(8f) : 0) - labelHeight;
        TextView label2 = labelView;
        if (label2 != null) bounds.put(label2, new Rect(inner0, labelTop, inner1, labelTop + labelHeight));
        int activityTop = labelTop - dp(14f);
        FrameLayout pad = padView;
        if (pad != null) {
            int px3 = inner0 + dp(2f);
            int py3 = activityTop - dp(58f);
            int px32 = inner0 + dp(2f);
            bounds.put(pad, new Rect(px3, py3, px32 + dp(72f), activityTop));
        }
        FrameLayout extra = extraView;
        if (extra != null) {
            int px4 = (w1 / 2) - (extraWidth / 2);
            bounds.put(extra, new Rect(px4, activityTop - extraWidth2, px4 + extraWidth, activityTop));
        }
        int extraTop = labelTop - extraHeight;
        WoodView board = woodBoard;
        WoodDrawable wood = board.getWood();
        // The divider sits at the midpoint between the last seat row and the extras zone, in board
        // coordinates because the board starts at y. It is -1 when there are no seats or the gap
        // is under 28dp. The integer division happens before the float conversion.
        float divider = (!seats.isEmpty() && extraTop - rowBottom >= dp(28f)) ? (rowBottom + extraTop) / 2 - y : -1f;
        if (wood.dividerY != divider) {
            wood.dividerY = divider;
            wood.invalidateSelf();
        }
        int measuredHeight = targetHeight + sH;
        // Measuring every view exactly to its rect keeps the measured sizes equal to what onLayout
        // applies.
        board.measure(MeasureSpec.makeMeasureSpec(w.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w.height(), MeasureSpec.EXACTLY));
        for (Map.Entry<View, Rect> e2 : bounds.entrySet()) {
            View child = e2.getKey();
            Rect r2 = e2.getValue();
            child.measure(MeasureSpec.makeMeasureSpec(r2.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(r2.height(), MeasureSpec.EXACTLY));
        }
        // An exact height is kept unless the content needs more, in which case the larger content
        // height is reported.
        setMeasuredDimension(w1, h1 > 0 ? Math.max(h1, measuredHeight) : measuredHeight);
    }
}
