package org.draranex.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import unnamed.AccountSnapshot;
import unnamed.ActionClickListener;
import unnamed.ArraySets;
import unnamed.ButtonStyle;
import unnamed.CardGeometry;
import unnamed.CborFields;
import unnamed.Checks;
import unnamed.CollectionSizes;
import unnamed.DeferredAction;
import unnamed.DeferredTask2;
import unnamed.DispatchTask3;
import unnamed.Display;
import unnamed.DocumentType;
import unnamed.EmptyItems;
import unnamed.GiftEntry;
import unnamed.InviteActionLambda;
import unnamed.ListUtils;
import unnamed.Lists;
import unnamed.MediaKind;
import unnamed.MultiModeCodec;
import unnamed.ObjectDescription;
import unnamed.ObjectKind;
import unnamed.PileState;
import unnamed.ProposalEntry;
import unnamed.ProposalIndex;
import unnamed.RecoveryFileEntry;
import unnamed.RootFrameLayout;
import unnamed.SocialTableSnapshot;
import unnamed.TableCard;
import unnamed.TableController;
import unnamed.TableDirectory;
import unnamed.TableMember;
import unnamed.TableProtocol;
import unnamed.TableSession;
import unnamed.TableStandHandler;
import unnamed.TavoloPage;
import unnamed.TavoloPerson;
import unnamed.TavoloTray;
import unnamed.ViewAnimations;

public final class DraraNexTavoloActivity extends Activity {
    private static final String SCREEN_TABLES = "tables";
    private static final String SCREEN_TABLE = "table";
    private static final String SCREEN_PROPOSE = "propose";
    private static final String SCREEN_PILE = "pile";
    private static final String SCREEN_NOTE = "note";
    private static final String SCREEN_DETAIL = "detail";
    private static final String SCREEN_MEDIA = "mediaImport";
    private static final String SCREEN_TALK = "talk";
    private static final String SCREEN_GIFTS = "gifts";
    private static final String SCREEN_GIFT_DETAIL = "giftDetail";

    public boolean backToHome;
    public SocialTableSnapshot noteTable;
    public long openedAt;
    public boolean resumed;
    public boolean active;
    public EditText inputField;
    public TableSession session;
    public SocialTableSnapshot flow;
    public LinearLayout contactsContainer;
    public LinkedHashSet dirtyItems;
    public LinearLayout topBar;
    public LinkedHashMap nicknames;
    public LinearLayout bodyLayout;
    public FrameLayout overlayFrame;
    public boolean animating;
    public LinearLayout contentColumn;
    public PileState activePile;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout actionsRow;
    public boolean cardsBuilt;
    public Button backButton;
    public TextView statusView;
    public LinearLayout relayContainer;
    public TextView counterView;
    public String pendingTableId;
    public Button actionButton2;
    public TextView hintView;
    public long editCounter;
    public String selectedId;
    public ObjectDescription cardFormat;
    public GiftEntry giftState;
    public LinearLayout listContainer;
    public boolean finishOnBack;
    public boolean giftsLoaded;
    public long generation;
    public RootFrameLayout rootFrame;
    public Button primaryButton;
    public LinearLayout sideColumn;
    public TextView emptyView;
    public boolean giftsRequestPending;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final LinkedHashMap sectionViews = new LinkedHashMap<>();
    public MediaKind mediaKind = MediaKind.PHOTO;
    public final LinkedHashMap optionViews;
    public final MultiModeCodec flowBuffer;
    public List cardsSnapshot;
    public long lastGiftCount;
    public final HashSet revealedKeys;
    public final HashSet hiddenCardKeys;
    public final LinkedHashMap animationCache;
    public final HashMap pendingAnimations;

    /**
     * Builds one person's pile: two tilted back cards, the top card, and a count label. The view
     * is tagged "table-pile:" plus the person id and cached under that id in animationCache.
     */
    public final FrameLayout buildPileView(TavoloTray tray, Set newCards) {
        // Used as both the vertical offset and the tilt of the middle back card.
        Float backOffset = -2.0F;
        FrameLayout pile = new FrameLayout(this);
        TavoloPerson person = tray.person;
        ArrayList cards = tray.pile;
        pile.setTag("table-pile:".concat(person.personId));
        pile.setClipChildren(false);
        pile.setClipToPadding(false);
        pile.setClickable(true);
        pile.setFocusable(true);
        boolean mine = person.featured;
        String name = mine ? "te" : person.displayName;
        int count = cards.size();
        String oneThing = "una cosa";
        // A count of 1 reads "una cosa"; any other count, including 0, reads "N cose".
        pile.setContentDescription("La pila di " + name + ", " + (count == 1 ? "una cosa" : count + " cose")
                + ". Apri la pila");
        pile.setOnClickListener(new ActionClickListener(this, tray, 6));

        // Two tilted cards drawn behind the top card of the pile
        RecoveryFileEntry[] bandSpecs = new RecoveryFileEntry[2];
        Float offsetX = 5.0F;
        Float offsetY = -5.0F;
        Float tilt = 4.0F;
        Display backPlacement = new Display(offsetX, offsetY, tilt);
        Integer backColour = getPalette().pileBack;
        bandSpecs[0] = new RecoveryFileEntry(backPlacement, backColour);
        Float middleX = 2.0F;
        // The middle card sits at 2dp right and 2dp up, tilted -2 degrees; the back card sits at
        // 5dp right and 5dp up, tilted +4 degrees.
        Display middlePlacement = new Display(middleX, backOffset, backOffset);
        Integer middleColour = getPalette().cardFill;
        bandSpecs[1] = new RecoveryFileEntry(middlePlacement, middleColour);
        for (RecoveryFileEntry spec : (List<RecoveryFileEntry>) ListUtils.listOf(bandSpecs)) {
            Display placement = (Display) spec.first;
            int colour = ((Number) spec.second).intValue();
            View band = new View(this);
            float radius = dp(4);
            int border = getPalette().cardBorder;
            int thickness = dp(1);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(colour);
            shape.setCornerRadius(radius);
            shape.setStroke(thickness, border);
            band.setBackground(shape);
            band.setRotation(((Number) placement.third).floatValue());
            band.setElevation(dp(1));
            band.setTranslationX(dpFloatToPx(((Number) placement.first).floatValue()));
            band.setTranslationY(dpFloatToPx(((Number) placement.second).floatValue()));
            // The back cards are decorative and hidden from accessibility; the pile's content
            // description covers them.
            band.setImportantForAccessibility(2);
            // Same size and top margin as the top card, so only the translation and rotation set
            // them apart from it.
            FrameLayout.LayoutParams bandLp = new FrameLayout.LayoutParams(dp(56), dp(44));
            bandLp.topMargin = dp(5);
            pile.addView(band, bandLp);
        }

        LinearLayout stack = new LinearLayout(this);
        stack.setOrientation(1);
        // Elevation 2 keeps the top card above the back cards (1); the label at 3 draws over both.
        stack.setElevation(dp(2));
        stack.setPadding(dp(3), dp(3), dp(3), dp(3));
        stack.setClipToOutline(true);
        GradientDrawable stackBg;
        if (mine) {
            stackBg = new GradientDrawable();
            stackBg.setColor(getPalette().cardFill);
            stackBg.setCornerRadius(dp(4));
            // The user's own pile gets a dashed outline: 3dp dashes with 2dp gaps.
            stackBg.setStroke(dp(1), getPalette().ownPileStroke, dp(3), dp(2));
        } else {
            int bgColour = getPalette().cardFill;
            float radius = dp(4);
            int border = getPalette().cardBorder;
            int thickness = dp(1);
            stackBg = new GradientDrawable();
            stackBg.setColor(bgColour);
            stackBg.setCornerRadius(radius);
            stackBg.setStroke(thickness, border);
        }
        stack.setBackground(stackBg);
        FrameLayout.LayoutParams stackLp = new FrameLayout.LayoutParams(dp(56), dp(44));
        stackLp.topMargin = dp(5);
        pile.addView(stack, stackLp);

        // An empty pile has no top card, so it shows a blank card with no note slot and no
        // post-it, and it is never hidden.
        TableCard top = (TableCard) Lists.firstOrNull(cards);
        if (top != null) {
            // A restricted card shows only a notice, and the note slot below is skipped for it.
            if (top.restricted) {
                showHiddenNotice(stack);
            } else {
                fillCardContent(2, top.objectDescription, stack);
            }
        }

        if (top != null) {
            ObjectDescription item = top.objectDescription;
            // Cards are keyed as "owner:id", the same form checked against hiddenCardKeys below.
            if (!top.restricted && newCards.contains(item.owner + ":" + item.id)) {
                openNoteSlot(item, stack, false, 38);
            }
        }

        String countLabel;
        if (mine) {
            countLabel = "la tua pila";
        } else {
            int cardCount = cards.size();
            // Unlike the content description, the user's own pile shows no count here.
            countLabel = cardCount != 1 ? cardCount + " cose" : oneThing;
        }
        int labelColor = getPalette().labelText;
        TextView label = new TextView(this);
        Typeface labelFont = Typeface.create(getResources().getFont(org.draranex.app.alpha4.R.font.dm_sans), 400, false);
        label.setTextSize(2, 9.5F);
        label.setTypeface(labelFont);
        label.setTextColor(labelColor);
        label.setIncludeFontPadding(false);
        label.setSaveEnabled(false);
        label.setBreakStrategy(2);
        label.setHyphenationFrequency(0);
        label.setText(countLabel);
        label.setGravity(17);
        label.setMaxLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setElevation(dp(3));
        label.setImportantForAccessibility(2);

        // The label is 16dp wider than the card and shifted 8dp left, so it stays centred under
        // the card. A top margin of 54dp is the card's 5dp offset plus its 44dp height plus a 5dp
        // gap.
        FrameLayout.LayoutParams labelLp = new FrameLayout.LayoutParams(dp(56) + dp(16), -2, 48);
        labelLp.topMargin = dp(54);
        labelLp.setMarginStart(-dp(8));
        pile.addView(label, labelLp);

        if (top != null) {
            addPostIt(this, pile, top, null, 8);
        }

        // A later build for the same person replaces this entry.
        animationCache.put(person.personId, pile);

        if (top != null) {
            ObjectDescription item = top.objectDescription;
            String key = item.owner + ":" + item.id;
            if (hiddenCardKeys.contains(key)) {
                // INVISIBLE rather than GONE, so the pile keeps its place in the layout while
                // hidden.
                pile.setVisibility(4);
            }
        }
        return pile;
    }

    /**
     * Clears the container first, so the same card view can be refilled.
     */
    public final void fillCardContent(int lines, ObjectDescription card, LinearLayout container) {
        container.removeAllViews();
        if (card.media == ObjectKind.TEXT) {
            TextView title = TableProtocol.text(this, card.title, 13.0F, getPalette().cardText);
            title.setMaxLines(lines);
            title.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(title);
            return;
        }
        LinearLayout content = new LinearLayout(this);
        content.setGravity(17);
        content.setOrientation(1);
        ObjectKind media = card.media;
        // Only PDF and PAGES get the document symbol; every other non-text kind shows the photo
        // symbol.
        String symbol = media != ObjectKind.PDF && media != ObjectKind.PAGES ? "photo" : "doc";
        content.addView(TableProtocol.symbol(this, symbol, getPalette().iconTint, 20));
        container.addView(content, new LinearLayout.LayoutParams(-1, -1));
    }

    /**
     * A restricted card is labelled "Riservato" even when it is also reserved for someone. A card
     * with no reservation gets an empty label.
     */
    public final String visibilityLabel(TableCard card) {
        boolean restricted = card.restricted;
        String reservedFor = card.reservedFor;

        if (restricted) {
            return "Riservato";
        }
        if (reservedFor == null) {
            return "";
        }

        String owner = card.objectDescription.owner;
        // The current user is the first featured person in state.actions. If there is none, the
        // owner matches only when the owner is also null.
        TavoloPerson self = null;
        Iterator people = state.actions.iterator();
        while (people.hasNext()) {
            TavoloPerson person = (TavoloPerson) people.next();
            if (person.featured) {
                self = person;
                break;
            }
        }
        if (Checks.areEqual(owner, self != null ? self.personId : null)) {
            TavoloPerson target = null;
            Iterator candidates = state.actions.iterator();
            while (candidates.hasNext()) {
                TavoloPerson person = (TavoloPerson) candidates.next();
                if (person.personId.equals(reservedFor)) {
                    target = person;
                    break;
                }
            }
            String targetName;
            // Falls back to a generic name when the reserved-for person is not at the table or has
            // no display name.
            if (target == null || (targetName = target.displayName) == null) {
                targetName = "la persona scelta";
            }
            return "Solo per ".concat(targetName);
        }
        // Any card the user did not post is taken to be reserved for the user.
        return "Solo per te";
    }

    public final LinearLayout newPanel() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(1);
        panel.setPadding(dp(16), dp(14), dp(16), dp(14));
        int fill = getPalette().panelFill;
        float radius = dp(3);
        int border = getPalette().panelBorder;
        int thickness = dp(1);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(radius);
        shape.setStroke(thickness, border);
        panel.setBackground(shape);
        panel.setElevation(dp(4));
        // A slight tilt gives the panel the same hand-placed look as the cards.
        panel.setRotation(-1.5F);
        return panel;
    }

    /**
     * DETAIL and PILE break out of the switch into the shared tail below, which drops cardFormat
     * and returns to the table. Any screen not listed, including the table list, finishes the
     * activity.
     */
    public final void goBack() {
        switch (this.screen) {
            case SCREEN_DETAIL:
                break;
            case SCREEN_MEDIA:
                resetState2();
                this.screen = this.state.openTableId != null ? SCREEN_TABLE : SCREEN_TABLES;
                renderScreen(null);
                return;
            case SCREEN_PROPOSE:
                this.flow = null;
                clearPending();
                this.screen = SCREEN_TABLES;
                renderScreen(null);
                return;
            case SCREEN_GIFT_DETAIL:
                this.giftState = null;
                clearPending();
                this.screen = SCREEN_GIFTS;
                renderScreen(null);
                return;
            case SCREEN_NOTE:
                this.noteTable = null;
                clearPending();
                this.screen = this.state.openTableId != null ? SCREEN_TABLE : SCREEN_TABLES;
                renderScreen(null);
                return;
            case SCREEN_PILE:
                break;
            case SCREEN_TALK:
                clearPending();
                this.screen = SCREEN_TABLE;
                renderScreen(null);
                return;
            case SCREEN_GIFTS:
                this.giftsLoaded = false;
                // Bumping generation makes the ticket held by any gift request still in flight
                // stale.
                this.generation += 1L;
                this.giftsRequestPending = false;
                if (this.finishOnBack) {
                    finish();
                    return;
                }
                this.screen = SCREEN_TABLES;
                renderScreen(null);
                return;
            case SCREEN_TABLE: {
                String openTableId = this.state.openTableId;
                if (openTableId == null) {
                    this.pendingTableId = null;
                    this.screen = SCREEN_TABLES;
                    renderScreen(null);
                    return;
                }
                // With a table open, back asks for confirmation and is ignored while an animation
                // runs.
                if (!this.animating && openTableId != null) {
                    CborFields.showDialog(this, new TableStandHandler(this, 2));
                }
                return;
            }
            default:
                finish();
                return;
        }
        this.cardFormat = null;
        clearPending();
        this.screen = SCREEN_TABLE;
        renderScreen(null);
    }

    /**
     * The table being edited takes precedence over the selected candidate. Without a directory the
     * result is always null.
     */
    public final ProposalEntry findPersonRecord() {
        TableDirectory directory = this.state.directory;
        if (directory != null) {
            ProposalEntry selected = (ProposalEntry) this.flowBuffer.selection;
            SocialTableSnapshot table = this.flow;
            if (table != null) {
                return ((ProposalIndex) directory.byTable).findByTableId(table.tableId);
            }
            if (selected != null) {
                return ((ProposalIndex) directory.candidates).find(selected);
            }
        }
        return null;
    }

    public final void openProposal(SocialTableSnapshot table) {
        boolean openPicker = false;
        if (table == null) {
            TableDirectory directory = this.state.directory;
            Collection entries;
            // With no table to edit and no candidates, the user lands on the table list. Seats are
            // refreshed and backToHome is set only when no directory has loaded at all.
            if (directory == null || (entries = ((ProposalIndex) directory.candidates).entries) == null || entries.isEmpty()) {
                if (this.state.directory == null) {
                    openPicker = true;
                }
                this.backToHome = openPicker;
                this.flow = null;
                this.screen = SCREEN_TABLES;
                renderScreen(null);
                if (openPicker) {
                    tableController().updateSeats();
                }
                return;
            }
        }
        // Clears the previous selection and cards before the proposal screen renders, so a new
        // form never shows stale picks.
        this.editCounter += 1L;
        MultiModeCodec selection = this.flowBuffer;
        selection.active = false;
        selection.source = null;
        selection.selection = null;
        this.cardsSnapshot = EmptyItems.INSTANCE;
        this.state = TavoloPage.copyOf(this.state, null, null, null, null, null, null, null, null, null, false, null, null, null, null, null, 32767);
        this.flow = table;
        this.screen = SCREEN_PROPOSE;
        renderScreen(null);
        tableController().updateSeats();
    }

    /**
     * Worked example on a 412dp-wide screen: width is 372dp, so scale is 1.0. The card is
     * 200×90dp, topMargin is 17+45+10 = 72dp, pad is 27+72+4 = 103dp, and the first value, 2 ×
     * pad, is 206dp. On a 300dp screen, 260/372 ≈ 0.70 is clamped up to 0.8.
     */
    public final CardGeometry computeCardGeometry() {
        float width = getResources().getDisplayMetrics().widthPixels - dp(40);
        float scale = DocumentType.clamp(width / dp(372), 0.8F, 1.15F);
        int cardW = (int) (dp(200) * scale);
        int cardH = (int) (dp(90) * scale);
        float halfCardH = cardH / 2.0F;
        float topMargin = dp(17) + halfCardH + dp(10);
        float pad = dp(27) + topMargin + dp(4);
        return new CardGeometry((int) (2.0F * pad), cardW, cardH, width / 2.0F, pad, cardW / 2.0F - halfCardH, topMargin);
    }

    // Centre of the view, relative to the root frame
    public final float[] positionInFrame(View view) {
        float[] center = ViewAnimations.getCenterInRoot(view);
        int[] frameOnScreen = new int[2];
        View frame = this.rootFrame;
        // Valid only after rootFrame is set; before that this throws.
        if (frame == null) {
            Checks.throwUninitialized("frame");
            throw null;
        }
        frame.getLocationInWindow(frameOnScreen);
        return new float[]{center[0] - frameOnScreen[0], center[1] - frameOnScreen[1]};
    }

    /**
     * Needs bodyLayout to be set; every append throws otherwise. Views are appended in display
     * order.
     */
    public final void buildProposalForm() {
        SocialTableSnapshot existing = this.flow;

        LinearLayout page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.paragraph(this,
                existing == null
                ? "Scegli un nome e le persone da invitare. Tutti vedranno chi c\u2019\u00e8, e il tavolo si apre solo quando tutti dicono di s\u00ec."
                : "Cambia chi c\u2019\u00e8 o i soprannomi. Dopo la nuova proposta, tutti dovranno dire di s\u00ec prima di risedersi."));

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.weightedText(this, "Nome del tavolo", 13.0F, 500, getPalette().labelText),
                TableProtocol.margins(this, 18, 0, 0, 28));

        EditText nameField = createInputField(60, "Per esempio: Famiglia");
        nameField.setTag("table-proposal-name");
        if (existing != null) {
            nameField.setText(existing.name);
        }

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(nameField, TableProtocol.margins(this, 6, 0, 0, 28));

        FrameLayout formFrame = new FrameLayout(this);
        formFrame.setClipChildren(false);
        formFrame.setClipToPadding(false);
        this.overlayFrame = formFrame;

        // Cleared before renderRelayPanel, so the overlay is rebuilt from scratch for this form.
        this.optionViews.clear();
        this.activePile = null;
        this.cardsBuilt = false;

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        FrameLayout overlay = this.overlayFrame;
        // The overlay's height comes from the same geometry used to place the cards in it.
        LinearLayout.LayoutParams overlayLp = new LinearLayout.LayoutParams(-1, computeCardGeometry().height);
        overlayLp.topMargin = dp(8);
        page.addView(overlay, overlayLp);

        TextView subtitle = TableProtocol.paragraph(this, "");
        subtitle.setGravity(17);
        this.subtitleView = subtitle;

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(subtitle, TableProtocol.margins(this, 2, 0, 0, 28));

        LinkedHashSet dirty;
        if (existing != null) {
            Iterable members = existing.participants;
            ArrayList memberIds = new ArrayList<>(CollectionSizes.sizeOrDefault(members));
            for (TableMember member : (Iterable<TableMember>) members) {
                memberIds.add(member.accountId);
            }
            // Everyone except the current account
            ArrayList others = new ArrayList<>();
            int size = memberIds.size();
            int index = 0;
            while (index < size) {
                Object id = memberIds.get(index);
                index++;
                AccountSnapshot account = this.state.account;
                if (!Checks.areEqual((String) id, account != null ? account.detail : null)) {
                    others.add(id);
                }
            }
            // A LinkedHashSet drops duplicate ids and keeps the participants' order.
            dirty = new LinkedHashSet<>();
            Lists.toCollection(others, dirty);
        } else {
            dirty = new LinkedHashSet<>();
        }
        this.dirtyItems = dirty;

        LinkedHashMap names;
        if (existing != null) {
            // A copy, so alias edits change only this form until the proposal is sent.
            names = new LinkedHashMap<>(existing.aliases);
        } else {
            names = new LinkedHashMap<>();
        }
        this.nicknames = names;

        LinearLayout relayList = new LinearLayout(this);
        relayList.setOrientation(1);
        this.relayContainer = relayList;

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(relayList, TableProtocol.margins(this, 14, 0, 0, 28));

        TextView counter = TableProtocol.mutedText(this, "", 13.0F);
        counter.setVisibility(8);
        counter.setTag("table-relay-selection-notice");
        this.counterView = counter;

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(counter, TableProtocol.margins(this, 6, 0, 0, 28));

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.weightedText(this, "Chi inviti", 13.0F, 500, getPalette().labelText),
                TableProtocol.margins(this, 10, 0, 0, 28));

        LinearLayout peopleList = new LinearLayout(this);
        peopleList.setOrientation(1);
        peopleList.setTag("table-proposal-contacts");

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(peopleList, TableProtocol.margins(this, 4, 0, 0, 28));
        this.contactsContainer = peopleList;

        // Must run after relayContainer, counterView and contactsContainer are assigned, because
        // the panel fills them.
        renderRelayPanel();

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.mutedText(this,
                "Da 2 a 10 persone, te compreso. Se due persone hanno lo stesso nome, puoi dare a una un soprannome per questo tavolo: lo vedono tutti.",
                13.0F), TableProtocol.margins(this, 12, 0, 0, 28));

        AccountSnapshot account = this.state.account;
        // The user's own alias field appears only when the account detail is known.
        if (account != null) {
            String detail = account.detail;
            if (detail != null) {
                page = this.bodyLayout;
                if (page == null) {
                    Checks.throwUninitialized("body");
                    throw null;
                }
                page.addView(createAliasField(detail, "Il tuo soprannome qui (facoltativo)", names),
                        TableProtocol.margins(this, 8, 0, 0, 28));
            }
        }

        String label = existing == null ? "Manda l\u2019invito" : "Manda la nuova proposta";
        InviteActionLambda onConfirm = new InviteActionLambda(nameField, this, dirty, names, existing, 7);
        Button confirm = this.actionButton2 = TableProtocol.button(this, label, ButtonStyle.PRIMARY,
                "table-create-confirm", null, onConfirm, 48);

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(confirm, TableProtocol.margins(this, 22, 0, 0, 28));
        // Runs after actionButton2 is set, so it can enable or disable the confirm button.
        updateProposeControls();
    }

    /**
     * Runs only while the activity is active and resumed, the gifts screen is showing with
     * giftsLoaded set, and no request is pending. Each request takes a fresh generation as its
     * ticket.
     */
    public final void requestGiftsIfReady() {
        if (this.active && this.resumed && !this.giftsRequestPending
                && this.giftsLoaded && Checks.areEqual(this.screen, SCREEN_GIFTS)) {
            this.giftsRequestPending = true;
            long ticket = this.generation + 1L;
            this.generation = ticket;
            TableController controller = tableController();
            DeferredTask2 onGifts = new DeferredTask2(this, ticket, 0);
            DeferredAction onDone = new DeferredAction(this, ticket, 1);
            TableController.dispatch(controller, onGifts, null,
                    new DispatchTask3(controller, onDone, onGifts, 26), 2);
        }
    }

    /**
     * The last count is stored even off the gifts screens, so coming back later does not trigger a
     * reset for a change that was already seen.
     */
    public final void refreshGiftCount() {
        long count = tableController().sessionCounter.get();
        if (count != this.lastGiftCount) {
            this.lastGiftCount = count;
            if (ArraySets.of(new String[]{SCREEN_GIFTS, SCREEN_GIFT_DETAIL}).contains(this.screen)) {
                resetState();
            }
        }
    }
}
