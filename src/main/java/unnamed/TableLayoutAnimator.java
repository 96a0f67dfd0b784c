/*
 * Plans and starts the entrance and relayout animations for the table's child views the first time
 * the table is about to draw after a change. Every view has a string key, and keys are split into
 * seats, decor, gifts, piles and other entity nodes. Each newly shown view gets a Motion (kind,
 * uptime start, duration, optional origin) stored in the activity's animStartFrames map. A final
 * pass walks every view: it starts the animator for any still-active Motion and otherwise slides
 * the view from its old snapshot position to its new layout.
 */
package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.draranex.app.DraraNexTavoloActivity;

public final class TableLayoutAnimator implements ViewTreeObserver.OnPreDrawListener {
    public final TableView view;
    public final DraraNexTavoloActivity activity;
    /**
     * When true, existing motions are discarded and the whole table replays its opening sequence.
     * When false, only keys absent from previousTable are animated.
     */
    public final boolean fullRebuild;
    /**
     * Maps each key to the LayoutSnapshot taken before the relayout. It is used both to detect new
     * keys and to slide surviving views from where they were.
     */
    public final Map previousTable;
    /**
     * May be null. Its personId decides which owner's cards get special handling: pile drops, a
     * longer placement and haptic feedback.
     */
    public final TavoloPerson selection;

    public TableLayoutAnimator(TableView view, DraraNexTavoloActivity activity, boolean fullRebuild,
                        Map previousTable, TavoloPerson selection) {
        this.view = view;
        this.activity = activity;
        this.fullRebuild = fullRebuild;
        this.previousTable = previousTable;
        this.selection = selection;
    }

    @Override
    public final boolean onPreDraw() {
        TableView view = this.view;
        ViewTreeObserver observer = view.getViewTreeObserver();
        // The listener unregisters itself first, so the plan runs once per registration even on
        // the early returns below.
        observer.removeOnPreDrawListener(this);
        DraraNexTavoloActivity activity = this.activity;
        // If the activity's bottom sheet is now a different view, this table is left untouched.
        // Returning true lets the frame draw.
        if (!(activity.bottomSheet == view)) return true;

        TavoloPerson selection = this.selection;
        String selectionId = selection != null ? selection.personId : null;
        // Motions live in the activity's map rather than in this object, so a later animator
        // instance sees motions still in flight. The delta pass skips those keys, and the apply
        // pass reapplies them with their original start time.
        final HashMap animStartFrames = activity.animStartFrames;
        // With system animations off, every planned motion is dropped and views simply appear at
        // their final layout.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            animStartFrames.clear();
            return true;
        }

        final long now = SystemClock.uptimeMillis();
        Set entrySet = animStartFrames.entrySet();
        // Stale entries are dropped before planning. The filter is built with the current uptime.
        CollectionUtil.removeMatching(entrySet, new ExpiryFilter(3, now), true);

        LinkedHashMap viewsByKey = view.viewsByKey();
        Set keysSet = viewsByKey.keySet();

        // Partition nodes
        String[] specialKeys = {"wood", "label", "empty", "pad"};
        List specialKeysList = ByteArrays.asList(specialKeys);

        // Entity nodes are the keys that have no seat: or gift: prefix and are not decor keys.
        // They are split into non-pile and pile: keys, and each group is sorted by a comparator
        // that receives the selected id.
        ArrayList entityNodes = new ArrayList();
        Iterator iterator = keysSet.iterator();
        while (iterator.hasNext()) {
            String node = (String) iterator.next();
            if (!Strings.hasPrefix(node, "seat:") && !specialKeysList.contains(node) && !node.startsWith("gift:")) {
                entityNodes.add(node);
            }
        }

        ArrayList fileNodes = new ArrayList();
        Iterator iterator2 = entityNodes.iterator();
        while (iterator2.hasNext()) {
            String node = (String) iterator2.next();
            if (!Strings.hasPrefix(node, "pile:")) {
                fileNodes.add(node);
            }
        }

        List fileNodesSorted = ListUtil.sortedWith(fileNodes, new SortKeyComparator(1, selectionId));

        ArrayList pileNodes = new ArrayList();
        Iterator iterator3 = entityNodes.iterator();
        while (iterator3.hasNext()) {
            String node = (String) iterator3.next();
            if (Strings.hasPrefix(node, "pile:")) {
                pileNodes.add(node);
            }
        }

        List pileNodesSorted = ListUtil.sortedWith(pileNodes, new SortKeyComparator(2, selectionId));

        // Full rebuild timeline, with offsets from now in ms. Decor starts at 0 for 700 ms. Seats
        // start at 180 and step by 80 ms, each running 560 ms. Entities start at 380 and step by
        // 110 ms. The pad takes the slot after the last entity.
        if (this.fullRebuild) {
            // Full rebuild animation
            animStartFrames.clear();

            animStartFrames.put("wood", new Motion(TableAnimationKind.OPEN, now, 700L, null));
            animStartFrames.put("label", new Motion(TableAnimationKind.FADE, now, 700L, null));
            animStartFrames.put("empty", new Motion(TableAnimationKind.FADE, now, 700L, null));

            Iterator seatIter = keysSet.iterator();
            ArrayList seats = new ArrayList();
            while (seatIter.hasNext()) {
                String key = (String) seatIter.next();
                if (Strings.hasPrefix(key, "seat:")) {
                    seats.add(key);
                }
            }

            Iterator seatsIter = seats.iterator();
            int seatIndex = 0;
            while (seatsIter.hasNext()) {
                String seatKey = (String) seatsIter.next();
                int staggerIdx = seatIndex++;
                // seatIndex only grows, so a negative value means the int counter has wrapped.
                if (staggerIdx < 0) Lists.throwIndexOverflow();
                // Example: the third seat (staggerIdx 2) starts at now + 180 + 160 = now + 340 and
                // ends at now + 900.
                long startTime = now + 180L + (staggerIdx * 80L);
                animStartFrames.put(seatKey, new Motion(TableAnimationKind.POP, startTime, 560L, null));
            }

            // Non-pile nodes come first, so piles land after every other card; pos keeps counting
            // across both lists.
            List orderedKeys = ListUtil.plus(fileNodesSorted, pileNodesSorted);

            Iterator orderedIter = orderedKeys.iterator();
            int pos = 0;
            while (orderedIter.hasNext()) {
                String key = (String) orderedIter.next();
                int staggerIdx = pos++;
                String owner = DraraNexTavoloActivity.parseOwnerFromKey(key);
                TableAnimationKind kind;
                Motion motion;
                // The selected person's own pile drops in place instead of flying from a seat.
                if (key.startsWith("pile:") && Objects2.areEqual(owner, selectionId)) {
                    kind = TableAnimationKind.DROP;
                    long startTime = now + 380L + (staggerIdx * 110L);
                    motion = new Motion(kind, startTime, 760L, null);
                } else if (owner != null && viewsByKey.containsKey("seat:" + owner)) {
                    kind = TableAnimationKind.PLACE;
                    long startTime = now + 380L + (staggerIdx * 110L);
                    motion = new Motion(kind, startTime, 980L, owner);
                } else {
                    kind = TableAnimationKind.DROP;
                    long startTime = now + 380L + (staggerIdx * 110L);
                    motion = new Motion(kind, startTime, 760L, null);
                }
                animStartFrames.put(key, motion);
            }

            // The pad takes the next stagger slot. With 3 entities pos is 3, so the pad starts at
            // now + 380 + 330 = now + 710.
            if (viewsByKey.containsKey("pad")) {
                TableAnimationKind kind = TableAnimationKind.DROP;
                long startTime = now + 380L + (pos * 110L);
                Motion motion = new Motion(kind, startTime, 760L, null);
                animStartFrames.put("pad", motion);
            }
        } else if (!previousTable.isEmpty()) {
            // Delta animations
            Iterator deltaIter = keysSet.iterator();
            ArrayList newNodes = new ArrayList();
            while (deltaIter.hasNext()) {
                String key = (String) deltaIter.next();
                // A key counts as new when it had no snapshot, is not already animating and is not
                // the wood background.
                if (!previousTable.containsKey(key) && !animStartFrames.containsKey(key) && !Objects2.areEqual(key, "wood")) {
                    newNodes.add(key);
                }
            }

            Iterator newNodesIter = newNodes.iterator();
            int newPos = 0;
            while (newNodesIter.hasNext()) {
                String key = (String) newNodesIter.next();
                Motion motion;
                if (Strings.hasPrefix(key, "seat:")) {
                    motion = new Motion(TableAnimationKind.POP, now, 560L, null);
                } else if (key.equals("pad")) {
                    motion = new Motion(TableAnimationKind.DROP, now, 760L, null);
                } else if (key.equals("label") || key.equals("empty")) {
                    motion = new Motion(TableAnimationKind.FADE, now, 400L, null);
                } else if (!key.startsWith("gift:")) {
                    String owner = DraraNexTavoloActivity.parseOwnerFromKey(key);
                    boolean isSelected = Objects2.areEqual(owner, selectionId);
                    // The selected owner's placement runs 1100 ms and everyone else's runs 980 ms.
                    // The DROP fallback always uses 760 ms.
                    long duration = isSelected ? 1100L : 980L;
                    if (owner != null && viewsByKey.containsKey("seat:" + owner)) {
                        // newPos advances only for entity nodes. Seats, pad and decor therefore
                        // start at once, while entities stagger by 110 ms: the second new card
                        // starts at now + 110.
                        long startTime = now + (newPos++ * 110L);
                        motion = new Motion(TableAnimationKind.PLACE, startTime, duration, owner);
                    } else {
                        long startTime = now + (newPos++ * 110L);
                        motion = new Motion(TableAnimationKind.DROP, startTime, 760L, null);
                    }
                    // Any new non-pile card of the selected owner, whether placed or dropped,
                    // triggers haptic feedback immediately. It also posts a TableEventTask to the
                    // activity's main handler 900 ms later.
                    if (isSelected && !key.startsWith("pile:")) {
                        view.performHapticFeedback(6);
                        activity.mainHandler.postDelayed(new TableEventTask(activity, 4), 900L);
                    }
                } else {
                    // Gifts get no delta motion here; the gift pass below plans them from their
                    // first-seen time.
                    continue; // Skip gift nodes in delta
                }
                animStartFrames.put(key, motion);
            }
        }

        // Gift animations (common for both full rebuild and delta)
        Iterator giftIter = keysSet.iterator();
        ArrayList giftNodes = new ArrayList();
        while (giftIter.hasNext()) {
            String key = (String) giftIter.next();
            if (Strings.hasPrefix(key, "gift:")) {
                giftNodes.add(key);
            }
        }

        Iterator giftNodesIter = giftNodes.iterator();
        while (giftNodesIter.hasNext()) {
            String key = (String) giftNodesIter.next();
            String uid = StringUtils.removePrefix(key, "gift:");
            // Linear search for the first tag whose id equals the gift's uid. That tag's fileName
            // becomes the PLACE origin, so the apply pass looks up the view keyed "seat:" +
            // fileName.
            Iterator removalIter = activity.state.tags.iterator();
            CardRemovalInfo removal = null;
            while (removalIter.hasNext()) {
                CardRemovalInfo r = (CardRemovalInfo) removalIter.next();
                if (Objects2.areEqual(r.id, uid)) {
                    removal = r;
                    break;
                }
            }
            String fileName = removal != null ? removal.fileName : null;
            Long giftFirst = (Long) activity.giftFirstSeen.get(uid);

            if (fileName != null && giftFirst != null) {
                // A gift animates only within 2200 ms of first being seen, and only if no motion
                // is already planned, so redraws inside that window do not restart it.
                if (!animStartFrames.containsKey(key) && now < giftFirst + 2200L) {
                    TableAnimationKind kind = TableAnimationKind.PLACE;
                    // Times are anchored to first sight, not to now. A gift seen at T starts at T
                    // + 900 and ends at T + 2200, matching the window check. One seen 1000 ms ago
                    // started 100 ms in the past and has 1200 ms left.
                    Motion motion = new Motion(kind, giftFirst + 900L, 1300L, fileName);
                    animStartFrames.put(key, motion);
                }
            }
        }

        // Apply all layout and specific style animations
        Iterator viewIter = viewsByKey.entrySet().iterator();
        while (viewIter.hasNext()) {
            Map.Entry entry = (Map.Entry) viewIter.next();
            String key = (String) entry.getKey();
            View node = (View) entry.getValue();

            Motion motion = (Motion) animStartFrames.get(key);
            boolean hasMotion = false;
            long startedAt = 0L;
            long duration = 0L;
            if (motion != null) {
                startedAt = motion.startedAt;
                duration = motion.duration;
                // A motion stays active until startedAt + duration, so one whose start lies in the
                // future also counts.
                if (now < startedAt + duration) {
                    hasMotion = true;
                }
            }

            if (hasMotion) {
                // Cases follow TableAnimationKind's declaration order: 0 OPEN, 1 POP, 2 PLACE, 3
                // DROP, 4 FADE.
                switch (motion.kind.ordinal()) {
                    case 0:
                        // OPEN: the view starts invisible at 96% size, then fades in and grows to
                        // full size over the motion's duration.
                        if (ValueAnimator.areAnimatorsEnabled()) {
                            node.setAlpha(0f);
                            node.setScaleX(0.96f);
                            node.setScaleY(0.96f);

                            PropertyValuesHolder alphaH = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
                            PropertyValuesHolder scaleXH = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.96f, 1f);
                            PropertyValuesHolder scaleYH = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.96f, 1f);

                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(node, alphaH, scaleXH, scaleYH);
                            anim.setDuration(duration);
                            anim.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
                            ViewAnimations.startAtUptime(anim, startedAt);
                        }
                        break;
                    case 1:
                        ViewAnimations.animateScaleIn(node, startedAt, duration);
                        break;
                    case 2:
                        {
                            View card = node;
                            long startTime = startedAt;
                            long dur = duration;
                            Float bounceScale = 1.04f;

                            // motion.origin is either an owner id or a gift's fileName. The
                            // matching seat view must be a SeatLabel to give a target point.
                            Object seatObj = viewsByKey.get("seat:" + motion.origin);
                            SeatLabel seatLabel = seatObj instanceof SeatLabel ? (SeatLabel) seatObj : null;

                            if (seatLabel == null) {
                                // Without a seat to fly from, the card falls back to a bounce-in
                                // at its start time.
                                ViewAnimations.animateBounceInAtUptime(card, motion.startedAt, 0L, 12);
                            } else {
                                // Seat centre in the parent's coordinates: the SeatLabel offset,
                                // plus the inner seat's offset, plus half the seat's size.
                                float targetAbsX = seatLabel.getLeft() + (float) seatLabel.getSeat().getLeft();
                                float targetCenterX = targetAbsX + (seatLabel.getSeat().getWidth() / 2.0f);
                                float targetAbsY = seatLabel.getTop() + (float) seatLabel.getSeat().getTop();
                                float targetCenterY = targetAbsY + (seatLabel.getSeat().getHeight() / 2.0f);
                                float cardAbsX = (float) card.getLeft() + card.getPivotX();
                                float cardAbsY = (float) card.getTop() + card.getPivotY();
                                // Offset from the card's pivot to the seat centre. Example:
                                // SeatLabel left 100, seat left 20 and width 40 give a centre x of
                                // 140; card left 300 and pivotX 50 give 350. dstX is then -210, so
                                // the card begins 210 px left of its slot.
                                float dstX = targetCenterX - cardAbsX;
                                float dstY = targetCenterY - cardAbsY;
                                float origRotation = card.getRotation();
                                card.setRotation(origRotation);
                                if (ValueAnimator.areAnimatorsEnabled()) {
                                    float density = card.getResources().getDisplayMetrics().density;
                                    float origZ = card.getTranslationZ();
                                    card.setAlpha(0f);
                                    Float zero = 0.0f;
                                    Float one = 1.0f;
                                    Float two = 2.0f;

                                    Float startScale = 0.40000001f;
                                    Float bouncePeak2 = 0.77999997f;
                                    Float settleEndScale = 1.0f;

                                    // Keyframe fractions: the card starts at the seat offset,
                                    // reaches its slot by 0.78 of the duration and holds there to
                                    // the end.
                                    Keyframe[] tx = ViewAnimations.keyframesOf(new ValuePair(zero, dstX), new ValuePair(bouncePeak2, zero), new ValuePair(settleEndScale, zero));
                                    PropertyValuesHolder ph1 = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, (Keyframe[]) Arrays.copyOf(tx, tx.length));

                                    // Y overshoots 6 dp upward at 0.78, then settles back to 0.
                                    Keyframe[] ty = ViewAnimations.keyframesOf(new ValuePair(zero, dstY), new ValuePair(bouncePeak2, -6.0f * density), new ValuePair(settleEndScale, zero));
                                    PropertyValuesHolder ph2 = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, (Keyframe[]) Arrays.copyOf(ty, ty.length));

                                    // Rotation swings from 14 degrees before the current angle to
                                    // 2 degrees past it, then back to the current angle.
                                    Keyframe[] tr = ViewAnimations.keyframesOf(new ValuePair(zero, origRotation - 14.0f), new ValuePair(bouncePeak2, origRotation + two), new ValuePair(settleEndScale, origRotation));
                                    PropertyValuesHolder ph3 = PropertyValuesHolder.ofKeyframe(View.ROTATION, (Keyframe[]) Arrays.copyOf(tr, tr.length));

                                    // Scale grows from 0.4 to 1.04 at 0.78 and settles at 1.
                                    Keyframe[] ts = ViewAnimations.keyframesOf(new ValuePair(zero, startScale), new ValuePair(bouncePeak2, bounceScale), new ValuePair(settleEndScale, settleEndScale));
                                    PropertyValuesHolder ph4 = PropertyValuesHolder.ofKeyframe(View.SCALE_X, (Keyframe[]) Arrays.copyOf(ts, ts.length));

                                    Keyframe[] ts2 = ViewAnimations.keyframesOf(new ValuePair(zero, startScale), new ValuePair(bouncePeak2, bounceScale), new ValuePair(settleEndScale, settleEndScale));
                                    PropertyValuesHolder ph5 = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, (Keyframe[]) Arrays.copyOf(ts2, ts2.length));

                                    // The card is fully opaque by 30% of the duration.
                                    Keyframe[] ta = ViewAnimations.keyframesOf(new ValuePair(zero, zero), new ValuePair(0.3f, one), new ValuePair(one, one));
                                    PropertyValuesHolder ph6 = PropertyValuesHolder.ofKeyframe(View.ALPHA, (Keyframe[]) Arrays.copyOf(ta, ta.length));

                                    // The card is lifted 16 dp above its current elevation, is
                                    // still 12 dp up at 0.78, and returns to its original Z at the
                                    // end.
                                    Keyframe[] tz = ViewAnimations.keyframesOf(new ValuePair(zero, origZ + 16.0f * density), new ValuePair(bouncePeak2, origZ + 12.0f * density), new ValuePair(one, origZ));
                                    PropertyValuesHolder ph7 = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Z, (Keyframe[]) Arrays.copyOf(tz, tz.length));

                                    ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(card, ph1, ph2, ph3, ph4, ph5, ph6, ph7);
                                    anim.setDuration(dur);
                                    anim.setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR);
                                    // Durations reaching this point come from the plan: 980 or
                                    // 1100 ms for cards, 1300 ms for gifts.
                                    ViewAnimations.startAtUptime(anim, startTime);
                                }
                            }
                        }
                        break;
                    case 3:
                        // DROP: bounce-in using the motion's own duration, which every planner
                        // above sets to 760 ms.
                        ViewAnimations.animateBounceInAtUptime(node, motion.startedAt, motion.duration, 4);
                        break;
                    case 4:
                        // FADE: fades in from transparent over the motion's duration, which is 700
                        // ms on a rebuild and 400 ms on a delta.
                        if (ValueAnimator.areAnimatorsEnabled()) {
                            node.setAlpha(0f);
                            PropertyValuesHolder alphaH = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(node, alphaH);
                            anim.setDuration(duration);
                            anim.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
                            ViewAnimations.startAtUptime(anim, startedAt);
                        }
                        break;
                    default:
                        ThrowHelpers.throwDefaultIndexError();
                        return false;
                }
            } else {
                // The motion is expired or absent, so its entry is cleared and the map holds only
                // active plans.
                animStartFrames.remove(key);
                LayoutSnapshot snap = (LayoutSnapshot) previousTable.get(key);
                if (snap != null) {
                    float alpha = snap.alpha;
                    float scale = snap.scale;
                    // The previous on-screen position is the old layout position plus its
                    // translation.
                    float targetX = snap.left + snap.tx;
                    float targetY = snap.top + snap.ty;
                    // Example: old left 40 with translationX 10 gives 50, and new left 80 gives dx
                    // -30. The view is pushed back 30 px and animates to 0, so it appears to slide
                    // from where it was.
                    float dx = targetX - node.getLeft();
                    float dy = targetY - node.getTop();

                    // Moves under one pixel, and alpha or scale within these tolerances, are not
                    // animated.
                    boolean hasLayoutDelta = Math.abs(dx) >= 1.0f || Math.abs(dy) >= 1.0f;
                    boolean hasAlpha = alpha < 0.99f;
                    boolean hasScale = Math.abs(scale - 1.0f) > 0.01f;

                    if (hasLayoutDelta || hasAlpha || hasScale) {
                        ViewPropertyAnimator settleAnim = node.animate()
                                .setDuration(450L)
                                .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
                        if (hasLayoutDelta) {
                            node.setTranslationX(dx);
                            node.setTranslationY(dy);
                            settleAnim.translationX(0.0f).translationY(0.0f);
                        }
                        if (hasAlpha) {
                            node.setAlpha(alpha);
                            settleAnim.alpha(1.0f);
                        }
                        if (hasScale) {
                            node.setScaleX(scale);
                            node.setScaleY(scale);
                            settleAnim.scaleX(1.0f).scaleY(1.0f);
                        }
                        settleAnim.start();
                    }
                }
            }
        }

        // Returning true lets this frame draw.
        return true;
    }
}
