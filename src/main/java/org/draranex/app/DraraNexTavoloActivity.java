package org.draranex.app;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Property;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import unnamed.PreparedDocument;
import unnamed.SocialTableSnapshot;
import unnamed.DispatchTask;
import unnamed.NavBarView;
import unnamed.ListUtil;
import unnamed.TavoloPage;
import unnamed.NoteContent;
import unnamed.Failure;
import unnamed.GiftPanelView;
import unnamed.SafeLazy;
import unnamed.RecoveryFileEntry;
import unnamed.ImageCallback;
import unnamed.ScanRequest;
import unnamed.ActivityTask;
import unnamed.SwitchTask;
import unnamed.MultiModeCodec;
import unnamed.WoodView;
import unnamed.CardSlotEntry;
import unnamed.SpeakerHintView;
import unnamed.ClippedFrameLayout;
import unnamed.GiftRevealView;
import unnamed.ShareRenderTask;
import unnamed.ViewAnimations;
import unnamed.ValuePair;
import unnamed.Session3;
import unnamed.Task;
import unnamed.SocialNoteOutbox;
import unnamed.StringUtils;
import unnamed.ShownNote;
import unnamed.RegexPattern;
import unnamed.EmptyList;
import unnamed.Empty2;
import unnamed.TaggedCallback;
import unnamed.TableEventTask;
import unnamed.TableView;
import unnamed.NoteSession;
import unnamed.TableController;
import unnamed.EmptySet;
import unnamed.SecureBuffer;
import unnamed.ObjectDescription;
import unnamed.ThrowHelpers;
import unnamed.TableProtocol;
import unnamed.ShareRequest;
import unnamed.ObjectKind;
import unnamed.ImageSlot2;
import unnamed.ImportSession;
import unnamed.SwitchRunnable;
import unnamed.OperationProgressView;
import unnamed.UiAction;
import unnamed.DocumentType;
import unnamed.BackDispatcher;
import unnamed.MediaImportTarget;
import unnamed.GiftDetailReadTask;
import unnamed.ResourceSupplier;
import unnamed.SheetPreviewLoader;
import unnamed.Objects2;

public final class DraraNexTavoloActivity extends Activity {
    public static final int DEFAULT_REQUEST_CODE;
    public Task pendingGiftTask;
    public boolean resumed;
    public boolean loadingTables;
    public Uri pendingUri;
    public SocialTableSnapshot openTable;
    public long lastRefreshAt;
    public AlertDialog confirmDialog;
    public boolean ready;
    public Boolean lastAvailability;
    public boolean editing;
    public String pendingText;
    public boolean sending;
    public View currentOverlay;
    public byte[] pendingBytes;
    public BackDispatcher backDispatcher;
    public String selectedId;
    public Bitmap previewBitmap;
    public String giftTitle;
    public ImageSlot2 imageSlot;
    public long activeGiftId;
    public ImageView previewImage;
    public boolean active;
    public EditText noteInput;
    public LinearLayout attachmentLayout;
    public LinearLayout optionsLayout;
    public String mimeType;
    public ScanRequest scanRequest;
    public PreparedDocument preparedDocument;
    public boolean documentReady;
    public long lastSyncAt;
    public AlertDialog progressDialog;
    public Session3 session;
    public CardSlotEntry cardSlot;
    public SocialTableSnapshot pendingTable;
    public SecureBuffer openedBuffer;
    public AlertDialog infoDialog;
    public SocialTableSnapshot lastTable;
    public LinearLayout membersLayout;
    public LinkedHashSet selectedMembers;
    public LinearLayout rootLayout;
    public LinkedHashMap memberViews;
    public LinkedHashMap recipientViews;
    public LinearLayout contentLayout;
    public FrameLayout stageFrame;
    public String lastError;
    public ScrollView scrollView;
    public boolean scrolled;
    public LinearLayout headerLayout;
    public WoodView cardRenderer;
    public long lastTapAt;
    public TextView titleView;
    public TextView statusView;
    public TableView tableView;
    public LinearLayout footerLayout;
    public boolean footerVisible;
    public String currentMemberId;
    public Button primaryButton;
    public long giftOpenedAt;
    public TextView subtitleView;
    public LinearLayout giftLayout;
    public LinearLayout actionsLayout;
    public TextView giftStatusView;
    public String giftSender;
    public TextView hintView;
    public Button giftButton;
    public boolean giftRevealed;
    public TextView counterView;
    public int selectedIndex;
    public NavBarView navBar;
    public LinearLayout ticketLayout;
    public String ticketId;
    public long lastScanAt;
    public TextView ticketStatusView;
    public String tableName;
    public LinearLayout detailLayout;
    public ObjectDescription currentDescription;
    public float[] colorMatrix;
    public SecureBuffer currentBuffer;
    public RecoveryFileEntry giftEntry;
    public FrameLayout revealFrame;
    public LinearLayout composerLayout;
    public boolean composing;
    public UiAction pendingAction;
    public boolean keyboardVisible;
    public GiftRevealView giftRevealView;
    public boolean importing;
    public boolean importFailed;
    public String revealText;
    public long importStartedAt;
    public ClippedFrameLayout clippedFrame;
    public Button sendButton;
    public LinearLayout speakerLayout;
    public TextView sendStatusView;
    public boolean speakerActive;
    public SpeakerHintView speakerHint;
    public OperationProgressView progressView;
    public GiftPanelView giftPanel;
    public EditText searchInput;
    public MediaImportTarget mediaImportTarget;
    public boolean mediaPending;
    public FrameLayout mediaFrame;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TavoloPage state = new TavoloPage();
    public String screen = "tables";
    public final LinkedHashMap cachedTables = new LinkedHashMap<>();
    public DocumentType flow = DocumentType.PHOTO;
    public String draftText2 = "";
    public final SafeLazy tableLoader;
    public final Set trackedViews;
    public final LinkedHashMap sectionViews;
    public final MultiModeCodec codec;
    public List tables;
    public final HashSet expandedIds;
    public final HashSet seenIds;
    public final TableEventTask tableEventTask;
    public List members;
    public long selectedRowId;
    public final ArrayList shownNotes;
    public final HashSet openedIds;
    public final IdentityHashMap viewTags;
    public final ArrayList pendingRuns;
    public final HashMap thumbnails;
    public Set blockedIds;
    public final HashMap previewStates;
    public final HashSet loadingIds;
    public final HashMap sessionCache;
    public final HashMap giftState;
    public final HashMap memberNames;
    public final HashMap memberColors;
    public final AtomicLong requestCounter;
    public final LinkedHashMap outgoingNotes;
    public final LinkedHashMap incomingNotes;
    public final LinkedHashMap draftNotes;
    public final HashMap avatarCache;
    public final HashSet dismissedHints;
    public List giftHistory;
    public final HashMap giftViews;
    public Map giftCounts;
    public final HashSet revealedGifts;
    public final SafeLazy backgroundLoader;
    public final SafeLazy iconLoader;
    public final SafeLazy titleTypeface;
    public final SafeLazy soundLoader;
    public final SwitchRunnable switchRunnable;
    public final HashMap animators;

    static {
        DEFAULT_REQUEST_CODE = 0;
    }

    public DraraNexTavoloActivity() {
        ActivityTask task = new ActivityTask(this, 2);
        tableLoader = new SafeLazy(task);
        // The set holds its entries weakly, so tracking a view never keeps it alive.
        Set set = Collections.newSetFromMap(new WeakHashMap<>());
        trackedViews = set;
        sectionViews = new LinkedHashMap<>();
        codec = new MultiModeCodec();
        EmptyList empty = EmptyList.INSTANCE;
        tables = empty;
        expandedIds = new HashSet<>();
        seenIds = new HashSet<>();
        tableEventTask = new TableEventTask(this, 3);
        members = empty;
        // -1 means no row is selected.
        selectedRowId = -1L;
        shownNotes = new ArrayList<>();
        openedIds = new HashSet<>();
        viewTags = new IdentityHashMap<>();
        pendingRuns = new ArrayList<>();
        thumbnails = new HashMap<>();
        blockedIds = EmptySet.INSTANCE;
        previewStates = new HashMap<>();
        loadingIds = new HashSet<>();
        sessionCache = new HashMap<>();
        giftState = new HashMap<>();
        memberNames = new HashMap<>();
        memberColors = new HashMap<>();
        requestCounter = new AtomicLong();
        outgoingNotes = new LinkedHashMap<>();
        incomingNotes = new LinkedHashMap<>();
        draftNotes = new LinkedHashMap<>();
        avatarCache = new HashMap<>();
        dismissedHints = new HashSet<>();
        giftHistory = empty;
        giftViews = new HashMap<>();
        giftCounts = Empty2.INSTANCE;
        revealedGifts = new HashSet<>();
        ActivityTask task1 = new ActivityTask(this, 4);
        backgroundLoader = new SafeLazy(task1);
        ActivityTask task2 = new ActivityTask(this, 5);
        iconLoader = new SafeLazy(task2);
        ActivityTask task3 = new ActivityTask(this, 6);
        titleTypeface = new SafeLazy(task3);
        ActivityTask task4 = new ActivityTask(this, 7);
        soundLoader = new SafeLazy(task4);
        switchRunnable = new SwitchRunnable(6, this);
        animators = new HashMap<>();
    }

    /**
     * The entry is compared by identity. A late result for an entry that has since been replaced,
     * or for a different screen, is dropped.
     */
    public static final boolean isGiftDetailActive(DraraNexTavoloActivity activity, long id, RecoveryFileEntry entry) {
        return activity.active && id == activity.activeGiftId && Objects2.areEqual(activity.screen, "giftDetail")
                && activity.giftEntry == entry;
    }

    /**
     * This does nothing unless the gift detail is still active. Before the activity is ready only
     * one deferred read is kept, and a later call replaces it.
     */
    public static final void scheduleGiftCard(DraraNexTavoloActivity activity, RecoveryFileEntry entry, long id,
            LinearLayout layout) {
        if (isGiftDetailActive(activity, id, entry)) {
            // attività non ancora pronta: la lettura parte più tardi
            if (!activity.ready) {
                activity.pendingGiftTask = new GiftDetailReadTask(activity, entry, id, layout, 0);
                return;
            }
            TableController controller = activity.tableController();
            SwitchTask task = new SwitchTask(activity, id, entry, layout, 5);
            TaggedCallback callback = new TaggedCallback(id, activity, layout);
            TableController.submit(controller, task, null, new DispatchTask(controller, entry, callback, 1), 2);
        }
    }

    /**
     * Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. The colour span is set before the append, so it covers
     * only the first sentence and does not grow onto the appended text.
     */
    public static final void bindOwnershipNote(TextView view, DraraNexTavoloActivity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder("\u00c8 tua. ");
        builder.setSpan(new ForegroundColorSpan(activity.palette().accentColor), 0, builder.length(), 33);
        SpannableStringBuilder builder1 = builder.append("Resta qui anche quando chi te l\u2019ha regalata si alza, cambia telefono o lascia il tavolo.\n");
        SpannableStringBuilder builder2 = new SpannableStringBuilder("Se perdi il telefono, per\u00f2, la perdi con lui: le 12 parole non la riportano.");
        // The size is 13 in dp units, because the second argument is true.
        builder2.setSpan(new AbsoluteSizeSpan(13, true), 0, builder2.length(), 33);
        view.setText(builder1.append(builder2));
    }

    /**
     * Returns the first code point in upper case, or "·" when the trimmed text is empty.
     */
    public static String initialOf(String s) {
        String trimmed = StringUtils.trim(s).toString();
        if (trimmed.length() <= 0) {
            trimmed = null;
        }
        if (trimmed != null) {
            // codePointAt plus toChars keeps a surrogate pair (such as an emoji) whole instead of
            // cutting it in half.
            char[] chars = Character.toChars(trimmed.codePointAt(0));
            // Locale.ROOT keeps the result the same on every device locale.
            String initial = new String(chars).toUpperCase(Locale.ROOT);
            return initial;
        }
        return "\u00b7";
    }

    public static TextView titleText(DraraNexTavoloActivity activity, String s, float size) {
        // The typeface is loaded lazily on first use, and later calls reuse it.
        Typeface typeface = (Typeface) activity.titleTypeface.getValue();
        TextView view = TableProtocol.plainText(activity, s, size, 0, 24);
        view.setTypeface(typeface);
        return view;
    }

    /**
     * Every exit either hands the callback to a render task or cancels it and removes it from
     * session.pendingCallbacks, so no callback is left waiting.
     */
    public static final void loadPreview(Session3 session, DraraNexTavoloActivity activity, ImageCallback callback,
            Task task, DocumentType type, int index, LinearLayout layout, ObjectDescription description, int flags) {
        if (!session.isOpen()) {
            callback.cancel();
            session.pendingCallbacks.remove(callback);
            return;
        }
        // al più 16 richieste aperte per sessione
        ImportSession pool = session.permitPool;
        ShareRequest request;
        // The size check and the add happen under the pool's lock, so two callers can never both
        // take the sixteenth permit.
        synchronized (pool) {
            if (!pool.closed && ((LinkedHashSet) pool.permits).size() < 16) {
                request = new ShareRequest(pool);
                ((LinkedHashSet) pool.permits).add(request);
            } else {
                request = null;
            }
        }
        if (request == null) {
            callback.cancel();
            session.pendingCallbacks.remove(callback);
            return;
        }
        DraraNexApplication application = activity.app();
        ShareRenderTask renderTask = new ShareRenderTask(activity, session, task, type, index, request, layout,
                callback, description, flags);
        try {
            application.executor.execute(renderTask);
            return;
        } catch (RejectedExecutionException e) {
            // The permit is given back before the retry, otherwise a rejected task would hold one
            // of the 16 slots for good.
            request.close();
            if (!callback.retry(new SheetPreviewLoader(session, activity, callback, task, type, index, layout,
                    description, flags, 1))) {
                callback.cancel();
                session.pendingCallbacks.remove(callback);
            }
            return;
        }
    }

    /**
     * The label depends on the declaration order of ObjectKind: ordinal 0 is "Pensiero", 1 is
     * "Foto", 2 and 3 are "Documento". Reordering the constants changes the labels. Any other
     * ordinal goes to ThrowHelpers.noWhenBranchMatched.
     */
    public static String kindLabel(ObjectKind kind) {
        int ordinal = kind.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2 && ordinal != 3) {
                    ThrowHelpers.noWhenBranchMatched();
                    return null;
                }
                return "Documento";
            }
            return "Foto";
        }
        return "Pensiero";
    }

    /**
     * This only renders while the activity is active, the id matches activeGiftId and
     * state.tableId equals table.id. Otherwise every session in list is closed at the end so none
     * stay open.
     */
    public static final void renderTickets(DraraNexTavoloActivity activity, long id, SocialTableSnapshot table,
            LinearLayout layout, List list) {
        Float zero = 0.0F;
        Float one = 1.0F;
        boolean isActive = activity.active;
        ArrayList shown = activity.shownNotes;
        // The id check drops results that arrive after activeGiftId has moved on.
        if (isActive && id == activity.activeGiftId) {
            String currentTableId = activity.state.tableId;
            String tableId = table.id;
            long version = table.version;
            if (Objects2.areEqual(currentTableId, tableId)) {
                // biglietti già mostrati che restano validi
                ArrayList kept = new ArrayList<>();
                int size = shown.size();
                int i = 0;
                // A shown note is kept only if its session is in list by identity, is valid,
                // matches this table's id and version, and has no buffer or a live one. If list is
                // empty nothing is kept, so every old card is removed.
                notes: while (i < size) {
                    Object o = shown.get(i);
                    i++;
                    ShownNote note = (ShownNote) o;
                    if (!list.isEmpty()) {
                        Iterator iterator = list.iterator();
                        NoteSession candidate;
                        NoteSession noteSession;
                        do {
                            if (!iterator.hasNext()) {
                                // The session was not found in list, so this note is left out of
                                // kept and removed below as stale.
                                continue notes;
                            }
                            candidate = (NoteSession) iterator.next();
                            noteSession = note.session;
                        } while (candidate != noteSession);
                        if (noteSession.isValid() && noteSession.tableId.equals(tableId)
                                && noteSession.tableVersion == version) {
                            SecureBuffer buffer = note.buffer;
                            if (buffer != null && !buffer.isAlive()) {
                                continue;
                            }
                            kept.add(o);
                        }
                    }
                }
                Iterable copy = ListUtil.toList(shown);
                ArrayList stale = new ArrayList<>();
                // Stale notes are collected first and removed afterwards, so shown is not changed
                // while it is being scanned.
                for (Object o : copy) {
                    if (!kept.contains((ShownNote) o)) {
                        stale.add(o);
                    }
                }
                int staleSize = stale.size();
                int i1 = 0;
                while (i1 < staleSize) {
                    Object o = stale.get(i1);
                    i1++;
                    activity.removeShownNote((ShownNote) o);
                }
                // Every kept card view is still attached to this layout, so the layout is cleared
                // before those views are added back; adding a view that still has a parent throws
                // IllegalStateException.
                layout.removeAllViews();
                // Cards are rebuilt in list order, and existing cards are reused instead of
                // reopening their content. Sessions that fail the table check are closed in the
                // else branch.
                for (NoteSession noteSession : (List<NoteSession>) list) {
                    if (noteSession.isValid() && noteSession.tableId.equals(tableId)
                            && noteSession.tableVersion == version) {
                        int keptSize = kept.size();
                        int i2 = 0;
                        Object o;
                        do {
                            if (i2 >= keptSize) {
                                o = null;
                                break;
                            }
                            o = kept.get(i2);
                            i2++;
                        } while (((ShownNote) o).session != noteSession);
                        ShownNote existing = (ShownNote) o;
                        if (existing != null) {
                            LinearLayout existingView = existing.view;
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                            params.topMargin = TableProtocol.dpToPx(activity, 12.0F);
                            params.bottomMargin = TableProtocol.dpToPx(activity, 0.0F);
                            layout.addView(existingView, params);
                        } else {
                            LinearLayout card = activity.newCardLayout();
                            String sender = table.nameOf(noteSession.header.senderId).toUpperCase(Locale.ROOT);
                            TextView view = TableProtocol.weightedText(activity, "BIGLIETTO DI ".concat(sender), 10.5F,
                                    600, activity.palette().inkColor);
                            view.setLetterSpacing(0.08F);
                            card.addView(view);
                            NoteContent content;
                            try {
                                content = noteSession.openContent();
                            } catch (Exception e) {
                                noteSession.close();
                                continue;
                            }
                            if (content != null) {
                                SecureBuffer buffer;
                                try {
                                    try {
                                        ObjectDescription description = new ObjectDescription(content.id,
                                                content.author, content.mimeType, content.title,
                                                ObjectKind.valueOf(content.kind), content.size, content.createdAt);
                                        buffer = new SecureBuffer(description, false, content.payload(),
                                                new ResourceSupplier(noteSession, 0), null,
                                                new AtomicLong(Long.MAX_VALUE), new ResourceSupplier(noteSession, 1),
                                                null, null, 0, 3968);
                                    } catch (Throwable e) {
                                        Objects2.closeFinally(content, e);
                                        throw e;
                                    }
                                    Objects2.closeFinally(content, null);
                                } catch (Exception e) {
                                    noteSession.close();
                                    continue;
                                }
                                card.addView(TableProtocol.coloredText(activity, buffer.description.title, 24.0F,
                                        activity.palette().inkColor), TableProtocol.marginParams(activity, 8, 0, 0, 28));
                                LinearLayout contentHolder = new LinearLayout(activity);
                                contentHolder.setOrientation(1);
                                card.addView(contentHolder, TableProtocol.marginParams(activity, 10, 0, 0, 28));
                                layout.addView(card, TableProtocol.marginParams(activity, 12, 0, 0, 28));
                                // The card is registered in shown before its content renders, so a
                                // later pass can find and reuse it.
                                shown.add(new ShownNote(noteSession, card, buffer));
                                int inkColor = activity.palette().inkColor;
                                View cardView = card;
                                renderContent(activity, buffer, contentHolder, true, 280, inkColor, 144);
                                // il biglietto "cade" sul tavolo
                                if (ValueAnimator.areAnimatorsEnabled()) {
                                    cardView.setAlpha(0.0F);
                                    PropertyValuesHolder[] holders = new PropertyValuesHolder[5];
                                    holders[0] = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                                            -(float) activity.dp(40), 0.0F);
                                    // The rotation ends at -2.2°, not 0, so the card rests
                                    // slightly tilted.
                                    holders[1] = PropertyValuesHolder.ofFloat(View.ROTATION, -12.0F, -2.2F);
                                    holders[2] = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1F, 1.0F);
                                    holders[3] = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1F, 1.0F);
                                    Property<View, Float> property = View.ALPHA;
                                    PathInterpolator curve = ViewAnimations.standardCurve;
                                    // Alpha keyframes go from 0 at the start to 1 at 30% of the
                                    // progress, then hold at 1 until the end.
                                    ValuePair[] points = new ValuePair[3];
                                    points[0] = new ValuePair(zero, zero);
                                    Float fadeEnd = 0.3F;
                                    points[1] = new ValuePair(fadeEnd, one);
                                    points[2] = new ValuePair(one, one);
                                    Keyframe[] keyframes = ViewAnimations.keyframes(points);
                                    holders[4] = PropertyValuesHolder.ofKeyframe(property,
                                            Arrays.copyOf(keyframes, keyframes.length));
                                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardView, holders);
                                    animator.setDuration(800L);
                                    // The card stays invisible (alpha 0) for the 150 ms delay,
                                    // then moves for 800 ms.
                                    animator.setStartDelay(150L);
                                    animator.setInterpolator(ViewAnimations.settleCurve);
                                    animator.start();
                                }
                                continue;
                            }
                            Object result;
                            try {
                                result = noteSession.readText();
                            } catch (Throwable e) {
                                result = new Failure(e);
                            }
                            // A thrown error and a null read are handled the same way: the session
                            // is closed and the note skipped.
                            if (result instanceof Failure) {
                                result = null;
                            }
                            char[] text = (char[]) result;
                            if (text == null) {
                                noteSession.close();
                                continue;
                            }
                            TextView textView = TableProtocol.coloredText(activity, "", 24.0F,
                                    activity.palette().inkColor);
                            // il testo in chiaro viene cancellato subito dopo l'uso
                            try {
                                textView.setText(text, 0, text.length);
                            } finally {
                                Arrays.fill(text, 0, text.length, '\0');
                            }
                            card.addView(textView, TableProtocol.marginParams(activity, 8, 0, 0, 28));
                            layout.addView(card, TableProtocol.marginParams(activity, 12, 0, 0, 28));
                            shown.add(new ShownNote(noteSession, card, null));
                        }
                    } else {
                        noteSession.close();
                    }
                }
                // At this point shown holds the kept cards plus the new ones. The placeholder
                // appears only when neither exists.
                if (shown.isEmpty()) {
                    layout.addView(TableProtocol.coloredText(activity, "Nessun biglietto, per ora.", 22.0F,
                            activity.palette().mutedColor));
                }
                return;
            }
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ((NoteSession) iterator.next()).close();
        }
    }

    /**
     * This does nothing unless the activity is active and id matches activeGiftId.
     */
    public static final void updateTableHint(DraraNexTavoloActivity activity, long id, TextView hint,
            SocialTableSnapshot table, TextView balance, RegexPattern voucher, RegexPattern voucher2,
            RegexPattern voucher3, SocialNoteOutbox onCreateGift, int index) {
        if (activity.active && id == activity.activeGiftId) {
            updateTicketButtons(activity, id, balance, voucher, voucher2, voucher3, onCreateGift);
            // With 4 members, index 3 or higher shows the first message and index 0 to 2 the
            // second. With no members the bound is -1, so any index of -1 or more shows the first.
            hint.setText(index >= table.members.size() - 1 ? "Le persone del tavolo possono ricevere il tuo biglietto."
                    : "Chiedi agli altri di tenere DraraNex aperta un momento: cos\u00ec preparano la ricezione dei biglietti, e poi potranno aprirli anche mentre sei assente.");
        }
    }
}
