package org.draranex.app;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import unnamed.ActivityTask;
import unnamed.AvatarState;
import unnamed.BlockList;
import unnamed.ButtonStyle;
import unnamed.CardRenderer;
import unnamed.Decoder;
import unnamed.EmptyContactsHolder;
import unnamed.FilterHolder;
import unnamed.FilterRequest;
import unnamed.ImageSlot;
import unnamed.InitialAvatarView;
import unnamed.InviteCheckListener;
import unnamed.LazyValue;
import unnamed.ListUtil;
import unnamed.MultiModeCodec;
import unnamed.NoItemsList;
import unnamed.NoItemsSet;
import unnamed.Objects2;
import unnamed.OperationProgressView;
import unnamed.PendingRequest;
import unnamed.PersonNameResolver;
import unnamed.RelayCatalog;
import unnamed.RelayConnection;
import unnamed.RelayOption;
import unnamed.RelayRequest;
import unnamed.RelaySubscription;
import unnamed.RenderedMedia;
import unnamed.RequestStatus;
import unnamed.Requirements;
import unnamed.RouteEntry;
import unnamed.ScanSession;
import unnamed.ScanState;
import unnamed.Scheduler;
import unnamed.SessionStatus;
import unnamed.ShownNote;
import unnamed.SocialKnownContact;
import unnamed.SocialTableSnapshot;
import unnamed.StreamHandle;
import unnamed.StringUtils;
import unnamed.TableComposerView;
import unnamed.TableController;
import unnamed.TableProtocol;
import unnamed.TableSession;
import unnamed.TavoloHandler;
import unnamed.TavoloPage;
import unnamed.TextJoiner;
import unnamed.UiAction;
import unnamed.ValuePair;
import unnamed.VisibleMedia;

public final class DraraNexTavoloActivity extends Activity {
    public FilterRequest filterRequest;
    public boolean importing;
    public Uri imageUri;
    public long importGeneration;
    public boolean imageLoaded;
    public boolean decodingImage;
    public boolean imageReady;
    public byte[] imageBytes;
    public Bitmap photoBitmap;
    public UiAction qrScanner;
    public long tableGeneration;
    public ImageView photoPreview;
    public EditText inputField;
    public LinearLayout photoPanel;
    public String importLabel;
    public ScanSession scanSession;
    public PendingRequest pendingRequest;
    public TableSession activeSession;
    public SocialTableSnapshot revisedTable;
    public RelaySubscription liveSubscription;
    public LinearLayout contactsContainer;
    public LinkedHashSet selectedAccounts;
    public LinearLayout rootLayout;
    public LinkedHashMap nicknames;
    public LinkedHashMap tableAliases;
    public LinearLayout headerLayout;
    public String draftText;
    public ScrollView scrollView;
    public LinearLayout tableFooter;
    public TextView statusView;
    public LinearLayout bodyLayout;
    public Button actionButton;
    public TextView titleView;
    public LinearLayout relayContainer;
    public TextView selectionNotice;
    public Button proposeButton;
    public TextView footerView;
    public String pendingTableId;
    public OperationProgressView operationProgress;
    public RelaySubscription tableSubscription;
    public LinearLayout contentLayout;
    public CardRenderer cardRenderer;
    public TableComposerView composerPanel;
    public Button backButton;
    public SessionStatus sessionStatus;
    public FilterHolder filterHolder;
    public RelayRequest activeRequest;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String currentView = "tables";
    public final LinkedHashMap cachedTables = new LinkedHashMap<>();
    public String importText = "";
    public final LazyValue scheduler;
    public final MultiModeCodec flowBuffer;
    public List availableContacts;
    public final HashSet lockedViews;
    public final HashSet disabledViews;
    public final ArrayList shownNotes;
    public final HashSet imageRequests;
    public final IdentityHashMap identityCache;
    public final ArrayList cachedImages;
    public final HashMap imageCache;
    public final HashMap cardBindings;
    public final HashMap paletteMap;
    public final HashMap rankMap;
    public final HashMap sessionCache;
    public final AtomicLong idCounter;
    public final LinkedHashMap tableDrafts;
    public final HashMap avatarCache;
    public final HashSet expandedTables;

    public final void renderContacts() {
        // Rendering silently does nothing until the container, the selection and the nickname map
        // exist.
        if (contactsContainer == null) {
            return;
        }
        LinkedHashSet<String> pendingItems = this.selectedAccounts;
        if (pendingItems == null) {
            return;
        }
        LinkedHashMap nicknames = this.nicknames;
        if (nicknames == null) {
            return;
        }
        // lockedViews is rebuilt from the relay panel's disabled views, so renderRelayPanel must
        // collect those before this runs.
        lockedViews.clear();
        lockedViews.addAll(disabledViews);
        contactsContainer.removeAllViews();
        EmptyContactsHolder style = state.style;
        RelayOption relayRecord = selectedRelay();
        // Even when only a hint is shown, the propose controls and seats are still refreshed.
        if (style == null || relayRecord == null) {
            contactsContainer.addView(TableProtocol.q0(this, style == null ? "Le persone compariranno dopo la lettura dei relay." : "Scegli il relay per vedere chi puoi invitare.", 12.5f), TableProtocol.X(this, 10, 0, 0, 28));
            updateProposeControls();
            updateSeats();
            return;
        }
        // People already seated at the table being revised are not offered again.
        Set skipSet = NoItemsSet.INSTANCE;
        if (revisedTable != null) {
            // For a revised table, params maps its table id to the account ids already seated.
            Set paramsEntry = (Set) state.params.get(revisedTable.tableId);
            if (paramsEntry != null) {
                skipSet = paramsEntry;
            }
        }

        // A relay with no member list is treated as having no contacts.
        List<SocialKnownContact> relayContacts = (List<SocialKnownContact>) ((Map) style.memberIds).get(relayRecord.relayId);
        if (relayContacts == null) {
            relayContacts = (List<SocialKnownContact>) NoItemsList.INSTANCE;
        }

        List<SocialKnownContact> members = new ArrayList<>();
        Set<String> seenAccountIdsRelay = new HashSet<>();
        // Duplicate account ids from the relay list collapse to their first occurrence.
        for (SocialKnownContact relayContact : relayContacts) {
            if (seenAccountIdsRelay.add(relayContact.accountId)) {
                members.add(relayContact);
            }
        }

        List<SocialKnownContact> available = new ArrayList<>();
        for (SocialKnownContact relayContact : members) {
            if (!skipSet.contains(relayContact.accountId)) {
                available.add(relayContact);
            }
        }
        // Only deduplicated contacts not already seated at the revised table are offered.
        availableContacts = available;

        List<String> idList = new ArrayList<>();
        for (SocialKnownContact relayContact : available) {
            idList.add(relayContact.accountId);
        }
        Set ids = ListUtil.toSet(idList);

        // Stale ids are gathered before retainAll so the notice can still name them. The notice is
        // only shown here, never hidden.
        List<String> stale = new ArrayList<>();
        for (String acc : pendingItems) {
            if (!ids.contains(acc)) {
                stale.add(acc);
            }
        }

        pendingItems.retainAll(ids);
        if (!stale.isEmpty() && selectionNotice != null) {
            selectionNotice.setText("Da riconoscere su questo relay: " + ListUtil.join(stale, ", ", new PersonNameResolver(style, this), 30) + ". Sono state tolte dalla selezione.");
            selectionNotice.setVisibility(View.VISIBLE);
        }

        for (SocialKnownContact person : available) {
            boolean relayReady = relayRecord.enabled;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            String accountId = person.accountId;
            String label = person.displayName;
            EditText aliasInput = createAliasField(accountId, "Soprannome in questo tavolo (facoltativo)", nicknames);
            aliasInput.setVisibility(pendingItems.contains(accountId) ? View.VISIBLE : View.GONE);
            LinearLayout personRow = new LinearLayout(this);
            personRow.setOrientation(LinearLayout.HORIZONTAL);
            personRow.setGravity(16);
            InitialAvatarView avatar = new InitialAvatarView(this, 34.0f);
            avatar.setInitial(initialLetter(label));
            avatar.transitionTo(AvatarState.SET, false);
            avatar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            personRow.addView(avatar);

            CheckBox checkbox = new CheckBox(this);
            int sameDisplayNames = 0;
            for (SocialKnownContact item : available) {
                if (Objects2.areEqual(item.displayName, label)) {
                    sameDisplayNames += 1;
                }
            }

            // Homonyms get a short account id suffix so they can be told apart.
            String labelText = label;
            if (sameDisplayNames > 1) {
                // With two "Anna" entries and id "a1b2c3d4", the label becomes "Anna · a1b2c3".
                labelText = TextJoiner.concat(label, " \u00b7 ", StringUtils.takeFirst(6, accountId));
            }

            checkbox.setText(labelText);
            checkbox.setTypeface(TableProtocol.m0(this, 450));
            checkbox.setFontVariationSettings("'opsz' 18, 'wght' 450");
            checkbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            checkbox.setTextColor(getPalette().e);
            checkbox.setMinHeight(dp(54));
            checkbox.setButtonTintList(ColorStateList.valueOf(getPalette().e));
            // The checked state is set from pendingItems on every render rather than from saved
            // view state.
            checkbox.setSaveEnabled(false);
            checkbox.setTag("table-contact:".concat(accountId));
            checkbox.setChecked(pendingItems.contains(accountId));
            // Rows on a disabled relay cannot be toggled, and they are tracked in lockedViews
            // together with the relay panel's disabled views.
            checkbox.setEnabled(relayReady);
            if (!relayReady) {
                lockedViews.add(checkbox);
            }

            checkbox.setOnCheckedChangeListener(new InviteCheckListener(relayReady, this, pendingItems, person, aliasInput));
            personRow.addView(checkbox, new LinearLayout.LayoutParams(0, -2, 1.0f));

            row.addView(personRow);
            row.addView(aliasInput, TableProtocol.X(this, 2, 0, 0, 28));
            contactsContainer.addView(row, TableProtocol.X(this, 4, 0, 0, 28));
        }

        // The hint is added after the loop, and the add button is appended below it in every case.
        if (available.isEmpty()) {
            contactsContainer.addView(TableProtocol.q0(this, "Prima conosci almeno una persona: di persona con un QR, o con un invito.", 12.5f), TableProtocol.X(this, 10, 0, 0, 28));
        }

        View addButton = TableProtocol.p(this, "Conosci qualcuno", ButtonStyle.GHOST, "table-proposal-add-person", "people", new TavoloHandler(this, 10), 32);
        // The add button follows the relay's enabled flag just like the checkboxes do.
        if (!relayRecord.enabled) {
            addButton.setEnabled(false);
            lockedViews.add(addButton);
        }

        contactsContainer.addView(addButton, TableProtocol.X(this, 8, 0, 0, 28));
        setExpanded(contactsContainer, !state.collapsed);
        updateProposeControls();
        updateSeats();
    }

    public final void renderRelayPanel() {
        if (relayContainer == null) {
            return;
        }
        relayContainer.removeAllViews();
        // The set is emptied here and refilled at the end of the method from the rebuilt panel.
        disabledViews.clear();
        EmptyContactsHolder style = state.style;
        ButtonStyle ghost = ButtonStyle.GHOST;
        if (style == null) {
            relayContainer.addView(TableProtocol.q0(this, state.anchor == null ? "Leggiamo i tuoi relay\u2026" : state.anchor, 12.5f));
            if (state.anchor != null) {
                relayContainer.addView(TableProtocol.p(this, "Riprova", ghost, "table-relay-retry", null, new TavoloHandler(this, 11), 48));
            }
        } else {
            RelayCatalog catalog = (RelayCatalog) style.peer;
            if (revisedTable == null) {
                // The catalog must reach flowBuffer before its secondary value is read as the
                // picker's current relay.
                flowBuffer.handleEvent(catalog);
                relayContainer.addView(Decoder.buildRelayPicker(this, catalog, (RelayOption) flowBuffer.secondary, new PersonNameResolver(this, style), new ActivityTask(this, 3), "table-relay"));
            } else {
                // A table under revision stays on the relay it was created on.
                View relayLabel = TableProtocol.R(this, relayLabel(revisedTable.relayServiceId), 14.0f, 500, getPalette().f);
                relayLabel.setTag("table-revision-relay");
                relayContainer.addView(relayLabel);
                relayContainer.addView(TableProtocol.q0(this, "Questo tavolo resta sul relay su cui \u00e8 nato.", 13.0f));
                RelayOption entry = selectedRelay();
                // A selected relay that is disabled shows its own reason. The generic text appears
                // only when no relay is selected.
                if (entry == null || !entry.enabled) {
                    RelayOption secondary = selectedRelay();
                    String message = secondary != null ? secondary.reason : "Il relay di questo tavolo non \u00e8 disponibile.";
                    relayContainer.addView(TableProtocol.q0(this, message, 13.0f));
                    relayContainer.addView(TableProtocol.p(this, "I tuoi relay", ghost, "table-revision-relay-manage", null, new TavoloHandler(this, 12), 48));
                }
            }
        }

        // The disabled views must be collected before renderContacts, which copies them into
        // lockedViews.
        collectDisabledViews(this, relayContainer);
        renderContacts();
    }

    public final void resetImport() {
        // The counter advances on every reset, so any generation value captured before this call
        // no longer matches afterwards.
        importGeneration += 1L;
        ScanSession session = scanSession;
        if (session != null) {
            ScanState current = session.state;
            ScanState ended = ScanState.ENDED;
            // onEnded fires at most once per session. A session already ENDED is only dropped.
            if (current != ended) {
                session.state = ended;
                session.callbacks.onEnded();
            }
        }
        scanSession = null;
        ((Scheduler) scheduler.getValue()).shutdown();
        PendingRequest request = pendingRequest;
        if (request != null) {
            request.cancel();
        }
        pendingRequest = null;
        RelayRequest relayRequest = this.activeRequest;
        if (relayRequest != null) {
            TableController controller = tableController();
            ((AtomicReference) relayRequest.control.status).set(RequestStatus.CANCELLED);
            AtomicReference requestRef = controller.requestRef;
            // Clear the controller's reference only if it still points at this request.
            while (!requestRef.compareAndSet(relayRequest, null) && requestRef.get() == relayRequest) {}
        }
        this.activeRequest = null;
        importing = false;
        imageUri = null;
        decodingImage = false;
        imageReady = false;
        byte[] bytes = imageBytes;
        // The raw image bytes are zeroed in place before the reference is dropped.
        if (bytes != null) {
            // Wipe the raw image data before dropping it.
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        imageBytes = null;
        UiAction scanner = qrScanner;
        if (scanner != null) {
            scanner.stop();
        }
        qrScanner = null;
        ImageView preview = photoPreview;
        if (preview != null) {
            // The preview lets go of the image before the bitmap is recycled below, so the view
            // never draws a recycled bitmap.
            preview.setImageDrawable(null);
        }
        photoPreview = null;
        Bitmap bitmap = photoBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        photoBitmap = null;
        EditText input = inputField;
        if (input != null) {
            // The field is emptied before the reference to it is dropped.
            input.setText("");
        }
        inputField = null;
        photoPanel = null;
        importText = "";
        importLabel = null;
    }

    public final String relayLabel(String str) {
        RelayOption relay = null;
        EmptyContactsHolder style = state.style;
        if (style != null) {
            relay = ((RelayCatalog) style.relay).findEntry(str);
        }
        // A known relay shows its label. A null id gives "Relay · Relay installato". An unknown id
        // shows "Relay · Relay " plus its first 12 characters.
        return "Relay \u00b7 ".concat(relay != null ? relay.label : str == null ? "Relay installato" : "Relay ".concat(StringUtils.takeFirst(12, str)));
    }

    public final void applyRelayFilter(Set keepCardIds) {
        FilterHolder filterHolder = this.filterHolder;
        if (filterHolder != null) {
            filterHolder.release();
        }
        this.filterHolder = null;
        filterRequest = null;
        TableComposerView pending = composerPanel;
        if (pending != null) {
            pending.setEnabled(false);
            pending.dispose();
        }
        composerPanel = null;
        // tableFooter must be set up before this runs, otherwise throwUninitialized is reached.
        ViewGroup viewGroup = tableFooter;
        if (viewGroup == null) {
            Objects2.throwUninitialized("tableFooter");
            throw null;
        }
        viewGroup.removeAllViews();
        View footerView = tableFooter;
        if (footerView == null) {
            Objects2.throwUninitialized("tableFooter");
            throw null;
        }
        footerView.setVisibility(View.GONE);
        cardRenderer = null;
        cachedTables.clear();
        for (ImageSlot imageSlot : (HashSet<ImageSlot>) imageRequests) {
            // Each slot is flagged and emptied while holding its own monitor, so the flag and the
            // cleared image change together for code synchronizing on the same slot.
            synchronized (imageSlot) {
                imageSlot.released = true;
                RenderedMedia image = imageSlot.image;
                if (image != null && image.bitmap != null) {
                    image.bitmap.recycle();
                }
                imageSlot.image = null;
            }
        }
        imageRequests.clear();
        Iterator<RouteEntry> iterator = ((Iterable<RouteEntry>) identityCache.values()).iterator();
        while (iterator.hasNext()) {
            iterator.next().loader.cancel();
        }
        identityCache.clear();
        for (Object shownNote : ListUtil.toList(shownNotes)) {
            releaseTableSlot((ShownNote) shownNote);
        }
        // The table generation and the id counter always move together. A generation of 3 becomes
        // 4 for both.
        long generation = tableGeneration + 1;
        tableGeneration = generation;
        idCounter.set(generation);
        cardBindings.clear();
        rankMap.clear();
        sessionCache.clear();
        activeSession = null;
        liveSubscription = null;
        // A null keepCardIds clears every palette entry. Otherwise only the kept card ids keep
        // their palette.
        paletteMap.keySet().retainAll(keepCardIds == null ? NoItemsSet.INSTANCE : keepCardIds);
        TableController controller = tableController();
        if (keepCardIds == null) {
            controller.resetCaches();
        } else {
            // At most 8 card ids may be kept. The check runs only after the footer, image slots,
            // shown notes and caches above have already been released, and a failure returns
            // before media carry-over.
            if (keepCardIds.size() > 8) {
                Requirements.fail("Failed requirement.");
                return;
            }
            BlockList blockList = controller.blockList;
            Set keys;
            if (blockList == null) {
                keys = ListUtil.toSet(keepCardIds);
            } else {
                // Keys look like "relay:id"; blocked ones are dropped.
                LinkedHashSet allowed = new LinkedHashSet<>();
                for (Object item : keepCardIds) {
                    String key = (String) item;
                    // Keys split at the first separator the helper reports. "r1:abc" becomes relay
                    // "r1" and id "abc". A separator at index 0 or on the last character gives no
                    // split, and such keys are kept without a block check.
                    int separator = StringUtils.findChar(key, ':', 6);
                    ValuePair parts;
                    if (separator > 0 && separator != key.length() - 1) {
                        parts = new ValuePair(key.substring(0, separator), key.substring(separator + 1));
                    } else {
                        parts = null;
                    }
                    if (parts != null) {
                        String relay = (String) parts.first;
                        String id = (String) parts.second;
                        if (TableController.isBlocked(blockList, relay, id)) {
                            continue;
                        }
                    }
                    allowed.add(item);
                }
                keys = allowed;
            }
            controller.subscribedKeys = keys;
            RelayConnection connection = controller.connection;
            if (keys.size() > 8) {
                Requirements.fail("Failed requirement.");
                return;
            }
            synchronized (connection) {
                ListUtil.toSet(keys);
            }
            ((AbstractMap) controller.pendingByKey).keySet().retainAll(keys);
            ArrayList staleEntries = new ArrayList<>();
            for (Object entry : (Iterable) controller.subscriptions.entrySet()) {
                if (!keys.contains(((Map.Entry) entry).getKey())) {
                    staleEntries.add(entry);
                }
            }
            // Stale entries are collected first and removed in a second pass, so the map is not
            // changed while its entry set is iterated. The two-argument remove drops a key only if
            // it still maps to this exact subscription, so a replacement put in meanwhile is not
            // closed away.
            for (Object item : staleEntries) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                RelaySubscription subscription = (RelaySubscription) entry.getValue();
                controller.subscriptions.remove(key, subscription);
                subscription.close();
            }
            // Every open stream is closed whatever its key, unlike subscriptions, which are closed
            // only when their key was dropped.
            ConcurrentHashMap.KeySetView streams = controller.openStreams;
            for (StreamHandle handle : (ConcurrentHashMap.KeySetView<StreamHandle, ?>) streams) {
                handle.close();
            }
            controller.openStreams.clear();
        }

        // Media still shown for kept cards is carried over; the rest is released.
        HashMap hashMap = new HashMap();
        for (VisibleMedia visibleMedia : (ArrayList<VisibleMedia>) cachedImages) {
            visibleMedia.container.removeAllViews();
            // A media entry is carried over only if it is small, its key is kept, its visual is
            // still valid, it has a bitmap or text, and no entry for that key was taken yet. The
            // first match per key wins, and later duplicates fall through and have their bitmaps
            // recycled.
            if (keepCardIds != null && visibleMedia.small && keepCardIds.contains(visibleMedia.key) && visibleMedia.visual.isValid()
                    && (visibleMedia.bitmap != null || visibleMedia.text != null) && !hashMap.containsKey(visibleMedia.key)) {
                hashMap.put(visibleMedia.key, visibleMedia);
                continue;
            }
            if (visibleMedia.bitmap != null) {
                visibleMedia.bitmap.recycle();
            }
        }
        cachedImages.clear();
        for (Object entrySet0 : ((Iterable) imageCache.entrySet())) {
            Map.Entry entry2 = (Map.Entry) entrySet0;
            String str = (String) entry2.getKey();
            VisibleMedia visibleMedia2 = (VisibleMedia) entry2.getValue();
            if (keepCardIds != null && keepCardIds.contains(str) && visibleMedia2.visual.isValid() && !hashMap.containsKey(str)) {
                hashMap.put(str, visibleMedia2);
                continue;
            }
            // The recycle is skipped when the carried entry for this key is this same object, so a
            // bitmap kept from cachedImages is never recycled through imageCache.
            if (hashMap.get(str) != visibleMedia2 && visibleMedia2.bitmap != null) {
                visibleMedia2.bitmap.recycle();
            }
        }
        imageCache.clear();
        // imageCache ends up holding only carried entries. With a null keepCardIds it ends up
        // empty.
        imageCache.putAll(hashMap);
        tableSubscription = null;
        contentLayout = null;
    }
}
