package org.draranex.app;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import unnamed.ActivityAction;
import unnamed.ActivityCallback;
import unnamed.ButtonStyle;
import unnamed.CardMetrics;
import unnamed.CollectionUtils;
import unnamed.ContentCallback;
import unnamed.ContentHandle;
import unnamed.ContentService;
import unnamed.ContentTask;
import unnamed.EmptyItemList;
import unnamed.Gallery;
import unnamed.Holder;
import unnamed.ImageCache;
import unnamed.ItemKind;
import unnamed.MapUtils;
import unnamed.MathUtils;
import unnamed.Member;
import unnamed.Motion;
import unnamed.NoteAction;
import unnamed.NoteRefreshAction;
import unnamed.NoteStatusCallback;
import unnamed.NotesLoadedCallback;
import unnamed.OpenRequest;
import unnamed.PeerSession;
import unnamed.PendingLoad;
import unnamed.PostedCallback;
import unnamed.RevealEndListener;
import unnamed.RevealFrame;
import unnamed.RevealUpdateListener;
import unnamed.Selection;
import unnamed.ServiceTask;
import unnamed.StateSnapshot;
import unnamed.StringConcat;
import unnamed.SyncSession;
import unnamed.Table;
import unnamed.TableEntry;
import unnamed.TableItem;
import unnamed.TableState;
import unnamed.TaggedAction;
import unnamed.ThumbnailLoader;
import unnamed.Ui;
import unnamed.Unreachable;

/**
 * Screen state lives in plain fields and is changed on the main thread. Callbacks are built with
 * the renderGeneration or loadGeneration current at that moment, so they can tell whether the
 * screen has moved on since.
 */
public final class DraraNexTavoloActivity extends Activity {
    public Selection selection;
    public Table currentTable;
    public long startedAt;
    public boolean expanded;
    public long renderGeneration;
    public EditText input;
    public String pendingText;
    public SyncSession syncSession;
    public boolean resumed;
    public Gallery gallery;
    public PendingLoad pendingLocalLoad;
    public ContentHandle pendingLocalContent;
    public LinearLayout root;
    public LinkedHashMap optionViews;
    public LinearLayout body;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public LinearLayout footerLayout;
    public int animationStep;
    public long lastRefreshAt;
    public TextView titleView;
    public OpenRequest openRequest;
    public LinearLayout headerLayout;
    public boolean leaving;
    public boolean giftsRequested;
    public boolean giftsLoaded;
    public long loadGeneration;
    public RevealFrame frame;
    public Button actionButton;
    public TextView statusText;
    public boolean giftsLoading;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TableState tableState = new TableState();
    public String screen = "tables";
    public String query = "";
    public final ImageCache imageCache;
    public final LinkedHashMap cardViews;
    public List items;
    public final HashMap pendingLoads;
    public final HashMap pendingSince;
    public final HashSet seenIds;

    /** Shrinks a snapshot of the screen away while the frame reveals the given view. */
    public final void revealFrom(View view) {
        // With system animations turned off there is nothing to play, so the reveal is skipped and
        // the view just appears.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        // Bitmap.createBitmap throws for a zero width or height, and a detached view has no
        // position inside the root, so both cases bail out before allocating anything.
        if (root.getWidth() == 0 || root.getHeight() == 0 || !view.isAttachedToWindow()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        ImageView snapshot = new ImageView(this);
        snapshot.setImageBitmap(bitmap);
        snapshot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Index 0 puts the snapshot beneath the frame's other children, so it only shows behind
        // the reveal.
        frame.addView(snapshot, 0, new FrameLayout.LayoutParams(root.getWidth(), root.getHeight()));
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        try {
            // This throws IllegalArgumentException when the view is not a descendant of root,
            // hence the catch below.
            root.offsetDescendantRectToMyCoords(view, rect);
        } catch (Throwable e) {
            // The view is no longer inside the root: drop the snapshot and skip the animation.
            frame.removeView(snapshot);
            // The snapshot was the only holder of this bitmap, so its memory is released at once.
            bitmap.recycle();
            return;
        }
        Rect fullRect = new Rect(0, 0, root.getWidth(), root.getHeight());
        RevealFrame revealFrame = frame;
        revealFrame.startReveal(root, new RectF(rect), dp(22));
        // Uses the same 760 ms and the same easing as the progress animator below, so the
        // shrinking snapshot and the growing reveal stay in step.
        ViewPropertyAnimator animator = snapshot.animate().scaleX(0.94F).scaleY(0.94F).alpha(0.7F)
                .setDuration(760L);
        PathInterpolator easing = Motion.EASING;
        animator.setInterpolator(easing).start();
        ValueAnimator progress = ValueAnimator.ofFloat(0.0F, 1.0F);
        progress.setDuration(760L);
        progress.setInterpolator(easing);
        progress.addUpdateListener(new RevealUpdateListener(revealFrame, this, rect, fullRect, 0));
        progress.addListener(new RevealEndListener(revealFrame, this, snapshot, bitmap));
        progress.start();
    }

    public final void openGifts() {
        // Incremented before the state is cleared, so any load started under the old value now
        // carries a stale generation.
        loadGeneration += 1L;
        giftsLoading = false;
        items = EmptyItemList.INSTANCE;
        giftsLoaded = false;
        openRequest = null;
        selection = null;
        screen = "gifts";
        giftsRequested = true;
        showBanner(null);
        render();
    }

    public final void addItemCard(Gallery gallery, LinearLayout layout, TableItem item, CardMetrics metrics, int size,
            Selection selection) {
        gallery.layouts.add(layout);
        // Twice the card's pixel size, kept within 144..256 px. For example, 60 px gives 120,
        // raised to 144; 200 px gives 400, capped at 256.
        int thumbSize = MathUtils.clamp(dp(size) * 2, 144, 256);
        ThumbnailLoader loader = new ThumbnailLoader(new ActivityAction(this, 1), new ActivityCallback(this, 6),
                new TaggedAction(16, gallery));
        gallery.loaders.add(loader);
        bindItemCard(gallery, this, loader, selection, metrics, thumbSize, layout, item, size);
    }

    public final void loadItemContent(TableItem item, LinearLayout layout, boolean immediate, int size) {
        TableEntry entry = findEntry(item);
        // A withdrawn entry is never loaded, whoever owns it.
        if (entry != null && entry.withdrawn) {
            showWithdrawn(layout);
            return;
        }
        // Captured now so the callback can ignore a result that arrives after a later render.
        long generation = renderGeneration;
        String key = item.ownerId + ":" + item.id;
        String ownerId = item.ownerId;
        Member localMember = null;
        for (Object element : tableState.members) {
            if (((Member) element).isLocal) {
                localMember = (Member) element;
                break;
            }
        }
        // When no member is local, every item that has an owner id counts as someone else's.
        if (!Objects.equals(ownerId, localMember != null ? localMember.id : null)) {
            // Someone else's item: it has to come from the other phone.
            if (immediate) {
                // Only one immediate remote load is kept. A newer one replaces the previous one,
                // and any content already received for it is cleared.
                setItemState(4, item, layout);
                pendingLocalLoad = new PendingLoad(size, item, layout);
                pendingLocalContent = null;
                reconnect();
                return;
            }
            // A non-immediate remote load for the same key replaces the earlier entry before the
            // request goes out.
            pendingLoads.put(key, new PendingLoad(size, item, layout));
            requestRemoteContent(key, (PendingLoad) MapUtils.getValue(pendingLoads, key));
            return;
        }
        // Small, non-immediate local loads are recorded along with the time they started.
        if (!immediate && size < 112) {
            pendingLoads.put(key, new PendingLoad(size, item, layout));
            pendingSince.put(key, SystemClock.uptimeMillis());
        }
        ContentService service = contentService();
        String itemOwnerId = item.ownerId;
        String itemId = item.id;
        ContentCallback callback = new ContentCallback(generation, this, key, size, layout, immediate);
        // Read before the task is queued, so the task can detect that the service changed in the
        // meantime.
        long serviceGeneration = service.generation.get();
        PeerSession session = service.session;
        // The service only serves items owned by its own session's member. Everything else ends in
        // a null result.
        if (session != null && service.ready && itemOwnerId.equals(session.account.profile().memberId)) {
            String handleKey = StringConcat.triple(itemOwnerId, ":", itemId);
            // A key the service does not hold locally gets an immediate null result instead of a
            // task.
            if (!service.localKeys.contains(handleKey)) {
                callback.onResult(null);
                return;
            }
            ContentHandle cached = (ContentHandle) service.openHandles.get(handleKey);
            if (cached != null && cached.isValid()) {
                callback.onResult(cached);
                return;
            }
            // An invalid handle is taken out and closed before a new one is opened for the same
            // key.
            ContentHandle stale = (ContentHandle) service.openHandles.remove(handleKey);
            if (stale != null) {
                stale.close();
            }
            AtomicReference reference = new AtomicReference<>(callback);
            // putIfAbsent keeps at most one running load per key.
            AtomicReference existing = (AtomicReference) service.pendingCallbacks.putIfAbsent(handleKey, reference);
            if (existing != null) {
                // A load is already running: only the newest callback gets the result.
                existing.set(callback);
                return;
            }
            // Taken on this thread before the work is handed to the executor.
            StateSnapshot snapshot = service.store.snapshot();
            try {
                service.executor.execute(new ContentTask(service, snapshot, serviceGeneration, session, handleKey,
                        reference, itemId, 1));
                return;
            } catch (RejectedExecutionException e) {
                // The two-argument remove only drops the entry if it still maps to this reference,
                // so a newer registration is left alone.
                service.pendingCallbacks.remove(handleKey, reference);
                service.mainHandler.post(new PostedCallback(10, reference));
                return;
            }
        }
        callback.onResult(null);
    }

    public final void showInfo(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ho capito", null).show();
    }

    public final void buildNotesSection() {
        Table table = currentTable;
        if (table == null) {
            return;
        }
        String tableId = table.id;
        // Notes are only shown to someone seated at this very table.
        if (!Objects.equals(tableState.seatedTableId, tableId)) {
            body.addView(Ui.hint(this, "Siediti a questo tavolo per leggere o lasciare un biglietto."));
            return;
        }
        long generation = renderGeneration;
        body.addView(Ui.sectionHeader(this, "Per te", false), Ui.marginParams(this, 8, 0, 0, 28));
        LinearLayout inbox = new LinearLayout(this);
        inbox.setOrientation(LinearLayout.VERTICAL);
        body.addView(inbox, Ui.marginParams(this, 10, 0, 0, 28));
        TextView noticeText = Ui.bodyText(this, "", 13.5F);
        View divider = new View(this);
        divider.setBackgroundColor(theme().dividerColor);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
        dividerParams.topMargin = dp(26);
        dividerParams.bottomMargin = dp(18);
        body.addView(divider, dividerParams);
        TextView noteStatus = Ui.bodyText(this, "", 14.0F);
        // The holders are filled in after the buttons exist. Every NoteAction needs the retry,
        // cancel and check buttons, including its own.
        Holder retryRef = new Holder();
        Holder cancelRef = new Holder();
        Holder checkRef = new Holder();
        body.addView(Ui.title(this, "Lascia un biglietto", 24.0F));
        body.addView(Ui.bodyText(this,
                "Una delle tue cose sul tavolo, per chi passa mentre non ci sei. Per due ore chi siede a questo tavolo pu\u00f2 aprirla anche se sei assente; poi sparisce da sola, e la cosa resta sul tavolo come sempre.",
                12.5F), Ui.marginParams(this, 6, 0, 0, 28));
        LinearLayout warning = Ui.card(this);
        warning.addView(Ui.bodyText(this,
                "Il biglietto \u00e8 meno protetto di quando siete al tavolo insieme. Per poter essere letto mentre non ci sei, resta legato al telefono di chi lo riceve: se quel telefono finisse in mani sbagliate, anche fra molto tempo, qualcuno potrebbe riuscire a leggerlo. Quello che vi mostrate mentre siete insieme al tavolo resta al sicuro anche dopo.",
                13.5F));
        body.addView(warning, Ui.marginParams(this, 12, 0, 0, 28));
        body.addView(noteStatus, Ui.marginParams(this, 12, 0, 0, 28));
        body.addView(noticeText, Ui.marginParams(this, 8, 0, 0, 28));

        // The local member, only when there is exactly one.
        Member localMember = null;
        boolean matched = false;
        for (Object element : tableState.members) {
            if (!((Member) element).isLocal) {
                continue;
            }
            // A second local member makes the choice ambiguous, so no member is used and no items
            // are offered.
            if (matched) {
                localMember = null;
                break;
            }
            localMember = (Member) element;
            matched = true;
        }
        EmptyItemList none = EmptyItemList.INSTANCE;
        List entries = null;
        if (localMember != null) {
            // A member with no entries gets an empty list, not null.
            entries = (List) tableState.entriesByMember.get(localMember.id);
            if (entries == null) {
                entries = none;
            }
        }
        if (entries == null) {
            entries = none;
        }
        ArrayList candidates = new ArrayList<>();
        for (Object element : entries) {
            TableEntry entry = (TableEntry) element;
            // Reserved or withdrawn entries cannot become notes.
            if (entry.reservedFor == null && !entry.withdrawn) {
                candidates.add(element);
            }
        }
        ArrayList candidateItems = new ArrayList<>(CollectionUtils.sizeOrDefault(candidates));
        for (int index = 0; index < candidates.size(); index++) {
            candidateItems.add(((TableEntry) candidates.get(index)).item);
        }
        ArrayList ownItems = new ArrayList<>();
        for (int index = 0; index < candidateItems.size(); index++) {
            Object element = candidateItems.get(index);
            TableItem item = (TableItem) element;
            if (Objects.equals(item.ownerId, localMember != null ? localMember.id : null)) {
                // PDF items are never offered as notes.
                if (item.kind != ItemKind.PDF) {
                    ownItems.add(element);
                }
            }
        }
        HashSet seen = new HashSet<>();
        ArrayList noteItems = new ArrayList<>();
        for (int index = 0; index < ownItems.size(); index++) {
            Object element = ownItems.get(index);
            // Keeps the first item for each id and drops later duplicates.
            if (seen.add(((TableItem) element).id)) {
                noteItems.add(element);
            }
        }
        // The hint separates "only reserved items exist" from "nothing has been placed yet".
        if (noteItems.isEmpty()) {
            List localEntries = null;
            if (localMember != null) {
                localEntries = (List) tableState.entriesByMember.get(localMember.id);
                if (localEntries == null) {
                    localEntries = none;
                }
            }
            if (localEntries == null) {
                localEntries = none;
            }
            boolean hasReserved = false;
            for (Object element : localEntries) {
                if (((TableEntry) element).reservedFor != null) {
                    hasReserved = true;
                    break;
                }
            }
            String message = hasReserved
                    ? "I biglietti sono per tutto il tavolo. Le cose riservate non possono diventare biglietti."
                    : "Metti prima una foto, un documento o un pensiero sul tavolo con \u00abMetti sul tavolo\u00bb.";
            body.addView(Ui.bodyText(this, message, 12.5F), Ui.marginParams(this, 12, 0, 0, 28));
        }
        ButtonStyle soft = ButtonStyle.SOFT;
        for (int index = 0; index < noteItems.size(); index++) {
            TableItem item = (TableItem) noteItems.get(index);
            String title = item.title;
            String tag = StringConcat.pair("note-select:", item.id);
            // Only ordinals 0 to 3 have an icon. Any other kind goes to Unreachable.fail and the
            // section stops here.
            int ordinal = item.kind.ordinal();
            String icon;
            if (ordinal == 0) {
                icon = "pen";
            } else if (ordinal == 1) {
                icon = "photo";
            } else if (ordinal == 2 || ordinal == 3) {
                icon = "doc";
            } else {
                Unreachable.fail();
                return;
            }
            TextView itemButton = Ui.button(this, title, soft, tag, icon,
                    new NoteAction(this, item, generation, noteStatus, retryRef, cancelRef, checkRef, 3), 32);
            itemButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            body.addView(itemButton, Ui.marginParams(this, 10, 0, 0, 28));
        }
        Button retryButton = Ui.button(this, "Riprova l\u2019invio", soft, "note-retry", null,
                new NoteAction(this, table, generation, noteStatus, retryRef, cancelRef, checkRef, 0), 48);
        retryRef.value = retryButton;
        body.addView(retryButton, Ui.marginParams(this, 12, 0, 0, 28));
        ButtonStyle ghost = ButtonStyle.GHOST;
        Button cancelButton = Ui.button(this, "Ritira il biglietto", ghost, "note-cancel", null,
                new NoteAction(this, table, generation, noteStatus, retryRef, cancelRef, checkRef, 1), 48);
        cancelRef.value = cancelButton;
        body.addView(cancelButton, Ui.marginParams(this, 6, 0, 0, 28));
        Button checkButton = Ui.button(this, "Controlla l\u2019invio", ghost, null, null,
                new NoteAction(this, table, generation, noteStatus, retryRef, cancelRef, checkRef, 2), 56);
        checkRef.value = checkButton;
        body.addView(checkButton, Ui.marginParams(this, 6, 0, 0, 28));
        body.addView(Ui.button(this, "Guarda se ci sono biglietti nuovi", ghost, null, null,
                new NoteRefreshAction(this, table, generation, inbox, noticeText, noteStatus, retryRef, cancelRef, checkRef), 56),
                Ui.marginParams(this, 6, 0, 0, 28));
        body.addView(Ui.bodyText(this,
                "Il biglietto \u00e8 cifrato e non lascia copie negli archivi degli altri. Pu\u00f2 sparire prima delle due ore se il servizio si riavvia; la cosa resta sul tavolo.",
                12.5F), Ui.marginParams(this, 14, 0, 0, 28));
        // Sets the buttons from what is known right now, before the service reports the note
        // status.
        updateNoteButtons(this, generation, noteStatus, retryRef, cancelRef, checkRef, null);
        ContentService service = contentService();
        NotesLoadedCallback onLoaded = new NotesLoadedCallback(this, generation, table, inbox, 1);
        NoteStatusCallback onStatus = new NoteStatusCallback(this, generation, noticeText, table, noteStatus, retryRef,
                cancelRef, checkRef, 0);
        // The status and loaded callbacks carry the generation captured above.
        ContentService.launch(service, null, null, new ServiceTask(service, tableId, onStatus, onLoaded, 6), 3);
    }
}
