package org.draranex.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import unnamed.ListUtil;
import unnamed.Capacity;
import unnamed.TavoloPage;
import unnamed.TavoloPerson;
import unnamed.NotePileView;
import unnamed.CollectionUtil;
import unnamed.ViewAnimatorListener;
import unnamed.SafeLazy;
import unnamed.AnimatedViewTask;
import unnamed.TableEntry;
import unnamed.TableCard;
import unnamed.AnimatorEndListener;
import unnamed.ShimmerView;
import unnamed.SpeakerHintView;
import unnamed.ViewAnimations;
import unnamed.RelayOption;
import unnamed.StringUtils;
import unnamed.RefreshTask;
import unnamed.TavoloHandler;
import unnamed.LengthLimitFilter;
import unnamed.TableController;
import unnamed.ObjectComment;
import unnamed.ActionClickListener;
import unnamed.ObjectDescription;
import unnamed.TableProtocol;
import unnamed.ListItem;
import unnamed.OperationProgressView;
import unnamed.ButtonStyle;
import unnamed.DocumentType;
import unnamed.ActivityClickListener3;
import unnamed.ThemeColors;
import unnamed.ByteArrays;
import unnamed.BackDispatcher;
import unnamed.InputLimitFilter;
import unnamed.MediaImportTarget;
import unnamed.ImeDoneListener;
import unnamed.Objects2;

public final class DraraNexTavoloActivity extends Activity {
    public boolean busy;
    public long lastRefreshTime;
    public AlertDialog activeDialog;
    public boolean resumed;
    public Boolean lastEmptyState;
    public boolean imageLoaded;
    public String lastTableId;
    public boolean giftMode;
    public BackDispatcher backCallback;
    public boolean active;
    public boolean keepAwake;
    public LinearLayout contactsContainer;
    public LinkedHashMap aliasMap;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public LinearLayout tableFooter;
    public long lastUpdateTime;
    public TextView titleView;
    public TextView subtitleView;
    public boolean proposalSending;
    public Button actionButton;
    public TextView infoView;
    public LinearLayout headerLayout;
    public String localUserId;
    public TextView captionView;
    public Button actionButton2;
    public TextView statusView;
    public ObjectDescription cardFormat;
    public FrameLayout scrollHost;
    public LinearLayout bodyLayout;
    public Button secondaryButton;
    public TextView hintText;
    public SpeakerHintView activeRequest;
    public OperationProgressView operationProgress;
    public MediaImportTarget cardHost;
    public EditText searchField;
    public FrameLayout container;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public DocumentType mediaKind = DocumentType.PHOTO;
    public final HashSet dirtyCards;
    public final ArrayList pendingItems;
    public final HashSet imageRequests;
    public final IdentityHashMap identityCache;
    public final HashMap animStartFrames;
    public final HashSet seenIds;
    public final HashMap colorMap;
    public Map lastStateById;
    public final SafeLazy lazyAnimator;

    public final void refreshOperationNotice() {
        // A missing issue becomes "" so that the prefix checks below cannot fail on null.
        String realmReason = this.state.layout != null ? this.state.layout.issue : null;
        if (realmReason == null) {
            realmReason = "";
        }
        String tableId = this.state.title;
        // The reconnect message applies only at a table, meaning a non-null title, and only for
        // CONTROL_OPEN: or DATA_OPEN: issues.
        boolean recovering = tableId != null && (realmReason.startsWith("CONTROL_OPEN:") || realmReason.startsWith("DATA_OPEN:"));
        // An explicit route message always wins over the reconnect message.
        String message = this.state.route != null ? this.state.route : recovering
                ? "Il collegamento al tavolo si è interrotto. Controlla la connessione; se non riprende, alzati e risiediti."
                : null;
        // On table screens the message is shown as a floating, dismissable notice instead of inline
        boolean tableContext = (this.state.title != null || this.localUserId != null)
                && ByteArrays.toSet(new String[]{"table", "pile", "talk", "detail"}).contains(this.screen);
        TextView notice = this.hintText;
        if (notice == null) {
            Objects2.throwUninitialized("operationNotice");
            throw null;
        }
        notice.setText(message != null ? message : "");
        notice.setTextColor(this.getPalette().noticeColor);
        // 8 is GONE and 0 is VISIBLE. On table screens the inline notice stays hidden because the
        // floating one carries the message.
        notice.setVisibility(message == null || tableContext ? 8 : 0);
        String floatingMessage = tableContext ? message : null;
        TextView existing = this.statusView;
        if (floatingMessage == null) {
            if (existing != null) {
                // The field is cleared before the fade starts, so a call during the fade builds a
                // new notice instead of reusing the one going away.
                this.statusView = null;
                existing.animate().alpha(0.0F).setDuration(220L).withEndAction(new RefreshTask(this, existing, 12)).start();
            }
        } else if (existing != null) {
            existing.setText(floatingMessage);
            existing.setContentDescription(floatingMessage.concat(". Tocca per chiudere l’avviso."));
        } else {
            TextView tavoloRequest = TableProtocol.createLabel(this, floatingMessage, 14.0F, 500, this.getPalette().noticeColor);
            tavoloRequest.setBackground(TableProtocol.createSolidDrawable(this.getPalette().surfaceColor, this.dp(16), this.getPalette().outlineColor, this.dp(1)));
            tavoloRequest.setElevation(this.dp(6));
            tavoloRequest.setPadding(this.dp(16), this.dp(10), this.dp(16), this.dp(10));
            // Live region 1 is polite, so screen readers announce the notice without interrupting.
            tavoloRequest.setAccessibilityLiveRegion(1);
            tavoloRequest.setClickable(true);
            tavoloRequest.setFocusable(true);
            tavoloRequest.setContentDescription(floatingMessage.concat(". Tocca per chiudere l’avviso."));
            tavoloRequest.setOnClickListener(new ActionClickListener(this, tavoloRequest, 3));
            FrameLayout noticeScroll = this.scrollHost;
            if (noticeScroll == null) {
                Objects2.throwUninitialized("scrollHost");
                throw null;
            }
            // The notice is full width, wraps its height, and is pinned to the top of scrollHost
            // (Gravity.TOP = 48).
            FrameLayout.LayoutParams noticeParams = new FrameLayout.LayoutParams(-1, -2, 48);
            noticeParams.leftMargin = this.dp(16);
            noticeParams.rightMargin = this.dp(16);
            noticeParams.topMargin = this.dp(6);
            noticeScroll.addView(tavoloRequest, noticeParams);
            this.statusView = tavoloRequest;
            // With animators disabled the notice appears at full alpha with no offset.
            if (ValueAnimator.areAnimatorsEnabled()) {
                tavoloRequest.setAlpha(0.0F);
                tavoloRequest.setTranslationY(-(float) this.dp(8));
                tavoloRequest.animate().alpha(1.0F).translationY(0.0F).setDuration(220L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
            }
        }

        OperationProgressView operationProgressView = this.operationProgress;
        if (operationProgressView == null) {
            Objects2.throwUninitialized("operationProgress");
            throw null;
        }
        String progressMessage = null;
        // Progress shows only while active. On table screens it shows only while an image loads or
        // in gift mode.
        if (this.active && (!tableContext || this.imageLoaded || this.giftMode)) {
            if (this.imageLoaded) {
                if (this.mediaKind != DocumentType.PAGES) {
                    progressMessage = "Prepariamo l’anteprima…";
                } else {
                    progressMessage = null;
                }
            } else if (this.giftMode || ByteArrays.toSet(new String[]{"gifts", "giftDetail"}).contains(this.screen) || !this.state.collapsed || message != null) {
                progressMessage = null;
            } else if (Objects2.areEqual(this.screen, "note")) {
                progressMessage = "Aggiorniamo i biglietti…";
            } else {
                progressMessage = (this.state.title == null) ? ("Carichiamo i tuoi tavoli…") : ("Aggiorniamo il tavolo…");
            }
        }

        operationProgressView.setMessage(progressMessage);
    }

    public final ThemeColors getPalette() {
        return (ThemeColors) this.lazyAnimator.getValue();
    }

    public final void bindNotePile(TableEntry tableEntry) {
        TableController controller = this.getController();
        TableCard tableCard = tableEntry.card;
        NotePileView notePileView = tableEntry.notePile;

        String authorKey = null;

        int count = tableCard.commentCount;

        List comments = controller.findCachedRoster(tableCard.objectDescription);

        // equivalent to takeIf { it.size == count }
        if (comments != null && comments.size() == count) {

            List<TavoloPerson> searchSpace = this.state.actions;

            ObjectComment lastComment = (ObjectComment) ListUtil.lastOrNull(comments);
            if (lastComment != null) {

                String authorId = lastComment.author;

                TavoloPerson matchingAction = null;
                if (authorId != null) {

                    for (TavoloPerson action : searchSpace) {
                        if (action.personId.equals(authorId)) {
                            matchingAction = action;
                            break;
                        }
                    }
                }

                TavoloPerson action = matchingAction;
                if (action != null) {

                    String runs = action.displayName;
                    if (runs != null) {

                        String trimmed = StringUtils.trim(runs).toString();

                        if (trimmed != null) {
                            if (trimmed.length() <= 0) {
                                trimmed = null;
                            }

                            // the pile shows the first letter of the last author's name
                            if (trimmed != null) {
                                // codePointAt plus toChars keeps a surrogate pair together, so a
                                // name starting with a supplementary character gives a whole
                                // character, not half a pair. Locale.ROOT keeps the uppercasing
                                // independent of the device language.
                                char[] chars = Character.toChars(trimmed.codePointAt(0));
                                String initialStr = new String(chars);
                                Locale locale = Locale.ROOT;
                                authorKey = initialStr.toUpperCase(locale);
                            }
                        }
                    }
                }
            }
        }
        // The pile is redrawn only when the count or the initial actually changed.
        if (notePileView.pileCount != count || !Objects2.areEqual(notePileView.lastInitial, authorKey)) {
            notePileView.pileCount = count;
            notePileView.lastInitial = authorKey;
            notePileView.invalidate();
        }

        // Only exactly 1 takes the singular. For 3 comments and last author M this gives "3
        // foglietti su <title>, l’ultimo di M. Apri i foglietti".
        String stackName = (count == 1) ? "1 foglietto" : count + " foglietti";
        String title = tableCard.objectDescription.title;
        String lastAuthorClause = authorKey != null ? ", l’ultimo di ".concat(authorKey) : "";

        notePileView.setContentDescription(
                stackName + " su " + title + lastAuthorClause +
                        ". Apri i foglietti"
        );
    }

    public final void updateProposeControls() {
        boolean enabled;
        if (Objects2.areEqual(this.screen, "propose")) {
            // On the propose screen these views are always disabled. Nothing in this method
            // enables them again.
            for (View view : (HashSet<View>) this.dirtyCards) {
                view.setEnabled(false);
            }
            RelayOption person = this.findPersonRecord();
            Button button = this.actionButton2;
            if (button != null) {
                enabled = false;
                // Sending requires being active, a non-collapsed state, no proposal already in
                // flight, and an available person record.
                if (this.active && !this.state.collapsed && !this.proposalSending && person != null && person.available) {
                    enabled = true;
                }
                button.setEnabled(enabled);
            }
            if (this.proposalSending) {
                // While a proposal is sending the whole contact list is disabled. It is not
                // re-enabled here when sending ends.
                LinearLayout contacts = this.contactsContainer;
                if (contacts != null) {
                    this.setSubtreeEnabled(contacts, false);
                }
            }
        }
    }

    public final void updateKeepScreenOn() {
        // 128 is FLAG_KEEP_SCREEN_ON. The screen stays on only while active and either seated at a
        // table or with keepAwake set.
        if (!this.active || this.state.title == null && !this.keepAwake) {
            this.getWindow().clearFlags(128);
            return;
        }
        this.getWindow().addFlags(128);
    }

    public final void refreshTableTalk() {
        SpeakerHintView speakerHintView = this.activeRequest;
        if (speakerHintView == null) {
            return;
        }
        LinkedHashMap speakers = speakerHintView.leavingNames;
        this.renderTopBar(false);
        Iterable iterable = this.state.actions;
        ArrayList<TavoloPerson> people = new ArrayList<>();
        for (Object object : iterable) {
            // The local user is never announced as leaving or returning.
            if (((TavoloPerson) object).local) continue;
            people.add((TavoloPerson) object);
        }
        // Announce people who left the table and withdraw announcements of those who came back
        for (TavoloPerson contactAction : people) {
            String personId = contactAction.personId;
            boolean present = contactAction.present;
            // Null means the person was not in the previous snapshot. A first appearance therefore
            // counts neither as a departure nor as a return.
            Boolean alreadySeen = (Boolean) this.lastStateById.get(personId);
            if (Objects2.areEqual(alreadySeen, Boolean.TRUE) && !present) {
                speakerHintView.cancelPending();
                // The departure is announced only if the person still had an entry in colorMap.
                // Removing the entry consumes it.
                if (this.colorMap.remove(personId) != null) {
                    String displayName = contactAction.displayName;
                    AnimatedViewTask removal = speakerHintView.hideLeaveCard;
                    speakerHintView.cancelPending();
                    // Removing before putting moves the name to the end of the insertion order. A
                    // plain put on an existing key would keep its old position, so the latest
                    // departure would not come last.
                    speakers.remove(personId);
                    speakers.put(personId, displayName);
                    LinearLayout leaveContainer = speakerHintView.leaveCard;
                    if (leaveContainer != null) {
                        speakerHintView.bindLeaveCard(leaveContainer);
                        // An attached card gets its hide timer restarted, so it stays up for 9 s
                        // after the latest departure.
                        if (leaveContainer.getParent() != null) {
                            speakerHintView.removeCallbacks(removal);
                            speakerHintView.postDelayed(removal, 9000L);
                        }
                    } else {
                        LinearLayout linearLayout = new LinearLayout(speakerHintView.getContext());
                        // Vertical orientation, centred horizontally.
                        linearLayout.setOrientation(1);
                        linearLayout.setGravity(1);
                        linearLayout.setPadding(speakerHintView.dp(10), speakerHintView.dp(8), speakerHintView.dp(10), speakerHintView.dp(8));
                        Context context = linearLayout.getContext();
                        TextView leaveMessage = TableProtocol.createShadowedText(context, "", 17.0f);
                        linearLayout.addView(leaveMessage);
                        Context detailsContext = linearLayout.getContext();
                        TextView detailsTextView = TableProtocol.createShadowedText(detailsContext, "", 14.0f);
                        TableProtocol.setLineHeightFactor(detailsTextView, 1.35f);
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                        textLayoutParams.topMargin = speakerHintView.dp(4);
                        linearLayout.addView(detailsTextView, textLayoutParams);
                        linearLayout.setAccessibilityLiveRegion(1);
                        speakerHintView.bindLeaveCard(linearLayout);
                        speakerHintView.leaveCard = linearLayout;
                        // A new card appears after 1600 ms, or at once when animators are
                        // disabled.
                        speakerHintView.postDelayed(speakerHintView.showLeaveCard, ValueAnimator.areAnimatorsEnabled() ? 1600L : 0L);
                    }
                }
            }
            // A return is a false-to-true change for someone still listed as leaving. It withdraws
            // their name, then rebinds the card if others remain or dismisses it if nobody is
            // left.
            if (!Objects2.areEqual(alreadySeen, Boolean.FALSE) || !present || speakers.remove(personId) == null) continue;
            LinearLayout pendingLeaveContainer = speakerHintView.leaveCard;
            if (pendingLeaveContainer == null) continue;
            if (!speakers.isEmpty()) {
                speakerHintView.bindLeaveCard(pendingLeaveContainer);
                continue;
            }
            speakerHintView.dismissLeaveCard(pendingLeaveContainer);
        }
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(people));
        // The map is sized for the people count, with a minimum of 16 buckets.
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (TavoloPerson contactAction : people) {
            linkedHashMap.put(contactAction.personId, contactAction.present);
        }
        // The snapshot is replaced, not merged. Anyone missing from this list is forgotten and
        // counts as unseen when they reappear.
        this.lastStateById = linkedHashMap;
        ArrayList<TavoloPerson> presentPeople = new ArrayList<>();
        for (TavoloPerson contactAction : people) {
            if (!contactAction.present) continue;
            presentPeople.add(contactAction);
        }
        boolean empty = presentPeople.isEmpty();
        // Everything below runs only when the table switches between empty and occupied, and on
        // the first call, while lastEmptyState is still null.
        if (Objects2.areEqual(empty, this.lastEmptyState)) {
            return;
        }
        boolean firstObservation = this.lastEmptyState == null;
        this.lastEmptyState = empty;
        // On first arrival at a table with people already seated, show the "you sit now" intro
        if (firstObservation && !Objects2.areEqual(this.lastTableId, this.state.title)) {
            this.lastTableId = this.state.title;
            if (!empty) {
                List talkRequests = this.getController().getTalkRequests();
                boolean allRequestsHandled = true;
                for (Object tableTalkRequest : talkRequests) {
                    if (((ListItem) tableTalkRequest).handled) continue;
                    allRequestsHandled = false;
                    break;
                }
                // The intro is skipped while any talk request is still unhandled. An empty request
                // list counts as all handled.
                if (allRequestsHandled) {
                    ArrayList names = new ArrayList(CollectionUtil.sizeOrDefault(presentPeople));
                    for (TavoloPerson tavoloPerson : presentPeople) {
                        names.add(tavoloPerson.displayName);
                    }
                    LinearLayout hintContainer = speakerHintView.hintContainer;
                    if (!speakerHintView.hintLocked) {
                        hintContainer.animate().cancel();
                        speakerHintView.hintDismissed = false;
                        hintContainer.setAlpha(1.0f);
                        hintContainer.removeAllViews();
                        Context hintContext = speakerHintView.getContext();
                        TextView observerTextView = TableProtocol.createShadowedText(hintContext, "TI SIEDI ADESSO", 10.0f);
                        Context observerContext = observerTextView.getContext();
                        observerTextView.setTypeface(TableProtocol.getDmSansTypeface(observerContext, 600));
                        observerTextView.setLetterSpacing(0.2f);
                        hintContainer.addView(observerTextView);
                        // Names are joined with commas and the last one with " e ". For A, B, C
                        // this gives "Al tavolo ci sono già A, B e C.\n". For a single name the
                        // singular "c’è già" is used.
                        String namesText = names.size() == 0 ? "" : (names.size() == 1 ? "Al tavolo c’è già " + names.get(0) + ".\n" : "Al tavolo ci sono già " + ListUtil.joinToString(ListUtil.dropLast(names, 1), ", ", null, 62) + " e " + ListUtil.last(names) + ".\n");
                        Context bodyContext = speakerHintView.getContext();
                        TextView bodyTextView = TableProtocol.createShadowedText(bodyContext, namesText.concat("Quello che si sono detti prima non c’è:\nsi riparte da qui."), 17.0f);
                        TableProtocol.setLineHeightFactor(bodyTextView, 1.35f);
                        LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                        bodyLayoutParams.topMargin = speakerHintView.dp(10);
                        hintContainer.addView(bodyTextView, bodyLayoutParams);
                        if (ValueAnimator.areAnimatorsEnabled()) {
                            ShimmerView shimmerView = new ShimmerView(speakerHintView.getContext());
                            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the decorative shimmer is
                            // not read out.
                            shimmerView.setImportantForAccessibility(2);
                            speakerHintView.addView(shimmerView, new FrameLayout.LayoutParams(-1, -1));
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                            animator.setDuration(1600L);
                            animator.setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR);
                            animator.addUpdateListener(new ViewAnimatorListener(shimmerView, 0));
                            animator.addListener(new AnimatorEndListener(speakerHintView, shimmerView));
                            animator.start();
                            hintContainer.setAlpha(0.0f);
                            // The text fades in from 700 ms to 2100 ms, outlasting the 1600 ms
                            // shimmer.
                            hintContainer.animate().alpha(1.0f).setStartDelay(700L).setDuration(1400L).start();
                        }
                    }
                }
            }
        }
        speakerHintView.setSolo(empty);
        ViewGroup viewGroup = this.tableFooter;
        if (viewGroup == null) {
            Objects2.throwUninitialized("tableFooter");
            throw null;
        }
        // The footer is rebuilt from scratch on every change between empty and occupied.
        viewGroup.removeAllViews();
        // Alone at the table: offer a note; otherwise: offer the line input
        if (empty) {
            // The note button appears only when state.visible is set. Otherwise the footer stays
            // empty and is hidden below.
            if (this.state.visible) {
                ViewGroup noteFooter = this.tableFooter;
                if (noteFooter == null) {
                    Objects2.throwUninitialized("tableFooter");
                    throw null;
                }
                TavoloHandler noteListener = new TavoloHandler(this, 13);
                View noteButton = TableProtocol.createActionButton(this, "Lascia un biglietto", ButtonStyle.PRIMARY, "table-talk-note", "pen", noteListener, 32);
                noteFooter.addView(noteButton, new LinearLayout.LayoutParams(-1, -2));
                ViewGroup viewGroup2 = this.tableFooter;
                if (viewGroup2 == null) {
                    Objects2.throwUninitialized("tableFooter");
                    throw null;
                }
                TextView noteHint = TableProtocol.createLabel(this, "Un biglietto si legge anche quando non ci sei: per questo dura due ore.", 11.0f, 400, this.getPalette().mutedColor);
                noteHint.setGravity(17);
                LinearLayout.LayoutParams hintLayoutParams = TableProtocol.createMarginParams(this, 6, 0, 0, 28);
                viewGroup2.addView(noteHint, hintLayoutParams);
            }
            // Alone at the table there is no line input, so the stale input and send button
            // references are dropped.
            this.searchField = null;
            this.container = null;
        } else {
            ViewGroup lineFooter = this.tableFooter;
            if (lineFooter == null) {
                Objects2.throwUninitialized("tableFooter");
                throw null;
            }
            LinearLayout mediaRow = new LinearLayout(this);
            mediaRow.setOrientation(0);
            mediaRow.setGravity(16);
            mediaRow.setPadding(this.dp(2), this.dp(2), this.dp(2), this.dp(6));
            EditText lineInput = new EditText(this);
            lineInput.setTag("table-line-input");
            lineInput.setHint("Dì qualcosa a questo tavolo");
            lineInput.setTextSize(2, 15.0f);
            Typeface dmSans = TableProtocol.getDmSansTypeface(this, 400);
            lineInput.setTypeface(dmSans);
            lineInput.setTextColor(this.getPalette().textColor);
            lineInput.setHintTextColor(this.getPalette().mutedColor);
            Drawable inputBackground = TableProtocol.createSolidDrawable(this.getPalette().surfaceColor, this.dp(25), this.getPalette().outlineColor, this.dp(1));
            lineInput.setBackground(inputBackground);
            lineInput.setPadding(this.dp(18), 0, this.dp(18), 0);
            lineInput.setMinHeight(this.dp(50));
            lineInput.setMinimumHeight(this.dp(50));
            lineInput.setSingleLine();
            // The typed line is neither restored from saved state nor offered to autofill.
            lineInput.setSaveEnabled(false);
            lineInput.setImportantForAutofill(2);
            // 16385 is TYPE_CLASS_TEXT (1) with TYPE_TEXT_FLAG_CAP_SENTENCES (16384).
            lineInput.setInputType(16385);
            // 16777220 is IME_ACTION_SEND (4) plus IME_FLAG_NO_PERSONALIZED_LEARNING (0x1000000),
            // so the keyboard offers Send and does not learn from what is typed here.
            lineInput.setImeOptions(16777220);
            InputFilter[] lineFilters = new InputFilter[]{
                    new InputLimitFilter(1),
                    new InputLimitFilter(0),
                    new LengthLimitFilter(340)};
            lineInput.setFilters(lineFilters);
            lineInput.setOnEditorActionListener(new ImeDoneListener(this));
            FrameLayout sendButton = new FrameLayout(this);
            sendButton.setTag("table-line-send");
            sendButton.setContentDescription("Scrivi sul legno");
            sendButton.setClickable(true);
            sendButton.setFocusable(true);
            Drawable sendMask = TableProtocol.createSolidDrawable(this.getPalette().textColor, this.dp(25), null, 0);
            // The rounded mask clips the 20%-white ripple. A 25 dp radius on a 50 dp button makes
            // it a circle.
            RippleDrawable sendBackground = new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), sendMask, null);
            sendButton.setBackground(sendBackground);
            View sendIcon = TableProtocol.createIconView(this, "send", this.getPalette().backgroundColor, 20);
            sendButton.addView(sendIcon, new FrameLayout.LayoutParams(this.dp(20), this.dp(20), 17));
            ActivityClickListener3 sendListener = new ActivityClickListener3(this, 1);
            sendButton.setOnClickListener(sendListener);
            // Zero width with weight 1 lets the input take all space left by the send button.
            mediaRow.addView(lineInput, new LinearLayout.LayoutParams(0, this.dp(50), 1.0f));
            ViewGroup.MarginLayoutParams mediaLayoutParams = new LinearLayout.LayoutParams(this.dp(50), this.dp(50));
            mediaLayoutParams.setMarginStart(this.dp(10));
            mediaRow.addView(sendButton, mediaLayoutParams);
            this.searchField = lineInput;
            this.container = sendButton;
            LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            lineFooter.addView(mediaRow, inputLayoutParams);
        }
        LinearLayout footer = this.tableFooter;
        if (footer == null) {
            Objects2.throwUninitialized("tableFooter");
            throw null;
        }
        // The footer is hidden whenever nothing was added to it.
        footer.setVisibility(footer.getChildCount() > 0 ? 0 : 8);
    }

}
