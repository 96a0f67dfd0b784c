package org.draranex.app;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import unnamed.InitialAvatarView;
import unnamed.PreparedDocument;
import unnamed.SocialTableSnapshot;
import unnamed.ListUtil;
import unnamed.CircleState;
import unnamed.TavoloPage;
import unnamed.TavoloPerson;
import unnamed.RosterMessage;
import unnamed.GiftPanelView;
import unnamed.LiveTableHandle;
import unnamed.NoteSelection;
import unnamed.TableCard;
import unnamed.EmptyList;
import unnamed.TavoloTray;
import unnamed.DialogClickHandler;
import unnamed.TableController;
import unnamed.SecureBuffer;
import unnamed.ObjectDescription;
import unnamed.TableProtocol;
import unnamed.Controller;
import unnamed.AppSession;
import unnamed.SubtextUpdater;
import unnamed.MediaImportTarget;
import unnamed.ActivityAction3;
import unnamed.ProtocolUtil;
import unnamed.Transform;
import unnamed.Entry;
import unnamed.DialogDismissListener;
import unnamed.SlotState5;
import unnamed.Objects2;

public final class DraraNexTavoloActivity extends Activity
{
    public SocialTableSnapshot currentTable;
    public long currentAccountId;
    public AlertDialog confirmDialog;
    public boolean resumed;
    public long activeGiftId;
    public ImageView avatarView;
    public boolean active;
    public PreparedDocument cardDeck;
    public boolean refreshPending;
    public SocialTableSnapshot editingTable;
    public LinkedHashMap orderedEntries;
    public LinearLayout bodyLayout;
    public String pendingPickerChannelId;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public long lastRefreshTime;
    public TextView titleView;
    public LinearLayout topBar;
    public Button backButton;
    public long animationStartTime;
    public TextView topTitle;
    public LinearLayout topSub;
    public String localUserId;
    public TextView topSubText;
    public boolean refreshQueued;
    public TextView topRelay;
    public int animationStep;
    public TextView statusView;
    public String currentPlaceId;
    public ObjectDescription cardFormat;
    public SecureBuffer cardView;
    public LinearLayout tableFooter;
    public String currentScreen;
    public Button actionButton;
    public LinearLayout topSeats;
    public TextView hintText;
    public MediaImportTarget cardHost;
    public FrameLayout container;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final HashSet disabledViews;
    public final HashMap animStartFrames;
    public final HashSet seenIds;

    /**
     * Rebuilds the top bar for the current screen. showLetter switches to the dark background and
     * light text colours.
     */
    public final void renderTopBar(boolean showLetter)
    {
        // The top bar is hidden only on the "tables" screen.
        topBar.setVisibility("tables".equals(screen) ? View.GONE : View.VISIBLE);
        topBar.setBackgroundColor(showLetter ? getPalette().darkBackground : getPalette().background);

        int backColor = showLetter ? Color.parseColor("#ECE7DB") : getPalette().secondaryText;
        Drawable backIcon = getDrawable(getResources().getIdentifier("forma_ic_back", "drawable", getPackageName()));
        if (backIcon != null) {
            // Mutating first keeps the tint from changing other users of the same drawable
            // resource.
            backIcon = backIcon.mutate();
            backIcon.setTint(backColor);
            // setCompoundDrawablesRelative uses the drawable's own bounds, so they are set to 22dp
            // square here.
            backIcon.setBounds(0, 0, TableProtocol.dpToPx(this, 22.0F), TableProtocol.dpToPx(this, 22.0F));
        }
        backButton.setCompoundDrawablesRelative(backIcon, null, null, null);

        // topSub is rebuilt on every call. topSubText is re-added below, and a view that still has
        // a parent cannot be added again.
        topSub.removeAllViews();

        topTitle.setTextColor(showLetter ? Color.parseColor("#ECE7DB") : getPalette().primaryText);
        topSubText.setTextColor(showLetter ? Color.parseColor("#C9C4B8") : getPalette().secondaryText);

        // Group the piles by person to find the one being shown
        List<TavoloTray> groups = ProtocolUtil.groupNotesByTable(state.actions, state.extras);
        TavoloTray tray = null;
        // tray stays null when no group's person matches currentPlaceId; the "pile" case tolerates
        // that.
        for (TavoloTray t : groups) { if (t.person.personId.equals(currentPlaceId)) { tray = t; break; } }

        // ── Status line ───────────────────────────────────────────────────
        String tableName = "";
        String statusLine = "";

        switch (screen) {
            case "detail":
                tableName = "";
                statusLine = "";
                break;
            case "mediaImport":
                tableName = "Metti sul tavolo";
                statusLine = cardHost != null && cardHost.name != null ? cardHost.name : "";
                break;
            case "propose":
                tableName = editingTable == null ? "Apparecchia un tavolo" : "Chi c’è a questo tavolo";
                statusLine = "";
                break;
            case "giftDetail":
                tableName = "Un regalo";
                statusLine = "";
                break;
            case "note":
                tableName = "I biglietti";
                statusLine = currentTable != null && currentTable.name != null ? currentTable.name : "";
                break;
            case "pile": {
                String who;
                if (tray != null && tray.person.local) {
                    who = "La tua pila";
                } else {
                    String owner = tray != null && tray.person.displayName != null ? tray.person.displayName : "";
                    who = "La pila di ".concat(owner);
                }
                tableName = who;
                if (tray != null) {
                    int np = tray.pile.size();
                    // With np = 1 a fixed phrase is used; any other count, including zero, is
                    // written with numberWord.
                    statusLine = np == 1 ? "una cosa, oltre a quelle in vista" : numberWord(np) + " cose, oltre a quelle in vista";
                }
                break;
            }
            case "talk": {
                tableName = state.subtitle != null ? state.subtitle : "Il vostro tavolo";
                List<TavoloPerson> remotePeople = new ArrayList<>();
                for (TavoloPerson p : state.actions) {
                    if (!p.local && p.present) remotePeople.add(p);
                }
                List<String> names = new ArrayList<>();
                for (TavoloPerson p : remotePeople) names.add(p.displayName);
                // For names [A, B, C] this gives "ti sentono A, B e C"; one name gives "ti sente
                // solo A".
                statusLine = names.isEmpty() ? "ci sei solo tu" : names.size() == 1 ? "ti sente solo " + names.get(0) : "ti sentono " + ListUtil.joinToString(ListUtil.dropLast(names, 1), ", ", null, 62) + " e " + ListUtil.last(names);
                break;
            }
            case "gifts":
                tableName = "I regali";
                statusLine = "copie che hai scelto di tenere";
                break;
            case "table": {
                tableName = state.subtitle != null ? state.subtitle : "Il vostro tavolo";
                int tableSize = state.actions.size();
                int nSeated = 0;
                boolean youSeated = false;
                for (TavoloPerson p : state.actions) {
                    if (p.present) { nSeated++; }
                    if (p.local && p.present) { youSeated = true; }
                }
                // A null state.title means not yet seated, so no counts are shown.
                if (state.title == null)
                    statusLine = "ti siedi…";
                else if (nSeated <= 1 && youSeated)
                    statusLine = "ci sei solo tu, per ora · in " + numberWord(tableSize);
                else
                    statusLine = numberWord(nSeated) + " seduti · in " + numberWord(tableSize);
                break;
            }
            default:
                tableName = "";
                statusLine = "";
                break;
        }

        String tablePart = tableName;
        String statusPart = statusLine;

        // ── Trailing avatars ─────────────────────────────────────────────
        topSeats.removeAllViews();
        topSeats.setVisibility("talk".equals(screen) ? View.VISIBLE : View.GONE);
        topTitle.setMaxLines("talk".equals(screen) ? 4 : 2);

        if ("talk".equals(screen)) {
            List<TavoloPerson> others = new ArrayList<>();
            for (TavoloPerson p : state.actions) { if (!p.local) others.add(p); }
            int idx = 0;
            // At most three other people are shown. The negative start margin overlaps the
            // avatars, and the negative top and bottom margins let them extend past the row.
            for (TavoloPerson person : ListUtil.take(others, 3)) {
                InitialAvatarView av = new InitialAvatarView(this, 26.0F);
                av.setInitial(initialLetter(person.displayName));
                av.transitionTo(person.present ? SlotState5.FULL : SlotState5.ABSENT, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMarginStart(idx == 0 ? 0 : -dp(26));
                lp.topMargin = -dp(10);
                lp.bottomMargin = -dp(10);
                topSeats.addView(av, lp);
                idx++;
            }
        }

        topTitle.setText(tablePart);
        topTitle.setVisibility(tablePart.length() == 0 ? View.GONE : View.VISIBLE);

        if ("table".equals(screen) && state.title != null) {
            final GiftPanelView badge = new GiftPanelView(this, 1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(dp(6));
            topSub.addView(badge, lp);
        }

        // Fade only when staying on the table screen, the previous text was non-empty and differs,
        // and system animations are enabled; otherwise set the text at once.
        boolean needsAnim = "table".equals(screen) && "table".equals(currentScreen)
                && !topSubText.getText().toString().equals(statusPart)
                && topSubText.getText().length() > 0
                && ValueAnimator.areAnimatorsEnabled();

        if (needsAnim) {
            topSubText.animate().alpha(0f).setDuration(200)
                    .withEndAction(new SubtextUpdater(this, statusPart, 1)).start();
        } else {
            // Cancelling any running fade and restoring full alpha keeps the text visible when the
            // fade is skipped.
            topSubText.animate().cancel();
            topSubText.setAlpha(1f);
            topSubText.setText(statusPart);
        }
        // The status text is attached only when non-empty, and topSub is hidden when nothing was
        // added.
        if (statusPart.length() > 0) topSub.addView(topSubText);

        topSub.setVisibility(topSub.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        List<SocialTableSnapshot> pinnedTables = state.pinned;
        List<SocialTableSnapshot> tables = new ArrayList<>();
        String currentTableId = state.title;
        // From the pinned tables with the current table's id, the highest revision wins; on a tie,
        // the earlier one is kept.
        for (SocialTableSnapshot p : pinnedTables) {
            if (p.tableId.equals(currentTableId)) tables.add(p);
        }
        SocialTableSnapshot pinnedCurrent = null;
        if (!tables.isEmpty()) {
            SocialTableSnapshot max = tables.get(0);
            long maxRev = tables.get(0).revision;
            for (int i = 1; i < tables.size(); i++) {
                if (tables.get(i).revision > maxRev) {
                    max = tables.get(i); maxRev = tables.get(i).revision;
                }
            }
            pinnedCurrent = max;
        }
        // Relay indicator row — only on table/talk screens
        final SocialTableSnapshot showingRelay = pinnedCurrent;
        // The relay row shows only on the table and talk screens, but its text is refreshed
        // whenever a pinned current table exists.
        topRelay.setVisibility((Arrays.asList("table", "talk").contains(screen) && showingRelay != null) ? View.VISIBLE : View.GONE);
        if (showingRelay != null) {
            topRelay.setText(relayLabel(showingRelay.relayServiceId));
        }
    }

    /**
     * Checks that the card can still be left as a ticket for exactly the people seated now, then
     * asks for confirmation. Each failed check shows a notice and returns without calling onDone.
     */
    public final void offerLeaveTicket(final ObjectDescription cardId, final Transform onDone)
    {
        // Does nothing unless the activity is active, the state is not collapsed, and it is
        // visible.
        if (!active || state.collapsed || !state.visible) return;

        // Prepare the ticket only while seated at the open live table that owns this thing
        TableController tableController = controller();
        NoteSelection offered = null;
        if (tableController.connected && !tableController.state.collapsed) {
            LiveTableHandle live = tableController.liveTable;
            if (live != null) {
                AppSession session = tableController.session;
                // The live table counts only if it is the session's active table and is still
                // open; otherwise no ticket is prepared.
                if ((session != null ? session.activeTable() : null) != live || !live.isOpen()) {
                    live = null;
                }
                // Only cards owned by the live table's owner can become tickets.
                if (live != null && Objects2.areEqual(cardId.owner, live.owner.profile().userId)) {
                    List<TableCard> cards = tableController.state.extras.get(live.owner.profile().userId);
                    if (cards == null) {
                        cards = EmptyList.INSTANCE;
                    }
                    boolean listed = false;
                    for (TableCard c : cards) {
                        if (Objects2.areEqual(c.objectDescription, cardId)) {
                            listed = true;
                            break;
                        }
                    }
                    // The ticket is offered only when the card is listed in the owner's pile and
                    // findItem on the owner's profile returns null for its id.
                    if (listed && live.owner.profile().findItem(cardId.id) == null) {
                        Controller link = live.link;
                        RosterMessage roster = link.roster;
                        List<String> others = new ArrayList<>();
                        // The audience is every roster member except the owner. It becomes a set,
                        // so repeated ids count once.
                        for (String member : roster.memberIds) {
                            if (!Objects2.areEqual(member, live.owner.profile().userId)) {
                                others.add(member);
                            }
                        }
                        Set<String> audience = ListUtil.toSet(others);
                        offered = new NoteSelection(roster.tableId, roster.revision, link.token, audience, cardId);
                    }
                }
            }
        }
        NoteSelection cardBundle = offered != null
                ? new NoteSelection(offered.circleId, offered.revision, offered.token, ListUtil.toSet(offered.audience), offered.filter)
                : null;
        if (cardBundle == null) {
            showNotice("Questa cosa non si può più lasciare come biglietto. "
                    + "Risiediti e sceglila di nuovo.");
            return;
        }
        final NoteSelection card = cardBundle;

        // The single active table matching the ticket's circle and revision
        SocialTableSnapshot match = null;
        boolean found = false;
        // Exactly one ACTIVE pinned table may match the ticket's circle id and revision. A second
        // match clears the result and stops the loop, so duplicates count as no table.
        for (SocialTableSnapshot t : state.pinned) {
            if (!t.tableId.equals(card.circleId) || t.revision != card.revision || t.state != CircleState.ACTIVE) {
                continue;
            }
            if (found) {
                match = null;
                break;
            }
            match = t;
            found = true;
        }
        final SocialTableSnapshot table = match;
        // The matched table must also be the one currently seated at (state.title), not just any
        // active pinned table.
        if (table == null || !Objects2.areEqual(state.title, table.tableId)) {
            showNotice("Il tavolo è cambiato. Risiediti e scegli di nuovo.");
            return;
        }
        final List<Entry> presentUs = new ArrayList<>();
        for (Entry p : table.participants) {
            if (card.audience.contains(p.seat.member.id)) presentUs.add(p);
        }
        List<String> presentIds = new ArrayList<>();
        for (Entry p : presentUs) presentIds.add(p.seat.member.id);
        // Every audience member must be seated at the matched table. For example, audience {a, b}
        // with only a among the participants gives presentIds {a}, which is not equal, so the
        // ticket is refused. An empty match is refused too.
        if (presentUs.isEmpty() || !ListUtil.toSet(presentIds).equals(card.audience)) {
            showNotice("Non riusciamo a verificare a chi arriva questo biglietto. "
                    + "Risiediti al tavolo.");
            return;
        }
        // The gift id is captured when the dialog is built, so the click handler uses this value
        // even if activeGiftId changes while the dialog is open.
        final long giftId = activeGiftId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Lasci «" + card.filter.title + "» come biglietto?")
                .setMessage("Cosa: " + card.filter.title + " ("
                        + cardTypeLabel(card.filter.media).toLowerCase(Locale.ROOT) + ")"
                        + "\nTavolo: " + table.name
                        + "\nPer: " + ListUtil.joinToString(presentUs, ", ", new ActivityAction3(table, 1), 30)
                        + "\n\nPer due ore queste persone potranno aprirla sedendosi al "
                        + "tavolo, anche quando sei assente. Poi resta sul tavolo come "
                        + "sempre, e si vede quando sei seduto. L’originale resta nel tuo "
                        + "telefono; negli archivi degli altri non resta nessuna copia."
                        + "\n\nIl biglietto è meno protetto di quando siete al tavolo "
                        + "insieme: resta legato al telefono di chi lo riceve. Se quel "
                        + "telefono finisse in mani sbagliate, anche fra molto tempo, "
                        + "qualcuno potrebbe riuscire a leggerlo.")
                .setNegativeButton("Annulla", null)
                .setPositiveButton("Lascia per due ore", new DialogClickHandler(this, giftId, card, onDone, 1));
        AlertDialog dlg = builder.create();
        // Only one confirmation dialog is kept; any earlier one is dismissed before it is
        // replaced.
        if (confirmDialog != null) confirmDialog.dismiss();
        confirmDialog = dlg;
        dlg.setOnDismissListener(new DialogDismissListener(this, dlg, 1));
        dlg.show();
    }

    /**
     * Looks up the card in its owner's pile by id only. A missing pile or no match returns null.
     */
    public final TableCard findSeatEntry(ObjectDescription cardId)
    {
        List<TableCard> p = state.extras.get(cardId.owner);
        List<TableCard> pile = p == null ? EmptyList.INSTANCE : p;
        for (TableCard e : pile) {
            if (Objects2.areEqual(e.objectDescription.id, cardId.id)) return e;
        }
        return null;
    }
}
