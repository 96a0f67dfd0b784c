package org.draranex.app;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import unnamed.AccountSnapshot;
import unnamed.ActionClickListener;
import unnamed.ButtonStyle;
import unnamed.CircleState;
import unnamed.Entry;
import unnamed.ExpandablePlacesView;
import unnamed.KeyExtractor;
import unnamed.KitState;
import unnamed.MultiModeCodec;
import unnamed.ObjectDescription;
import unnamed.RelayCatalog;
import unnamed.RosterMessage;
import unnamed.SlotState5;
import unnamed.SocialTableSnapshot;
import unnamed.SortKeyComparator;
import unnamed.SwitchTask2;
import unnamed.TableMembershipClickListener;
import unnamed.TableProtocol;
import unnamed.TableView;
import unnamed.TavoloHandler;
import unnamed.TavoloPage;
import unnamed.ThrowHelpers;
import unnamed.ValuePair;
import unnamed.ViewAnimations;
import unnamed.cl;
import unnamed.fj;
import unnamed.x6;

public final class DraraNexTavoloActivity extends Activity {
    public boolean animating;
    public ImageView avatarView;
    public LinearLayout footerContainer;
    public SocialTableSnapshot currentTable2;
    public LinkedHashMap aliasMap;
    public LinearLayout bodyLayout;
    public ScrollView scrollView;
    public boolean animateNext;
    public LinearLayout contentLayout;
    public long lastRefreshTime;
    public TextView statusView;
    public TableView bottomSheet;
    public TextView titleView;
    public String currentPlaceId;
    public ObjectDescription cardFormat;
    public LinearLayout tableFooter;
    public String currentScreen;
    public Button actionButton3;
    public boolean resumed;
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final MultiModeCodec flowBuffer;
    public final LinkedHashMap animationCache;
    public final HashMap animStartFrames;
    public final HashSet seenIds;

    public final void renderTablesScreen() {
        // Cleared on every render because the entrance animation splits bodyLayout at this view.
        // When it stays null, every child counts as "before the list", and the after-list group is
        // empty.
        footerContainer = null;
        // lastRefreshTime of 0 means unset. uptimeMillis is monotonic, so the notice shows only
        // within 8000 ms of that mark, and only on renders that fall inside the window.
        boolean justStoodUp = lastRefreshTime > 0L && SystemClock.uptimeMillis() - lastRefreshTime < 8000L;
        if (justStoodUp) {
            ViewGroup notice = TableProtocol.createCard(this);
            notice.addView(TableProtocol.createDisplayText(this, "Ti sei alzato.", 18.0F));
            notice.addView(TableProtocol.createBodyTextSmall(this,
                    "Le tue cose sono tornate con te: gli altri non le vedono pi\u00f9. Ti alzi anche quando chiudi l\u2019app.",
                    12.5F), TableProtocol.createMarginParams(this, 4, 0, 0, 28));
            bodyLayout.addView(notice, TableProtocol.createMarginParams(this, 0, 18, 0, 26));
        }
        bodyLayout.addView(TableProtocol.createSectionLabel(this, "Dove vi trovate", false));
        bodyLayout.addView(TableProtocol.createHeadline(this, "I tavoli", null, 0.0F, 12),
                TableProtocol.createMarginParams(this, 10, 0, 0, 28));
        TavoloPage page = this.state;
        AccountSnapshot account = page.account;
        KitState accountStatus = account != null ? account.status : null;
        // A missing account counts as not READY, so setup is asked for before anything else.
        if (accountStatus != KitState.READY) {
            bodyLayout.addView(TableProtocol.createNotice(this,
                    "Prima prepara il tuo account: il nome, le 12 parole e il file per ritrovarlo."),
                    TableProtocol.createMarginParams(this, 14, 0, 0, 28));
            bodyLayout.addView(TableProtocol.styleScrollButton(this, "Prepara il tuo account", ButtonStyle.PRIMARY,
                    "table-account", null, new TavoloHandler(this, 14), 48),
                    TableProtocol.createMarginParams(this, 22, 0, 0, 28));
        } else if (page.tablesEnabled) {
            LinearLayout tableList = new LinearLayout(this);
            tableList.setOrientation(1);
            tableList.setClipChildren(false);
            tableList.setClipToPadding(false);
            // Recorded so the animation below can tell which children come before and after the
            // list.
            footerContainer = tableList;
            bodyLayout.addView(tableList, TableProtocol.createMarginParams(this, 14, 0, 0, 28));

            // Keep only the newest snapshot of each table.
            Iterable tables = this.state.tables;
            // LinkedHashMap keeps ids in first-seen order, so the list handed to the sort below is
            // deterministic.
            LinkedHashMap<String, List<SocialTableSnapshot>> versionsById = new LinkedHashMap<>();
            for (Object item : tables) {
                SocialTableSnapshot snapshot = (SocialTableSnapshot) item;
                List<SocialTableSnapshot> versions = versionsById.get(snapshot.id);
                if (versions == null) {
                    versions = new ArrayList<>();
                    versionsById.put(snapshot.id, versions);
                }
                versions.add(snapshot);
            }
            ArrayList<SocialTableSnapshot> latest = new ArrayList<>();
            for (List<SocialTableSnapshot> versions : versionsById.values()) {
                Iterator<SocialTableSnapshot> versionIterator = versions.iterator();
                SocialTableSnapshot newest = null;
                // Keeps the snapshot with the largest updatedAt. The comparison is strict, so on a
                // tie the earliest one in the list wins. For versions at 10, 30, 30, the first 30
                // is kept.
                if (versionIterator.hasNext()) {
                    newest = versionIterator.next();
                    long newestTime = newest.updatedAt;
                    while (versionIterator.hasNext()) {
                        SocialTableSnapshot candidate = versionIterator.next();
                        if (newestTime < candidate.updatedAt) {
                            newestTime = candidate.updatedAt;
                            newest = candidate;
                        }
                    }
                }
                if (newest != null) {
                    latest.add(newest);
                }
            }
            // Filtering runs after picking the newest snapshot. A table whose newest version is
            // SUPERSEDED or hidden disappears entirely, even if older versions were visible.
            ArrayList<SocialTableSnapshot> visible = new ArrayList<>();
            for (SocialTableSnapshot snapshot : latest) {
                if (snapshot.state != CircleState.SUPERSEDED && !snapshot.hidden) {
                    visible.add(snapshot);
                }
            }

            for (Object item : cl.b2(visible, new KeyExtractor(21))) {
                SocialTableSnapshot table = (SocialTableSnapshot) item;
                AccountSnapshot me = this.state.account;
                String myKey = me != null ? me.publicKey : null;
                String creatorKey = table.creatorKey;
                List members = table.members;
                String title = table.title;
                String tableId = table.id;
                CircleState tableState = table.state;
                // creatorKey must not be null. myKey may be null when there is no account, and
                // then isMine is false.
                boolean isMine = creatorKey.equals(myKey);
                // At fontScale 1.5 or more, the header stacks vertically, the text column loses
                // its left padding, the title grows to 22sp and rings with more than 4 members
                // start expanded.
                boolean largeText = getResources().getConfiguration().fontScale >= 1.5F;
                int memberCount = members.size();
                int ringSize;
                // Ring size by member count: 0–4 → 104, 5–6 → 112, 7–8 → 128, 9 or more → 140.
                if (memberCount >= 0 && memberCount < 5) {
                    ringSize = 104;
                } else {
                    ringSize = 5 <= memberCount && memberCount < 7 ? 112 : 7 <= memberCount && memberCount < 9 ? 128 : 140;
                }

                LinearLayout card = new LinearLayout(this);
                card.setOrientation(1);
                card.setPadding(dp(12), dp(12), dp(12), dp(10));
                card.setClipChildren(false);
                card.setClipToPadding(false);
                TableProtocol.applyCardBackground(card, 6.0F, 2.0F, 2);
                LinearLayout header = new LinearLayout(this);
                header.setOrientation(largeText ? 1 : 0);
                header.setGravity(16);
                header.setMinimumHeight(dp(72));
                header.setClipChildren(false);
                header.setClipToPadding(false);
                // Scale is relative to 112. For example, 3 members give 104/112 ≈ 0.93, and 10
                // members give 140/112 = 1.25.
                float ringScale = ringSize / 112.0F;
                AccountSnapshot currentAccount = this.state.account;
                String currentKey = currentAccount != null ? currentAccount.publicKey : null;
                Iterable sortedMembers = cl.b2(members, new SortKeyComparator(3, currentKey));
                ArrayList<ValuePair> seats = new ArrayList<>();
                for (Object member : sortedMembers) {
                    Entry entry = (Entry) member;
                    // memberKey must be non-null for every entry. A null currentKey makes every
                    // seat someone else's.
                    boolean isMe = entry.memberKey.equals(currentKey);
                    String name = isMe ? "Tu" : shortName(table.displayName(entry.memberKey));
                    // Only the current user's seat on a PROPOSED table is marked MINE. Every other
                    // seat is SET.
                    SlotState5 slot = isMe && tableState == CircleState.PROPOSED ? SlotState5.MINE : SlotState5.SET;
                    seats.add(new ValuePair(name, slot));
                }
                ExpandablePlacesView places = new ExpandablePlacesView(this, seats, ringScale);
                if (largeText && members.size() > 4) {
                    places.setExpanded(true);
                }
                ((LinearLayout.LayoutParams) places.getLayoutParams()).gravity = 1;
                header.addView(places);

                LinearLayout textColumn = new LinearLayout(this);
                textColumn.setOrientation(1);
                textColumn.setPadding(largeText ? 0 : dp(12), 0, 0, 0);
                LinearLayout titleRow = new LinearLayout(this);
                titleRow.setOrientation(0);
                titleRow.setGravity(16);
                LinearLayout titleBlock = new LinearLayout(this);
                titleBlock.setOrientation(1);
                titleBlock.setPadding(0, 0, dp(4), 0);
                TextView titleText = TableProtocol.createDisplayText(this, title, largeText ? 22.0F : 20.0F);
                TableProtocol.setLineHeightFactor(titleText, 1.16F);
                titleBlock.addView(titleText);
                String memberNames = cl.O1(members, ", ", new SwitchTask2(myKey, table, 26), 30);
                String statusText;
                // The cases switch on ordinal(), so each message is tied to where its constant
                // sits in CircleState's declaration. Reordering or inserting constants silently
                // shifts every message. Any ordinal past the listed ones hits unexpectedCase and
                // stops rendering the rest of the screen.
                switch (tableState.ordinal()) {
                    case 0:
                        if (isMine) {
                            statusText = "L\u2019hai apparecchiato tu. Confermi di esserci?";
                            break;
                        }
                        statusText = table.displayName(table.creatorKey) + " ti ha messo un posto.";
                        break;
                    case 1:
                        statusText = "Hai detto di s\u00ec. Aspettiamo gli altri.";
                        break;
                    case 2:
                        if (isMine) {
                            statusText = "Qualcuno ha detto di no: il tavolo non si apre. Puoi cambiare chi c\u2019\u00e8, o chiuderlo.";
                            break;
                        }
                        statusText = "Qualcuno ha detto di no: il tavolo non si apre.";
                        break;
                    case 3:
                        statusText = "in " + peopleLabel(members.size()) + " \u00b7 " + memberNames;
                        break;
                    case 4:
                    case 8:
                        // These states still get a status line, just an empty one, so the title
                        // block keeps the same structure.
                        statusText = "";
                        break;
                    case 5:
                        statusText = "Ti sei alzato da questo tavolo per sempre. Le tue cose e i regali restano con te.";
                        break;
                    case 6:
                        statusText = "Chi l\u2019ha apparecchiato l\u2019ha chiuso. Le tue cose restano con te.";
                        break;
                    case 7:
                        statusText = "Una persona se n\u2019\u00e8 andata. Chi l\u2019ha apparecchiato deve riproporlo a chi resta; poi tutti dicono di s\u00ec di nuovo.";
                        break;
                    default:
                        ThrowHelpers.unexpectedCase();
                        return;
                }
                TextView statusLine;
                // Only ACCEPTED uses the larger accent text. PROPOSED keeps the small body text,
                // and its colour is overridden right after creation.
                if (tableState == CircleState.ACCEPTED) {
                    statusLine = TableProtocol.createAccentText(this, statusText, 17.0F, palette().accentColor);
                } else {
                    statusLine = TableProtocol.createBodyTextSmall(this, statusText, 13.5F);
                }
                if (tableState == CircleState.PROPOSED) {
                    statusLine.setTextColor(palette().highlightColor);
                }
                titleBlock.addView(statusLine, TableProtocol.createMarginParams(this, 5, 0, 0, 28));
                titleRow.addView(titleBlock, new LinearLayout.LayoutParams(0, -2, 1.0F));
                // Only ACTIVE tables make the header clickable, with a tag carrying the table id
                // and a spoken description ending in "Siediti".
                if (tableState == CircleState.ACTIVE) {
                    titleRow.addView(TableProtocol.createIcon(this, "chev", palette().accentColor, 16));
                    header.setTag("table-enter:".concat(tableId));
                    header.setClickable(true);
                    header.setFocusable(true);
                    String people = peopleLabel(members.size());
                    header.setContentDescription(title + ", in " + people + ". Siediti");
                    header.setBackground(new RippleDrawable(ColorStateList.valueOf(337782826), null,
                            TableProtocol.roundedRect(-1, dp(16), null, 0)));
                    header.setOnClickListener(new ActionClickListener(this, table, 4));
                }
                textColumn.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));
                LinearLayout.LayoutParams columnParams;
                if (largeText) {
                    columnParams = new LinearLayout.LayoutParams(-1, -2);
                    columnParams.topMargin = dp(10);
                } else {
                    columnParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                }
                header.addView(textColumn, columnParams);
                card.addView(header, new LinearLayout.LayoutParams(-1, -2));

                if (tableState == CircleState.PROPOSED) {
                    card.addView(TableProtocol.createBodyTextSmall(this,
                            "Il tavolo si apre quando tutti dicono di s\u00ec. Dire di s\u00ec non ti fa ancora sedere, e chi c\u2019\u00e8 vedr\u00e0 chi \u00e8 seduto e le cose che mostra.",
                            13.0F), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
                    // Buttons sit side by side only when the screen is at least 400dp wide and
                    // fontScale is below 1.2. For example, 411dp at 1.0 puts them in a row, while
                    // 360dp, or 411dp at 1.3, stacks them.
                    boolean stackButtons = !(getResources().getConfiguration().screenWidthDp >= 400
                            && !(getResources().getConfiguration().fontScale >= 1.2F));
                    LinearLayout answerRow = new LinearLayout(this);
                    answerRow.setOrientation(stackButtons ? 1 : 0);
                    answerRow.addView(TableProtocol.styleScrollButton(this, "No, grazie", ButtonStyle.SOFT, null, null,
                            new TableMembershipClickListener(this, table, 0), 56),
                            new LinearLayout.LayoutParams(stackButtons ? -1 : -2, -2));
                    String acceptLabel = isMine ? "Conferma la tua partecipazione" : "Accetta l\u2019invito";
                    Button acceptButton = TableProtocol.styleScrollButton(this, acceptLabel, ButtonStyle.AMBER,
                            "table-accept:".concat(tableId), null, new TableMembershipClickListener(this, table, 1), 48);
                    LinearLayout.LayoutParams acceptParams;
                    if (stackButtons) {
                        acceptParams = new LinearLayout.LayoutParams(-1, -2);
                        acceptParams.topMargin = dp(8);
                    } else {
                        acceptParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        acceptParams.setMarginStart(dp(10));
                    }
                    answerRow.addView(acceptButton, acceptParams);
                    card.addView(answerRow, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
                }

                // Small tables keep their actions beside the seats, otherwise they go under the whole card.
                boolean actionsInColumn = !largeText && tableState != CircleState.PROPOSED;
                // Actions placed in the text column are always stacked vertically, whatever the
                // width.
                boolean stackActions = actionsInColumn || !(getResources().getConfiguration().screenWidthDp >= 400
                        && !(getResources().getConfiguration().fontScale >= 1.2F));
                LinearLayout actions = new LinearLayout(this);
                actions.setOrientation(stackActions ? 1 : 0);
                actions.setGravity(8388611);
                // Changing who is at the table is offered only to the creator, and only while the
                // table is ACTIVE, DECLINED or NEEDS_REVISION.
                if (isMine && x6.n1(new CircleState[]{CircleState.ACTIVE, CircleState.DECLINED, CircleState.NEEDS_REVISION})
                        .contains(tableState)) {
                    Button changeButton = TableProtocol.styleScrollButton(this, "Cambia chi c\u2019\u00e8", ButtonStyle.GHOST,
                            null, null, new TableMembershipClickListener(this, table, 2), 24);
                    changeButton.setTextSize(2, 13.5F);
                    changeButton.setGravity(8388627);
                    changeButton.setPadding(0, dp(8), dp(4), dp(8));
                    actions.addView(changeButton, new LinearLayout.LayoutParams(stackActions ? -1 : -2, -2));
                }
                CircleState[] finishedStates = new CircleState[]{CircleState.LEFT, CircleState.CLOSED,
                        CircleState.SUPERSEDED, CircleState.REMOVED};
                // Finished tables never get an end button. The creator sees "Chiudi" in every
                // other state. Anyone else sees "Lascia" only in ACTIVE, ACCEPTED or
                // NEEDS_REVISION, so an invitee on a PROPOSED table answers with "No, grazie"
                // instead.
                if (!x6.n1(finishedStates).contains(tableState) && (isMine
                        || x6.n1(new CircleState[]{CircleState.ACTIVE, CircleState.ACCEPTED, CircleState.NEEDS_REVISION})
                        .contains(tableState))) {
                    Button endButton = TableProtocol.styleScrollButton(this, isMine ? "Chiudi il tavolo" : "Lascia il tavolo",
                            ButtonStyle.GHOST, "table-membership-end:".concat(tableId), null,
                            new TableMembershipClickListener(this, table, 3), 16);
                    endButton.setTextSize(2, 13.5F);
                    endButton.setGravity(8388627);
                    endButton.setPadding(0, dp(8), dp(4), dp(8));
                    actions.addView(endButton, new LinearLayout.LayoutParams(stackActions ? -1 : -2, -2));
                }
                // The divider goes in only when at least one button was added, so cards without
                // actions have no trailing rule.
                if (actions.getChildCount() > 0) {
                    // The text column receives the actions only when actionsInColumn is true.
                    // Otherwise they go under the whole card.
                    ViewGroup actionsParent = actionsInColumn ? textColumn : card;
                    View divider = new View(this);
                    divider.setBackgroundColor(palette().dividerColor);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, dp(1));
                    dividerParams.topMargin = dp(8);
                    actionsParent.addView(divider, dividerParams);
                    actionsParent.addView(actions, TableProtocol.createMarginParams(this, 2, 0, 0, 28));
                }
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dp(12);
                tableList.addView(card, cardParams);
            }

            RosterMessage relayInfo = this.state.relayInfo;
            boolean canCreate = false;
            if (relayInfo != null) {
                // Creating a table needs a non-empty ownRelays list. A missing relayInfo, or a
                // null or empty list, leaves canCreate false.
                Collection ownRelays = ((RelayCatalog) relayInfo.payload).ownRelays;
                canCreate = ownRelays != null && !ownRelays.isEmpty();
            }
            // The empty-list text is placed inside tableList, so it is counted and slid in as a
            // card. It is not a LinearLayout, so no seats pop.
            if (tableList.getChildCount() == 0) {
                tableList.addView(TableProtocol.createBodyTextSmall(this,
                        canCreate ? "Non hai ancora un tavolo. Apparecchiane uno con le persone che conosci."
                        : "Non hai ancora un tavolo.", 12.5F), TableProtocol.createMarginParams(this, 6, 0, 0, 28));
            }
            // While relayInfo is missing, the screen shows either a loading line or the stored
            // error. A retry button appears only for the error.
            if (relayInfo == null) {
                String relayError = this.state.relayError;
                bodyLayout.addView(TableProtocol.createBodyTextSmall(this,
                        relayError == null ? "Leggiamo i tuoi relay\u2026" : relayError, 12.5F),
                        TableProtocol.createMarginParams(this, 22, 0, 0, 28));
                if (this.state.relayError != null) {
                    bodyLayout.addView(TableProtocol.styleScrollButton(this, "Riprova", ButtonStyle.GHOST,
                            "table-relay-retry", null, new TavoloHandler(this, 15), 48),
                            TableProtocol.createMarginParams(this, 8, 0, 0, 28));
                }
            } else if (!canCreate) {
                bodyLayout.addView(TableProtocol.createBodyTextSmall(this,
                        "Puoi partecipare ai tavoli ai quali sei invitato. Per crearne uno serve un tuo relay abilitato.",
                        12.5F), TableProtocol.createMarginParams(this, 22, 0, 0, 28));
                bodyLayout.addView(TableProtocol.styleScrollButton(this, "I tuoi relay", ButtonStyle.SOFT,
                        "table-own-relays", null, new TavoloHandler(this, 16), 48),
                        TableProtocol.createMarginParams(this, 10, 0, 0, 28));
            } else {
                bodyLayout.addView(TableProtocol.styleScrollButton(this, "Apparecchia un tavolo", ButtonStyle.SOFT,
                        "table-propose", "plus", new TavoloHandler(this, 17), 32),
                        TableProtocol.createMarginParams(this, 22, 0, 0, 28));
                TextView hint = TableProtocol.createBodyTextSmall(this,
                        "Un tavolo si apre solo se tutte le persone invitate dicono di s\u00ec.", 13.0F);
                hint.setGravity(17);
                bodyLayout.addView(hint, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
            }
            bodyLayout.addView(TableProtocol.styleScrollButton(this, "I regali che hai tenuto", ButtonStyle.GHOST,
                    "table-gifts", "gift", new TavoloHandler(this, 18), 32),
                    TableProtocol.createMarginParams(this, 14, 0, 0, 28));
        } else {
            bodyLayout.addView(TableProtocol.createNotice(this,
                    "Il tuo account \u00e8 pronto. Questa versione non \u00e8 ancora collegata ai servizi per incontrare persone e usare i tavoli."),
                    TableProtocol.createMarginParams(this, 14, 0, 0, 28));
        }

        View divider = new View(this);
        divider.setBackgroundColor(palette().dividerColor);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, dp(1));
        dividerParams.topMargin = dp(24);
        dividerParams.bottomMargin = dp(8);
        bodyLayout.addView(divider, dividerParams);
        bodyLayout.addView(TableProtocol.styleScrollButton(this, "Conosci qualcuno", ButtonStyle.GHOST,
                "table-meeting", "people", new TavoloHandler(this, 19), 32),
                TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        bodyLayout.addView(TableProtocol.styleScrollButton(this, "Le tue cose", ButtonStyle.GHOST,
                "table-private", "stack", new TavoloHandler(this, 20), 32),
                TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        bodyLayout.addView(TableProtocol.styleScrollButton(this, "La chiave: se cambi telefono", ButtonStyle.GHOST,
                "table-recovery", "key", new TavoloHandler(this, 21), 32),
                TableProtocol.createMarginParams(this, 4, 0, 0, 28));

        // Entrance animation: views above the table list, then the cards and their seats, then the rest.
        if (!"tables".equals(currentScreen) && (!"table".equals(currentScreen) || !justStoodUp)) {
            ViewGroup tableList = footerContainer;
            int bodyCount = bodyLayout.getChildCount();
            ArrayList<View> bodyChildren = new ArrayList<>();
            for (int index = 0; index < bodyCount; index++) {
                bodyChildren.add(bodyLayout.getChildAt(index));
            }
            // Collects children up to, but not including, the table list. With no list, this is
            // every child.
            ArrayList<View> beforeTables = new ArrayList<>();
            for (View child : bodyChildren) {
                if (child == tableList) {
                    break;
                }
                beforeTables.add(child);
            }
            ViewAnimations.staggerIn(beforeTables, 0L, 60L, 10);

            List tableCards;
            if (tableList != null) {
                int cardCount = tableList.getChildCount();
                ArrayList<View> cards = new ArrayList<>();
                for (int index = 0; index < cardCount; index++) {
                    cards.add(tableList.getChildAt(index));
                }
                tableCards = cards;
            } else {
                tableCards = null;
            }
            if (tableCards == null) {
                tableCards = Collections.emptyList();
            }
            int cardIndex = 0;
            for (Object item : tableCards) {
                View cardView = (View) item;
                // Card slide-ins start at 180 ms and step 55 ms apart, so the third card starts at
                // 290 ms.
                ViewAnimations.slideIn(fj.n0(cardView), 180L + cardIndex * 55, 0L, 18.0F);
                cardIndex++;
            }

            ArrayList<LinearLayout> linearCards = new ArrayList<>();
            for (Object item : tableCards) {
                if (item instanceof LinearLayout) {
                    linearCards.add((LinearLayout) item);
                }
            }
            // Seat pop-in depends on the card's layout: child 0 must be the header, and the
            // header's child 0 must be the places view, which is why it is added first. Reordering
            // either one skips the seat animation without any error. Only LinearLayout cards are
            // counted here, so the empty-list text never shifts the indexes.
            for (int index = 0; index < linearCards.size(); index++) {
                View firstChild = linearCards.get(index).getChildAt(0);
                LinearLayout cardHeader = firstChild instanceof LinearLayout ? (LinearLayout) firstChild : null;
                View headerChild = cardHeader != null ? cardHeader.getChildAt(0) : null;
                FrameLayout ring = headerChild instanceof FrameLayout ? (FrameLayout) headerChild : null;
                if (ring != null) {
                    ExpandablePlacesView placesView = ring instanceof ExpandablePlacesView ? (ExpandablePlacesView) ring : null;
                    List<View> seatViews = placesView != null ? placesView.getPlaces() : null;
                    // Seat pop-ins for card n start at 380 + 110·n ms: 380 ms for the first card
                    // and 490 ms for the second.
                    ViewAnimations.popIn(seatViews == null ? Collections.<View>emptyList() : seatViews,
                            index * 110 + 380L, 45L, 420L);
                }
            }

            int afterCount = bodyLayout.getChildCount();
            ArrayList<View> allChildren = new ArrayList<>();
            for (int index = 0; index < afterCount; index++) {
                allChildren.add(bodyLayout.getChildAt(index));
            }
            // Gathers the table list and everything added after it. Nothing is gathered when
            // tableList is null.
            ArrayList<View> fromTables = new ArrayList<>();
            boolean reached = false;
            for (View child : allChildren) {
                if (reached) {
                    fromTables.add(child);
                    continue;
                }
                if (child != tableList) {
                    continue;
                }
                fromTables.add(child);
                reached = true;
            }
            List afterTables = cl.G1(fromTables, 1);
            // The rest starts after the last card's slide-in has begun: cards·55 + 240 ms. For
            // example, 3 cards give 405 ms, against 290 ms for the last card.
            ViewAnimations.staggerIn(afterTables, tableCards.size() * 55 + 240L, 60L, 8);
        }
    }
}
