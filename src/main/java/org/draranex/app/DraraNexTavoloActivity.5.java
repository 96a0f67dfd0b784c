package org.draranex.app;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import unnamed.ActivityCallback;
import unnamed.ArrayUtil;
import unnamed.AvatarFill;
import unnamed.BlurEffects;
import unnamed.ButtonVariant;
import unnamed.Capacity;
import unnamed.ChatLine;
import unnamed.ChatMessage;
import unnamed.Checks;
import unnamed.ClickAction;
import unnamed.CollectionErrors;
import unnamed.CollectionSizes;
import unnamed.GiftEntry;
import unnamed.GiftListView;
import unnamed.GiftRecord;
import unnamed.GiftRevealView;
import unnamed.IndexIterator;
import unnamed.IndexRange;
import unnamed.IndexedCallback;
import unnamed.InitialAvatarView;
import unnamed.Interpolators;
import unnamed.ListItem;
import unnamed.ListUtil;
import unnamed.MediaImportTarget;
import unnamed.ObjectDescription;
import unnamed.PreparedDocument;
import unnamed.RangeUtil;
import unnamed.RevealTextView;
import unnamed.RevealUpdateListener;
import unnamed.ScaledLinearLayout;
import unnamed.SecureBuffer;
import unnamed.SpeakerHintView;
import unnamed.TableSession;
import unnamed.TavoloPage;
import unnamed.TavoloPerson;
import unnamed.TextUtil;
import unnamed.ThemeColors;
import unnamed.ViewFactory;
import unnamed.VisibleMedia;

public final class DraraNexTavoloActivity extends Activity {
    public long currentAccountId;
    public String lastTableName;
    public Bitmap cachedBitmap;
    public String eventName;
    public MediaImportTarget cardHost;
    public PreparedDocument preparedDocument;
    public LinkedHashMap itemViews;
    public LinearLayout bodyLayout;
    public String currentPlaceId;
    public ScrollView scrollView;
    public boolean dirty;
    public LinearLayout headerLayout;
    public TextView titleView;
    public ObjectDescription cardFormat;
    public LinearLayout footerLayout;
    public Button actionButton;
    public TextView subtitleView;
    public TextView statusView;
    public String currentCategory;
    public LinearLayout listLayout;
    public ListItem listItem;
    public SecureBuffer cardView;
    public LinearLayout sectionLayout;
    public boolean giftsReady;
    public SpeakerHintView speakerHintView;
    public GiftListView giftListRenderer;
    public TableSession tableSession;
    public boolean animateNext;
    public FrameLayout overlayLayout;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public List tableItems;
    public final HashSet hiddenCardKeys;
    public final LinkedHashMap cardLayouts;
    public final LinkedHashMap animationCache;
    public final HashMap animStartFrames;
    public final HashSet seenIds;
    public List lastGuestList;
    public final HashMap speakerNames;

    /**
     * This builds a fresh GiftListView under body each time it is called. Until giftsReady it
     * shows a tilted reveal placeholder with a loading line; after that it shows one card per
     * entry in tableItems. bodyLayout must already be set.
     */
    public final void renderGiftList() {
        GiftListView renderer = new GiftListView(this, 0);
        LinearLayout container = (LinearLayout) renderer.contentView;
        giftListRenderer = renderer;
        ViewGroup body = this.bodyLayout;
        if (body == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        body.addView(renderer);
        if (!giftsReady) {
            // When a route is set, the loading text is INVISIBLE (4) rather than gone, so the
            // placeholder keeps the same height either way.
            int visibleStatus = state.route != null ? 1 : 0;
            renderer.resetContent();
            container.removeAllViews();
            FrameLayout parent2 = new FrameLayout(renderer.getContext());
            // Clipping is off so the corners of the view rotated by -5 degrees can draw outside
            // the 192 dp frame.
            parent2.setClipChildren(false);
            parent2.setClipToPadding(false);
            View revealView = new GiftRevealView(Objects.requireNonNull(renderer.getContext()), false);
            revealView.setRotation(-5.0F);
            int revealWidth = ViewFactory.dpToPx(renderer.getContext(), 216.0F);
            int revealHeight = ViewFactory.dpToPx(renderer.getContext(), 144.0F);
            parent2.addView(revealView, new FrameLayout.LayoutParams(revealWidth, revealHeight, 17));
            LinearLayout.LayoutParams revealParams = new LinearLayout.LayoutParams(-1, ViewFactory.dpToPx(renderer.getContext(), 192.0F));
            revealParams.topMargin = ViewFactory.dpToPx(renderer.getContext(), 12.0F);
            container.addView(parent2, revealParams);
            TextView statusView = ViewFactory.createBodyTextSmall(renderer.getContext(), "Carichiamo i regali…", 14.0F);
            statusView.setTag("gift-list-loading");
            statusView.setGravity(17);
            // A polite live region lets screen readers announce later changes to this text.
            statusView.setAccessibilityLiveRegion(1);
            statusView.setVisibility(visibleStatus != 0 ? 4 : 0);
            container.addView(statusView, new LinearLayout.LayoutParams(-1, -2));
            renderer.statusView = statusView;
        } else {
            Iterable inputList = tableItems;
            ArrayList itemInputList = new ArrayList<>(CollectionSizes.sizeOrDefault(inputList));
            Iterator iterator = inputList.iterator();
            while (iterator.hasNext()) {
                String[] captionParts = new String[2];
                captionParts[0] = "un regalo, tuo";
                GiftEntry entry = (GiftEntry) iterator.next();
                GiftRecord giftRecord = entry.record;
                int style = GiftListView.DEFAULT_STYLE;
                String origin = originLabel(giftRecord.details.origin);
                String title = giftRecord.details.title;
                captionParts[1] = entry.caption;
                ActivityCallback openGift = new ActivityCallback(this, giftRecord, 12);
                ThemeColors colors = ViewFactory.themeColors(this);
                LinearLayout card = ViewFactory.createCard(this);
                card.setClipChildren(false);
                FrameLayout cardFrame = new FrameLayout(this);
                cardFrame.setClipChildren(false);
                cardFrame.setClipToPadding(false);
                cardFrame.addView(card, new FrameLayout.LayoutParams(-1, -2));
                View badge = new GiftRevealView(this, false);
                // One extra dp of elevation keeps the badge drawn above the card it overlaps.
                badge.setElevation(card.getElevation() + ViewFactory.dpToPx(this, 1.0F));
                int badgeWidth = ViewFactory.dpToPx(this, 46.0F);
                int badgeHeight = ViewFactory.dpToPx(this, 40.0F);
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeWidth, badgeHeight, 8388661);
                // The negative top and end margins hang the badge past the card's top-end corner
                // (gravity 8388661). This only shows because clipping is off on both the frame and
                // the card.
                badgeParams.topMargin = -ViewFactory.dpToPx(this, 12.0F);
                badgeParams.setMarginEnd(-ViewFactory.dpToPx(this, 8.0F));
                cardFrame.addView(badge, badgeParams);
                card.addView(ViewFactory.createEyebrow(this, origin, true));
                card.addView(ViewFactory.createTitle(this, title, 22.0F), ViewFactory.createMarginParams(this, 6, 0, 0, 28));
                card.addView(ViewFactory.createMetaText(this, ListUtil.joinToString(ArrayUtil.nonNullList(captionParts), " · ", null, 62), 11.5F, 400, colors.textSecondary),
                        ViewFactory.createMarginParams(this, 3, 0, 0, 28));
                ClickAction openAction = new ClickAction(24, openGift);
                card.addView(ViewFactory.createButton(this, "Apri il regalo", ButtonVariant.SOFT, null, "gift", openAction, 40), ViewFactory.createMarginParams(this, 12, 0, 0, 28));
                itemInputList.add(cardFrame);
            }
            // The flag is read before the content is reset, and it is cleared at the end whichever
            // branch runs, so only one render animates per request.
            boolean templateMask = this.animateNext;
            renderer.resetContent();
            renderer.statusView = null;
            container.removeAllViews();
            // An empty list shows a heading instead of cards, and it is never animated
            // differently.
            if (itemInputList.isEmpty()) {
                Context context = renderer.getContext();
                TextView token = ViewFactory.createHeadingText(context, "Ancora nessun regalo.", 22.0F, renderer.theme.onSurfaceMuted);
                container.addView(token, ViewFactory.createMarginParams(context, 16, 0, 0, 28));
            } else {
                int size = itemInputList.size();
                int index = 0;
                while (index < size) {
                    Object targetFile = itemInputList.get(index);
                    index++;
                    Context context = renderer.getContext();
                    LinearLayout.LayoutParams firstTabPos = new LinearLayout.LayoutParams(-1, -2);
                    firstTabPos.topMargin = ViewFactory.dpToPx(context, 18.0F);
                    firstTabPos.bottomMargin = ViewFactory.dpToPx(context, 0.0F);
                    container.addView((View) targetFile, firstTabPos);
                }
            }
            // When system animations are off, the container keeps full alpha and no offset.
            if (templateMask && ValueAnimator.areAnimatorsEnabled()) {
                container.setAlpha(0.0F);
                Context context = renderer.getContext();
                // 8 dp is rounded to pixels. At a density of 2.75 that is 22 + 0.5, which
                // truncates to 22 px.
                container.setTranslationY((int) (8.0F * context.getResources().getDisplayMetrics().density + 0.5F));
                container.animate().alpha(1.0F).translationY(0.0F).setDuration(180L).setInterpolator(Interpolators.DECELERATE).start();
            }
        }
        // This is cleared even when the loading placeholder was shown, so a pending entrance
        // animation is dropped.
        this.animateNext = false;
    }

    /**
     * This does nothing while speakerHintView is null.
     */
    public final void updateSeatingChart() {
        SpeakerHintView chartView = this.speakerHintView;
        if (chartView != null) {
            List inputList = chatStore().messages();
            ArrayList idStr5 = new ArrayList<>(CollectionSizes.sizeOrDefault(inputList));
            Iterator idIterator = inputList.iterator();
            while (idIterator.hasNext()) {
                idStr5.add(((ChatMessage) idIterator.next()).id);
            }
            // The chart is rebuilt only when the ordered list of message ids changes. If only the
            // text of an existing id changes, nothing is redrawn. The first call always passes,
            // because lastGuestList starts unset.
            if (!idStr5.equals(lastGuestList)) {
                lastGuestList = idStr5;
                Iterable people = state.actions;
                int capacity = Capacity.mapCapacity(CollectionSizes.sizeOrDefault(people));
                // The map is never sized below 16 buckets.
                int initialCapacity = capacity < 16 ? 16 : capacity;
                LinkedHashMap namesById = new LinkedHashMap<>(initialCapacity);
                // If a personId appears twice, the later displayName wins.
                for (TavoloPerson person : (Iterable<TavoloPerson>) people) {
                    namesById.put(person.personId, person.displayName);
                }
                ArrayList others = new ArrayList<>();
                Iterator otherIterator = inputList.iterator();
                while (otherIterator.hasNext()) {
                    Object message = otherIterator.next();
                    if (!((ChatMessage) message).mine) {
                        others.add(message);
                    }
                }
                int otherCount = others.size();
                int fadeIndex = 0;
                int otherIndex = 0;
                while (true) {
                    // A speaker not found in state.actions is recorded with an empty name.
                    // speakerNames is only ever added to here, never cleared.
                    String name = "";
                    if (otherIndex >= otherCount) {
                        break;
                    }
                    Object message = others.get(otherIndex);
                    otherIndex++;
                    String speakerId = ((ChatMessage) message).speakerId;
                    String knownName = (String) namesById.get(speakerId);
                    if (knownName != null) {
                        name = knownName;
                    }
                    speakerNames.put(speakerId, name);
                }
                // This walks backwards to find the newest message not sent by the user. If there
                // is none, or its id is null, lastTableName keeps its previous value.
                ListIterator tableIterator = inputList.listIterator(inputList.size());
                Object tableItem;
                do {
                    if (!tableIterator.hasPrevious()) {
                        tableItem = null;
                        break;
                    }
                    tableItem = tableIterator.previous();
                } while (((ChatMessage) tableItem).mine);
                ChatMessage lastOther = (ChatMessage) tableItem;
                String str4;
                if (lastOther == null || (str4 = lastOther.id) == null) {
                    str4 = lastTableName;
                }
                lastTableName = str4;
                ArrayList chatLines = new ArrayList<>(CollectionSizes.sizeOrDefault(inputList));
                for (ChatMessage message : (List<ChatMessage>) inputList) {
                    String speakerId = message.speakerId;
                    String name = (String) namesById.get(speakerId);
                    chatLines.add(new ChatLine(message.id, speakerId, name == null ? "" : name, message.mine, message.text));
                }
                LinearLayout hintLayout = chartView.hintLayout;
                ViewGroup linesLayout = chartView.linesLayout;
                LinkedHashMap lineViews = chartView.lineViews;
                Iterable threeRecentChat = ListUtil.recentItems(chatLines);
                ArrayList threeRecentChatIdStrList = new ArrayList<>(CollectionSizes.sizeOrDefault(threeRecentChat));
                for (ChatLine chatLine : (Iterable<ChatLine>) threeRecentChat) {
                    threeRecentChatIdStrList.add(chatLine.id);
                }
                Set idStrTransparentSet = ListUtil.toSet(threeRecentChatIdStrList);
                Iterable shownIds = lineViews.keySet();
                ArrayList staleIds = new ArrayList<>();
                for (Object shownId : shownIds) {
                    if (!idStrTransparentSet.contains((String) shownId)) {
                        staleIds.add(shownId);
                    }
                }
                int staleCount = staleIds.size();
                int transparentChatCount = 0;
                int staleIndex = 0;
                // Lines that dropped out of the recent set leave lineViews and fade out one after
                // another. The first starts at once, the second after 350 ms, the third after 700
                // ms.
                while (staleIndex < staleCount) {
                    Object chatLineId = staleIds.get(staleIndex);
                    staleIndex++;
                    int order = transparentChatCount + 1;
                    // This guard only fires if the int counter wraps, which needs more than
                    // Integer.MAX_VALUE stale lines.
                    if (transparentChatCount < 0) {
                        CollectionErrors.throwIndexOverflow();
                        throw null;
                    }
                    View chatView2 = (View) lineViews.remove((String) chatLineId);
                    if (chatView2 != null) {
                        chartView.animateOut(chatView2, transparentChatCount * 350L, new IndexedCallback(5));
                    }
                    transparentChatCount = order;
                }
                Iterator iterator4 = ListUtil.recentItems(chatLines).iterator();
                ChatLine latestOther = null;
                while (iterator4.hasNext()) {
                    ChatLine chatLine2 = (ChatLine) iterator4.next();
                    String chatLineId2 = chatLine2.id;
                    String idStr = chatLine2.text;
                    int mine = chatLine2.mine ? 1 : 0;
                    // Rows that are already shown are left alone, so only new ids get a view and
                    // an entrance animation. latestOther ends up as the last new line from someone
                    // else.
                    if (!lineViews.containsKey(chatLineId2)) {
                        if (mine == 0) {
                            latestOther = chatLine2;
                        }
                        ScaledLinearLayout chatLineBase = new ScaledLinearLayout(Objects.requireNonNull(chartView.getContext()));
                        chatLineBase.setOrientation(0);
                        chatLineBase.setGravity(48);
                        chatLineBase.setClipChildren(false);
                        String title = chatLine2.speakerName;
                        // Passing the flag as the direction makes the user's own rows RTL (1) and
                        // everyone else's LTR (0). This mirrors the avatar to the end side without
                        // building a second layout.
                        chatLineBase.setLayoutDirection(mine);
                        chatLineBase.setImportantForAccessibility(1);
                        String initial = "Tu";
                        String name = mine != 0 ? "Tu" : title;
                        chatLineBase.setContentDescription(name + ": " + idStr);
                        InitialAvatarView avatar = new InitialAvatarView(Objects.requireNonNull(chatLineBase.getContext()), 22.0F);
                        if (mine == 0) {
                            String title2 = TextUtil.trim(title).toString();
                            if (title2.length() <= 0) {
                                title2 = null;
                            }
                            if (title2 != null) {
                                // codePointAt keeps a surrogate pair together, such as an emoji,
                                // so the initial is never half a character. Locale.ROOT keeps
                                // uppercasing independent of the device language.
                                char[] chars = Character.toChars(title2.codePointAt(0));
                                initial = new String(chars).toUpperCase(Locale.ROOT);
                            } else {
                                // A name that is blank after trimming shows a middle dot instead
                                // of an empty avatar.
                                initial = "·";
                            }
                        }
                        avatar.setInitial(initial);
                        avatar.transitionTo(AvatarFill.FULL, false);
                        avatar.setImportantForAccessibility(2);
                        LinearLayout.LayoutParams avatarLayout = new LinearLayout.LayoutParams(-2, -2);
                        // The avatar reaches 10 dp past the row on every side. The row does not
                        // clip its children, so the overflow stays visible.
                        avatarLayout.setMarginStart(-chartView.dpToPx(10));
                        avatarLayout.topMargin = -chartView.dpToPx(10);
                        avatarLayout.bottomMargin = -chartView.dpToPx(10);
                        avatarLayout.setMarginEnd(-chartView.dpToPx(10));
                        chatLineBase.addView(avatar, avatarLayout);
                        RevealTextView bubble = new RevealTextView(Objects.requireNonNull(chatLineBase.getContext()));
                        // Full reveal is the state a bubble keeps when system animations are off.
                        // It is reset to 0 only on the animated path.
                        bubble.reveal = 1.0F;
                        bubble.setText(idStr);
                        bubble.setTextSize(21.0F);
                        Context updateContext = bubble.getContext();
                        Typeface typeface = updateContext.getResources()
                                .getFont(org.draranex.app.alpha4.R.font.instrument_serif_italic);
                        bubble.setTypeface(typeface);
                        bubble.setIncludeFontPadding(false);
                        ThemeColors sessionThemeColors2 = chartView.sessionPrefs;
                        bubble.setTextColor(sessionThemeColors2.isDark ? Color.parseColor("#F4EBDA") : sessionThemeColors2.textPrimary);
                        // Line height is 1.14 times the text size, rounded up. At 42 px text that
                        // is 47.88, which becomes 48 px.
                        bubble.setLineHeight((int) (float) Math.ceil(bubble.getTextSize() * 1.14F));
                        bubble.setTextDirection(5);
                        // The bubble is pinned back to LTR so its absolute right/left margins
                        // below stay on the avatar side of the mirrored row.
                        bubble.setLayoutDirection(0);
                        bubble.setGravity(mine != 0 ? 8388613 : 8388611);
                        bubble.setImportantForAccessibility(2);
                        LinearLayout.LayoutParams bubbleLayout = new LinearLayout.LayoutParams(-2, -2);
                        int n = chartView.dpToPx(9);
                        if (mine != 0) {
                            bubbleLayout.rightMargin = n;
                        } else {
                            bubbleLayout.leftMargin = n;
                        }
                        chatLineBase.addView(bubble, bubbleLayout);
                        lineViews.put(chatLine2.id, chatLineBase);
                        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(-2, -2);
                        containerLayout.topMargin = chartView.dpToPx(14);
                        containerLayout.gravity = mine != 0 ? 8388613 : 8388611;
                        linesLayout.addView(chatLineBase, containerLayout);
                        int idStrLength = idStr.length();
                        // The cast relies on child order: the avatar is added at index 0 and the
                        // bubble at index 1. Changing the order in which they are added breaks
                        // this cast.
                        View idStrView = chatLineBase.getChildAt(1);
                        RevealTextView revealBubble = (RevealTextView) idStrView;
                        if (ValueAnimator.areAnimatorsEnabled()) {
                            chatLineBase.setAlpha(0.0F);
                            chatLineBase.animate().alpha(1.0F).setDuration(260L).start();
                            revealBubble.setReveal(0.0F);
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                            // The reveal lengthens with the text: 40 characters take 40 * 22 + 500
                            // = 1380 ms, after an 80 ms delay.
                            animator.setDuration(idStrLength * 22L + 500L);
                            animator.setStartDelay(80L);
                            animator.setInterpolator(new PathInterpolator(0.4F, 0.1F, 0.3F, 1.0F));
                            animator.addUpdateListener(new RevealUpdateListener(revealBubble, chartView, 0));
                            animator.start();
                        }
                        // New lines dim the hint to 0.35, unless the hint is dimmed or pinned.
                        if (hintLayout.getChildCount() > 0 && !chartView.dimmed && !chartView.pinned) {
                            hintLayout.animate().alpha(0.35F).setDuration(900L).start();
                        }
                    }
                }
                IndexRange childRange = RangeUtil.until(0, linesLayout.getChildCount());
                ArrayList transparentAnimList = new ArrayList<>(CollectionSizes.sizeOrDefault(childRange));
                Iterator it5 = childRange.iterator();
                while (true) {
                    IndexIterator indexIterator = (IndexIterator) it5;
                    if (!indexIterator.hasMore) {
                        break;
                    }
                    transparentAnimList.add(linesLayout.getChildAt(indexIterator.nextInt()));
                }
                ArrayList arrayList2 = new ArrayList<>();
                int childCount = transparentAnimList.size();
                int childIndex = 0;
                while (childIndex < childCount) {
                    Object obj4 = transparentAnimList.get(childIndex);
                    childIndex++;
                    View view = (View) obj4;
                    // Views that are still animating out, or that are no longer tracked in
                    // lineViews, are left out so they don't get a fresh alpha.
                    if (!chartView.exitingViews.contains(view) && lineViews.containsValue(view)) {
                        arrayList2.add(obj4);
                    }
                }
                List list;
                // Reversing puts the most recently added line first, so it receives the first fade
                // step.
                if (arrayList2.size() <= 1) {
                    list = ListUtil.toList(arrayList2);
                } else {
                    list = ListUtil.toMutableList(arrayList2);
                    Collections.reverse(list);
                }
                // Newest line first: each older line fades further and, from API 31, blurs more.
                for (Object item : list) {
                    int order3 = fadeIndex + 1;
                    if (fadeIndex < 0) {
                        CollectionErrors.throwIndexOverflow();
                        throw null;
                    }
                    View view3 = (View) item;
                    float[] fArr = SpeakerHintView.FADE_STEPS;
                    // Lines at position six and beyond fade to fully transparent.
                    float alpha = fadeIndex >= 0 && fadeIndex < 6 ? fArr[fadeIndex] : 0.0F;
                    view3.animate().alpha(alpha).setDuration(700L).setInterpolator(Interpolators.DECELERATE).start();
                    if (Build.VERSION.SDK_INT >= 31) {
                        float blurRadius;
                        // Only the fourth-newest line and older get blurred. For example,
                        // fadeIndex 4 with a blurStep of 10 gives (4 - 2) * 0.4 * 10 = 8. The
                        // decrement does not shift later lines, because order3 was already taken
                        // and is written back at the end of the loop.
                        if (fadeIndex > 2) {
                            fadeIndex -= 2;
                            blurRadius = fadeIndex * 0.4F * chartView.blurStep;
                        } else {
                            blurRadius = 0.0F;
                        }
                        RenderEffect blurEffect2;
                        if (blurRadius > 0.0F) {
                            Shader.TileMode blurEffect = Shader.TileMode.DECAL;
                            blurEffect2 = BlurEffects.createBlur(blurRadius, blurRadius);
                        } else {
                            // A null effect clears the blur a line may have had while it was older
                            // in an earlier pass.
                            blurEffect2 = null;
                        }
                        view3.setRenderEffect(blurEffect2);
                    }
                    fadeIndex = order3;
                }
                // The caption changes only when this pass added a line from someone else.
                if (latestOther != null) {
                    TextView captionView = chartView.captionView;
                    captionView.setText(latestOther.speakerName + ": " + latestOther.text);
                }
                return;
            }
        }
    }

    /**
     * This acts only on the "table" screen, and only for a small card whose visual is not usable.
     * It returns true in that case even when no view was found, since the key is still added to
     * hiddenCardKeys.
     */
    public final boolean hideSeatedTable(VisibleMedia card) {
        if (Checks.areEqual(screen, "table")) {
            boolean isSmall = card.small;
            String currentTableKey = card.key;
            SecureBuffer visual = card.visual;
            if (isSmall && !visual.isUsable()) {
                hiddenCardKeys.add(currentTableKey);
                View seatedCard = (View) cardLayouts.get(currentTableKey);
                // If no layout is registered under the card key, the view is looked up in
                // animationCache by the visual's owner instead.
                if (seatedCard == null) {
                    String owner = visual.config.owner;
                    seatedCard = (View) animationCache.get(owner);
                }
                if (seatedCard != null) {
                    // Any running animation is cancelled first, so an in-flight fade cannot bring
                    // the alpha back. INVISIBLE keeps the card's space in the layout.
                    seatedCard.animate().cancel();
                    seatedCard.setAlpha(0.0F);
                    seatedCard.setVisibility(4);
                }
                return true;
            }
        }
        return false;
    }
}
