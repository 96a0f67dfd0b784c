package org.draranex.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import unnamed.ActionClickListener;
import unnamed.CardGeometry;
import unnamed.CollectionUtil;
import unnamed.EmptyMap;
import unnamed.GiftPanelView;
import unnamed.InitialAvatarView;
import unnamed.ListFactory;
import unnamed.ListUtil;
import unnamed.Lists;
import unnamed.MediaImportTarget;
import unnamed.ObjectDescription;
import unnamed.Objects2;
import unnamed.OperationProgressView;
import unnamed.PreparedDocument;
import unnamed.SlotState5;
import unnamed.SocialKnownContact;
import unnamed.SocialTableSnapshot;
import unnamed.StringUtils;
import unnamed.TableCard;
import unnamed.TableView;
import unnamed.TavoloPage;
import unnamed.TavoloPerson;
import unnamed.TavoloTray;
import unnamed.ThrowHelpers;
import unnamed.ViewAnimations;
import unnamed.ViewRunnable;
import unnamed.WoodView;

public final class DraraNexTavoloActivity extends Activity {
    public ImageView imageView;
    public PreparedDocument cardDeck;
    public SocialTableSnapshot tableSnapshot;
    public LinkedHashSet<String> dirtyItems;
    public LinkedHashMap<String, String> nicknames;
    public LinkedHashMap tablesById;
    public LinearLayout contentLayout;
    public FrameLayout overlayFrame;
    public ScrollView scrollView;
    public boolean busy;
    public LinearLayout headerLayout;
    public WoodView activePile;
    public TextView titleView;
    public TextView subtitleView;
    public TableView bottomSheet;
    public LinearLayout tablesLayout;
    public boolean cardsBuilt;
    public TextView statusView;
    public LinearLayout deckLayout;
    public TextView hintView;
    public boolean sheetOpen;
    public LinearLayout expandedCard;
    public String expandedId;
    public TextView emptyView;
    public FrameLayout scrollHost;
    public LinearLayout actionsLayout;
    public Button actionButton;
    public OperationProgressView actionButton3;
    public GiftPanelView giftPanel;
    public MediaImportTarget mediaImportTarget;
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final LinkedHashMap<String, InitialAvatarView> optionViews;
    public List<SocialKnownContact> cardsSnapshot;
    public final HashSet<String> hiddenCardKeys;
    public final LinkedHashMap<String, FrameLayout> cardSlots;
    public final HashMap viewCache;
    public final HashSet seenKeys;

    // Places a seat for me and for each selected contact, evenly spaced along the table's outline.
    public final void updateSeats() {
        FrameLayout overlay = this.overlayFrame;
        if (overlay == null) return;
        Set<String> sel = this.dirtyItems;
        // Seats are placed only while the cards aren't built and a selection exists; otherwise
        // this is a no-op.
        if (sel == null || this.cardsBuilt) return;

        final boolean animatorsEnabled = ValueAnimator.areAnimatorsEnabled();
        CardGeometry g = computeCardGeometry();
        float cx = g.centerX, cy = g.centerY;
        int cw = g.cardWidth, ch = g.cardHeight;

        Map<String, String> nicks =
                this.nicknames != null ? this.nicknames : EmptyMap.INSTANCE;

        boolean firstFill = false;
        // The pile is created once and kept across calls, so firstFill is true only on the call
        // that creates it.
        if (this.activePile == null) {
            firstFill = true;  // first seat of this proposal: the pile grows
            // The second argument is half the card height converted from pixels to dp.
            final WoodView pile = new WoodView(this, (ch / 2f) / getResources().getDisplayMetrics().density, true);
            this.activePile = pile;
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cw, ch);
            // Centres the pile on (cx, cy); cw / 2 and ch / 2 are integer halves, so odd sizes sit
            // one pixel left or up.
            lp.leftMargin = (int) (cx - cw / 2); lp.topMargin = (int) (cy - ch / 2);
            overlay.addView(pile, lp);
            if (animatorsEnabled) {
                pile.setAlpha(0f);
                pile.setScaleX(0.6f); pile.setScaleY(0.6f);
                pile.animate().alpha(1f).scaleX(1f).scaleY(1f)
                        .setDuration(700).setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR).start();
            }
        }

        // Posti = me + i selezionati.
        List<SocialKnownContact> entries = new ArrayList<>();
        for (SocialKnownContact contact : this.cardsSnapshot) {
            if (sel.contains(contact.accountId)) {
                entries.add(contact);
            }
        }
        // "me" always takes seat 0, so N is at least 1 and the spacing division below never
        // divides by zero.
        List<String> seatIds = ListFactory.listOf("me");
        ArrayList<String> nameIds = new ArrayList<String>(CollectionUtil.sizeOrDefault(entries));
        for (SocialKnownContact sent : entries) nameIds.add(sent.accountId);
        List<String> order = ListUtil.plus(seatIds, nameIds);
        int N = order.size();
        // Seats are evenly spaced along the perimeter.
        float spacing = g.perimeter() / N;
        int seatD = toPx(34);
        int ivPad = toPx(10) * 2;
        // The view diameter is the 34 dp seat plus 10 dp of padding on each side, so 54 dp in
        // pixels.
        int viewD = seatD + ivPad;

        int idx = 0;
        for (String id : order) {
            // Walk the rounded table's outline: bottom edge, left arc, top edge, right arc.
            float radius = g.cornerRadius;
            float halfStraight = g.halfStraight;
            float offset = idx * spacing % g.perimeter();
            // Adding the perimeter before the modulo keeps along in [0, perimeter) even if offset
            // were negative.
            float along = (g.perimeter() + offset) % g.perimeter();
            float px, py;
            // The walk starts at the bottom centre (cx, cy + radius) and runs left, so seat 0
            // always sits there.
            if (along < halfStraight) {
                px = cx - along; py = cy + radius;
            } else {
                float onLeftArc = along - halfStraight;
                float arc = 3.1415927F * radius;
                if (onLeftArc < arc) {
                    // Screen y grows downward, so angle π/2 is the bottom of the left arc, π is
                    // its leftmost point and 3π/2 is its top.
                    double angle = onLeftArc / radius + 1.5707964F;
                    px = (float) Math.cos(angle) * radius + (cx - halfStraight);
                    py = (float) Math.sin(angle) * radius + cy;
                } else {
                    float onTop = onLeftArc - arc;
                    float straight = 2.0F * halfStraight;
                    if (onTop < straight) {
                        px = cx - halfStraight + onTop; py = cy - radius;
                    } else {
                        float onRightArc = onTop - straight;
                        if (onRightArc < arc) {
                            double angle = onRightArc / radius + -1.5707964F;
                            px = (float) Math.cos(angle) * radius + (cx + halfStraight);
                            py = (float) Math.sin(angle) * radius + cy;
                        } else {
                            // The last stretch runs leftward along the bottom's right half, back
                            // to the starting point.
                            px = cx + halfStraight - (onRightArc - arc); py = cy + radius;
                        }
                    }
                }
            }
            boolean me = id.equals("me");
            String name;
            if (me) {
                name = "Tu";
            } else {
                // The id comes from entries, so the throw is reached only if order and entries
                // disagree.
                SocialKnownContact e = null; for (SocialKnownContact c : entries) if (c.accountId.equals(id)) { e = c; break; } if (e == null) { ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate."); return; }
                String nick = nicks.get(e.accountId);
                name = nick != null ? StringUtils.trim(nick).toString() : null;
                // A nickname that is blank after trimming falls back to the display name.
                if (name == null || name.isEmpty()) name = e.displayName;
            }
            InitialAvatarView iv = this.optionViews.get(id);
            boolean created = iv == null;
            // Avatars are cached by id and reused across calls, so an existing seat moves instead
            // of being rebuilt.
            if (iv == null) {
                iv = new InitialAvatarView(this, 34f);
                this.optionViews.put(id, iv);
                // Pedina ben visibile: ombra addosso.
                iv.setElevation(5 * getResources().getDisplayMetrics().density);
                iv.transitionTo(id.equals("me") ? SlotState5.FULL : SlotState5.SET, false);
                overlay.addView(iv, new FrameLayout.LayoutParams(viewD, viewD));
            }
            iv.setInitial(me ? "Tu" : initialLetter(name));
            iv.setContentDescription(me ? "Il tuo posto" : (CharSequence) ("Il posto di " + name));
            iv.setTag(me ? "proposal-seat:me" : ("proposal-seat:" + (Object) name));

            ViewGroup.LayoutParams parent = iv.getLayoutParams();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent;
            int nx = (int) (px - viewD / 2f), ny = (int) (py - viewD / 2f);
            // Reach the new spot continuously (offset compensation + animate to 0).
            if (!created && animatorsEnabled && (lp.leftMargin != nx || lp.topMargin != ny)) {
                // The margin jumps to the new spot at once. Offsetting the translation by old
                // minus new keeps the seat where it was, and the animation then slides it to 0.
                // For example, leftMargin 100 → 160 gives translationX −60.
                iv.setTranslationX(iv.getTranslationX() + (float) (lp.leftMargin - nx));
                iv.setTranslationY(iv.getTranslationY() + (float) (lp.topMargin - ny));
                iv.animate().translationX(0f).translationY(0f)
                        .setDuration(620).setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR).start();
            }
            lp.leftMargin = nx; lp.topMargin = ny;
            iv.setLayoutParams(lp);
            if (created) {
                // Staggered pop only when the pile was just created.
                ViewAnimations.popIn(ListFactory.listOf(iv),
                        firstFill ? idx * 90 + 200L : 0L, 0L, 4);
            }
            idx++;
        }
        // Remove the seats that are no longer in the order.
        Set<String> orderSet = new LinkedHashSet<>(order);
        // Iterates over a copy because entries are removed from optionViews inside the loop.
        for (String gone : new ArrayList<>(this.optionViews.keySet())) {
            if (!orderSet.contains(gone)) {
                // The map entry goes at once, even while the view is still fading, so a later call
                // that re-adds this id builds a new view.
                InitialAvatarView iv = this.optionViews.remove(gone);
                if (iv != null) {
                    if (!animatorsEnabled) { overlay.removeView(iv); }
                    else iv.animate().scaleX(0.2f).scaleY(0.2f).alpha(0f).setDuration(360)
                            .withEndAction(new ViewRunnable(overlay, iv, 11)).start();
                }
            }
        }
        // Subtitle with the seat count.
        TextView subtitleView = this.subtitleView;
        if (subtitleView != null) {
            subtitleView.setText(N == 1
                    ? "Solo tu, per ora."
                    : ("In " + (Object) numberWord(N) + ", con te."));
        }
    }

    public final FrameLayout buildTableCardSlot(TavoloTray tray, int index, Set<String> revealedKeys) {
        TableCard card = (TableCard) tray.cards.get(index);
        FrameLayout slot = new FrameLayout(this);
        TavoloPerson owner = tray.owner;
        boolean mine = owner.isMe;
        String ownerName = owner.displayName;
        slot.setTag("table-card-slot:" + owner.accountId + ":" + index);
        slot.setClipChildren(false);
        slot.setClipToPadding(false);
        // Each slot leans at its own fixed angle.
        slot.setRotation(((Number) Lists.listOf(new Float[]{-3.5F, 3.0F, -2.0F}).get(index)).floatValue());
        ObjectDescription object = card.object;
        boolean restricted = card.restricted;
        View cardView = createCardLayout(this, object,
                !restricted && revealedKeys.contains(object.ownerId + ":" + object.id),
                mine ? "Tu" : initialLetter(ownerName), card.restricted, null, 40);
        cardView.setTag("shared-object:" + object.id);
        cardView.setClickable(true);
        cardView.setFocusable(true);
        cardView.setContentDescription(restricted ? "Riservato, da " + ownerName
                : object.title + ", " + cardTypeLabel(object.type) + ", da " + (mine ? "te" : ownerName)
                        + ". " + visibilityLabel(card) + ". Solleva e guarda");
        cardView.setOnClickListener(new ActionClickListener(this, card, 5));
        slot.addView(cardView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        decorateCardSlot(this, slot, card, null, 12);
        String key = object.ownerId + ":" + object.id;
        // Keyed by ownerId:id, so a rebuilt slot replaces the earlier one for the same object.
        cardSlots.put(key, slot);
        if (hiddenCardKeys.contains(key)) {
            // INVISIBLE rather than GONE keeps the slot's space in the layout.
            slot.setVisibility(View.INVISIBLE);
        }
        return slot;
    }

    public final void dismissExpanded(boolean animated) {
        View exp = this.expandedCard;
        if (exp == null) { return; }
        // Fields are cleared before any animation, so a second call during the slide returns
        // early.
        this.expandedCard = null;
        this.expandedId = null;
        // With animators off or a zero height there is no distance to slide, so the card is
        // removed at once.
        if (!animated || !ValueAnimator.areAnimatorsEnabled()
                || exp.getHeight() == 0) {
            FrameLayout frameLayout = this.scrollHost;
            // scrollHost must be set before anything is expanded; otherwise this throws.
            if (frameLayout == null) { Objects2.throwUninitialized("scrollHost"); throw null; }
            frameLayout.removeView(exp);
            return;
        }
        final View card = exp;
        // Cancels any running animation on the card so it doesn't fight the slide-out.
        card.animate().cancel();
        // Sliding down 1.3 times the card's own height takes it fully past its bottom edge.
        card.animate().translationY(card.getHeight() * 1.3f)
                .setStartDelay(0).setDuration(420).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR)
                .withEndAction(new ViewRunnable(this, card, 7)).start();
    }
}
