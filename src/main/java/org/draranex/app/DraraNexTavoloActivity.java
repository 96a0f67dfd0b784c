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
import unnamed.TaskSupplier;
import unnamed.Task;
import unnamed.TaskScope;
import unnamed.ClickActionListener;
import unnamed.SocialNoteOutbox;
import unnamed.StringUtils;
import unnamed.ShownNote;
import unnamed.RegexPattern;
import unnamed.ConfirmationState;
import unnamed.EmptyList;
import unnamed.Empty2;
import unnamed.TaggedCallback;
import unnamed.TableEventTask;
import unnamed.TableView;
import unnamed.OfferBundle;
import unnamed.TableLayoutAnimator;
import unnamed.NoteSession;
import unnamed.TableController;
import unnamed.EmptySet;
import unnamed.SecureBuffer;
import unnamed.ObjectDescription;
import unnamed.ThrowHelpers;
import unnamed.TableProtocol;
import unnamed.MediaWorker;
import unnamed.ShareRequest;
import unnamed.ObjectKind;
import unnamed.ImageSlot2;
import unnamed.MediaGuard;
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
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import unnamed.AudienceCallback;
import unnamed.AudienceTarget;
import unnamed.Checks;
import unnamed.DefaultTapHandler;
import unnamed.Holder;
import unnamed.ListHelpers;
import unnamed.BinaryOperation;
import unnamed.ObjectLoadFallback;
import unnamed.ObjectLoadTask;
import unnamed.PersonOption;
import unnamed.PostItBinding;
import unnamed.PostItClickListener;
import unnamed.PostItView;
import unnamed.TapGuard;
import unnamed.TapHandler;
import unnamed.TavoloTask;
import unnamed.ViewAction;
import android.app.Application;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import unnamed.BooleanHolder;
import unnamed.ByteArrays;
import unnamed.ErrorReporter;
import unnamed.KeyboardScrollAdjuster;
import unnamed.Lists;
import unnamed.ObjectComment;
import unnamed.ResourceUtils;
import unnamed.RevealOnPreDrawListener;
import unnamed.TavoloPerson;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import unnamed.Capacity;
import unnamed.NotePileView;
import unnamed.CollectionUtil;
import unnamed.ViewAnimatorListener;
import unnamed.AnimatedViewTask;
import unnamed.TableEntry;
import unnamed.TableCard;
import unnamed.AnimatorEndListener;
import unnamed.ShimmerView;
import unnamed.RelayOption;
import unnamed.RefreshTask;
import unnamed.TavoloHandler;
import unnamed.ActionClickListener;
import unnamed.Seating;
import unnamed.ChainedTask;
import unnamed.NoteStateUpdater;
import unnamed.NotesReceiver;
import unnamed.TavoloLoadAction;
import unnamed.TavoloActionHandler;
import unnamed.ListItem;
import unnamed.ButtonStyle;
import unnamed.ActivityClickListener3;
import unnamed.ThemeColors;
import unnamed.InputLimitFilter;
import unnamed.ImeDoneListener;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import java.util.ListIterator;
import java.util.Objects;
import unnamed.ActivityCallback;
import unnamed.BlurEffects;
import unnamed.ChatLine;
import unnamed.ChatMessage;
import unnamed.IndexIterator;
import unnamed.IndexRange;
import unnamed.NoopSupplier;
import unnamed.InitialAvatarView;
import unnamed.RevealTextView;
import unnamed.RevealUpdateListener;
import unnamed.ScaledLinearLayout;
import unnamed.TextUtil;
import unnamed.VisibleMedia;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewPropertyAnimator;
import java.util.concurrent.atomic.AtomicReference;
import unnamed.CardMetrics;
import unnamed.ContentCallback;
import unnamed.BackgroundTask;
import unnamed.EventToken;
import unnamed.ContentTask;
import unnamed.Gallery;
import unnamed.MapUtils;
import unnamed.Member;
import unnamed.Motion;
import unnamed.OpenRequest;
import unnamed.PeerSession;
import unnamed.PendingLoad;
import unnamed.PostedCallback;
import unnamed.RevealEndListener;
import unnamed.Selection;
import unnamed.ServiceTask;
import unnamed.StringConcat;
import unnamed.SyncSession;
import unnamed.TaggedAction;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import unnamed.DocumentTarget;
import unnamed.CancellableRequestHolder;
import unnamed.DocumentOpenCallback;
import unnamed.ErrorMapper;
import unnamed.FlowStepAction;
import unnamed.HashUtil;
import unnamed.ListUtils;
import unnamed.DocumentType;
import unnamed.Clamp;
import unnamed.TextMatch;
import unnamed.PreDrawAnimator;
import unnamed.ProposeTextWatcher;
import unnamed.Ranges;
import unnamed.ReaderState;
import unnamed.RenderedMedia;
import unnamed.Slot;
import unnamed.ThemeHelper;
import unnamed.TiltTouchListener;
import unnamed.TransitionAction;
import unnamed.TrustStoreUpdateTask;
import unnamed.UriLoader;
import java.util.Collection;
import unnamed.AccountSnapshot;
import unnamed.CardGeometry;
import unnamed.CborFields;
import unnamed.DeferredAction;
import unnamed.DeferredTask2;
import unnamed.DispatchTask3;
import unnamed.InviteActionLambda;
import unnamed.TableStandHandler;
import unnamed.TavoloTray;
import android.util.TypedValue;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;
import unnamed.BlockList;
import unnamed.Decoder;
import unnamed.FilterHolder;
import unnamed.FilterRequest;
import unnamed.ImageSlot;
import unnamed.InviteCheckListener;
import unnamed.LazyValue;
import unnamed.CancelSignal;
import unnamed.PersonNameResolver;
import unnamed.RelayCatalog;
import unnamed.RelayConnection;
import unnamed.RelayRequest;
import unnamed.RelaySubscription;
import unnamed.Requirements;
import unnamed.RouteEntry;
import unnamed.ScanSession;
import unnamed.ScanState;
import unnamed.Scheduler;
import unnamed.SessionStatus;
import unnamed.SocialKnownContact;
import unnamed.StreamHandle;
import unnamed.TableComposerView;
import android.view.ViewParent;
import unnamed.SeatLabel;
import unnamed.Capacities;
import unnamed.ScrollRestoreListener;
import unnamed.LaneManager;
import unnamed.Setter;
import unnamed.DefaultServerNames;
import unnamed.LayoutSnapshot;
import unnamed.CborCodec;
import unnamed.OutputSink;
import unnamed.GiftUnwrapClickListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowInsetsController;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.BarTab;
import unnamed.ActionRunnable;
import unnamed.LiveTableHandle;
import unnamed.TimestampedValue;
import unnamed.SerialDispatcher;
import unnamed.RequestStillCurrent;
import unnamed.AccessibilityHelper;
import unnamed.TableObserveTask;
import unnamed.StateRunnable;
import unnamed.WindowCompat;
import unnamed.UiHelpers;
import unnamed.ViewAnimationUpdater;
import unnamed.AppSession;
import unnamed.CertificateBase;
import unnamed.Channel3;
import unnamed.AppLockGate;
import unnamed.ToneController;
import unnamed.ActivityInsetsListener;
import unnamed.CircleState;
import unnamed.RosterMessage;
import unnamed.NoteSelection;
import unnamed.DialogClickHandler;
import unnamed.Controller;
import unnamed.SubtextUpdater;
import unnamed.ActivityAction3;
import unnamed.ProtocolUtil;
import unnamed.Transform;
import unnamed.Entry;
import unnamed.DialogDismissListener;
import unnamed.RenderMode;
import unnamed.TaskRunnable;
import unnamed.BitmapUtils;
import unnamed.FieldElement;
import unnamed.DocumentNavigation;
import unnamed.DocumentView;
import unnamed.DispatchTask2;
import unnamed.SlideInOnPreDraw;
import unnamed.BitReader;
import unnamed.PngCodec;
import unnamed.CardRemovalInfo;
import unnamed.SwitchTask2;
import unnamed.GiftKeepAction;
import unnamed.CodePointAppender;
import unnamed.CodePointPredicate;
import unnamed.CaseTask;

import unnamed.IndexRangeIterator;
import unnamed.SocialRuntimeStatus;
import unnamed.SeatingPreview;
import unnamed.SeatAnimation;
import unnamed.RenderMode;
import unnamed.StringHelpers;
import unnamed.TavoloRunnable;
import unnamed.ListFactory;
import unnamed.ViewRunnable;
import unnamed.ExpandablePlacesView;
import unnamed.KeyExtractor;
import unnamed.KitState;
import unnamed.SortKeyComparator;
import unnamed.TableMembershipClickListener;
import unnamed.CollectionExtensions;
import unnamed.ArrayOps;

public final class DraraNexTavoloActivity extends Activity {
    public static final int DEFAULT_ZERO;
    /** Read by the screen's tasks only to have the class loaded; always 0 like DEFAULT_ZERO. */
    public static final int screenId = 0;
    public static final int screenMode = 0;
    public static final int counter = 0;
    public static final int requestCode = 0;
    public static final int DEFAULT_MODE = 0;
    /** Whether the top bar shows its subtitle row. */
    public boolean hasTopSub;
    /** The document being opened: its bytes while they are read, or the message when it failed. */
    public byte[] documentBytes;
    public String errorMessage;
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
    public GiftPanelView cardRenderer;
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
    public Task pendingAction;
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
    public SocialTableSnapshot flow;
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
    public RecoveryFileEntry giftState;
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
        DEFAULT_ZERO = 0;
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
        // The merged screen reads several of these under a second name; each name holds the same
        // instance.
        cardLayout = tableLoader;
        lazyAnimator = iconLoader;
        lazyLayout = backgroundLoader;
        flowBuffer = codec;
        dispatcher = switchRunnable;
        // The import worker (image decoding and QR reading) is made on first use; resetImport shuts it down.
        scheduler = new LazyValue(new ActivityTask(this, 8));
    }

    /** The import worker, made on first use. */
    public final MediaWorker mediaWorker() {
        return new MediaWorker((java.util.concurrent.ExecutorService) scheduler.getValue());
    }

    /** Where a kept gift came from: the table it was kept at, by name when that table is known. */
    public final String originLabel(RecoveryFileEntry entry) {
        for (Object item : state.pinned) {
            SocialTableSnapshot table = (SocialTableSnapshot) item;
            if (table.tableId.equals(entry.circle)) {
                return "Dal tavolo \u00ab" + table.name + "\u00bb";
            }
        }
        return "Da un tavolo";
    }

    /**
     * Opens one kept gift: it becomes the gift detail, under a new activeGiftId so results still
     * on their way for an earlier gift are dropped.
     */
    public final void openGift(RecoveryFileEntry entry) {
        if (!this.active) {
            return;
        }
        clearPending();
        this.giftState = entry;
        this.giftEntry = entry;
        this.activeGiftId += 1L;
        this.screen = SCREEN_GIFT_DETAIL;
        renderScreen(null);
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
            TableController controller = activity.getController();
            SwitchTask task = new SwitchTask(activity, id, entry, layout, 5);
            TaggedCallback callback = new TaggedCallback(id, activity, layout);
            TableController.launch(controller, task, null, new DispatchTask(controller, entry, callback, 1), 2);
        }
    }

    /**
     * Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. The colour span is set before the append, so it covers
     * only the first sentence and does not grow onto the appended text.
     */
    public static final void bindOwnershipNotice(TextView view, DraraNexTavoloActivity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder("\u00c8 tua. ");
        builder.setSpan(new ForegroundColorSpan(activity.getPalette().warningText), 0, builder.length(), 33);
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
        TextView view = TableProtocol.createTextWithDefaults(activity, s, size, 0, 24);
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
        MediaGuard pool = session.permitPool;
        ShareRequest request;
        // The size check and the add happen under the pool's lock, so two callers can never both
        // take the sixteenth permit.
        synchronized (pool) {
            if (!pool.closed && pool.permits.size() < 16) {
                request = new ShareRequest(pool);
                pool.permits.add(request);
            } else {
                request = null;
            }
        }
        if (request == null) {
            callback.cancel();
            session.pendingCallbacks.remove(callback);
            return;
        }
        DraraNexApplication application = activity.getDraraNexApplication();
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

    /** Fills the row with the item's preview: loader yields its bytes, retried while the sheet stays active. */
    public final void addCardRow(Session3 session, LinearLayout layout, ObjectDescription description, DocumentType type,
            int size, Task loader) {
        ImageCallback callback = new ImageCallback(new TableStandHandler(this, 0), new TavoloHandler(this, 0),
                new TaskSupplier(0, session, Session3.class, "isActive", "isActive()Z", 30));
        session.pendingCallbacks.add(callback);
        loadPreview(session, this, callback, loader, type, Clamp.clamp(dp(size) * 2, 144, 256), layout, description, size);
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
     * state.title equals table.id. Otherwise every session in list is closed at the end so none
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
            String currentTableId = activity.state.title;
            String tableId = table.tableId;
            long version = table.revision;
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
                            noteSession = note.note;
                        } while (candidate != noteSession);
                        if (noteSession.isUsable() && noteSession.controller.equals(tableId)
                                && noteSession.connectionId == version) {
                            SecureBuffer buffer = note.visual;
                            if (buffer != null && !buffer.isUsable()) {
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
                    activity.releaseTableSlot((ShownNote) o);
                }
                // Every kept card view is still attached to this layout, so the layout is cleared
                // before those views are added back; adding a view that still has a parent throws
                // IllegalStateException.
                layout.removeAllViews();
                // Cards are rebuilt in list order, and existing cards are reused instead of
                // reopening their content. Sessions that fail the table check are closed in the
                // else branch.
                for (NoteSession noteSession : (List<NoteSession>) list) {
                    if (noteSession.isUsable() && noteSession.controller.equals(tableId)
                            && noteSession.connectionId == version) {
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
                        } while (((ShownNote) o).note != noteSession);
                        ShownNote existing = (ShownNote) o;
                        if (existing != null) {
                            LinearLayout existingView = existing.container;
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                            params.topMargin = TableProtocol.dpToPx(activity, 12.0F);
                            params.bottomMargin = TableProtocol.dpToPx(activity, 0.0F);
                            layout.addView(existingView, params);
                        } else {
                            LinearLayout card = activity.newPanel();
                            String sender = table.aliasFor(noteSession.identity.accountId).toUpperCase(Locale.ROOT);
                            TextView view = TableProtocol.createStyledText(activity, "BIGLIETTO DI ".concat(sender), 10.5F,
                                    600, activity.getPalette().onSurface);
                            view.setLetterSpacing(0.08F);
                            card.addView(view);
                            NoteContent content;
                            try {
                                content = noteSession.copyCredential();
                            } catch (Exception e) {
                                noteSession.close();
                                continue;
                            }
                            if (content != null) {
                                SecureBuffer buffer;
                                try {
                                    try {
                                        ObjectDescription description = new ObjectDescription(content.noteId,
                                                content.contentHash, content.version, content.title,
                                                ObjectKind.valueOf(content.kind), content.size, content.checksum);
                                        buffer = new SecureBuffer(description, false, content.getBytes(),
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
                                card.addView(TableProtocol.createItalicText(activity, buffer.config.title, 24.0F,
                                        activity.getPalette().onSurface), TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
                                LinearLayout contentHolder = new LinearLayout(activity);
                                contentHolder.setOrientation(1);
                                card.addView(contentHolder, TableProtocol.createMarginParams(activity, 10, 0, 0, 28));
                                layout.addView(card, TableProtocol.createMarginParams(activity, 12, 0, 0, 28));
                                // The card is registered in shown before its content renders, so a
                                // later pass can find and reuse it.
                                shown.add(new ShownNote(noteSession, card, buffer));
                                int inkColor = activity.getPalette().onSurface;
                                View cardView = card;
                                renderObjectWithDefaults(activity, buffer, contentHolder, true, 280, inkColor, 144);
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
                                    PathInterpolator curve = ViewAnimations.EASE_IN_OUT_INTERPOLATOR;
                                    // Alpha keyframes go from 0 at the start to 1 at 30% of the
                                    // progress, then hold at 1 until the end.
                                    ValuePair[] points = new ValuePair[3];
                                    points[0] = new ValuePair(zero, zero);
                                    Float fadeEnd = 0.3F;
                                    points[1] = new ValuePair(fadeEnd, one);
                                    points[2] = new ValuePair(one, one);
                                    Keyframe[] keyframes = ViewAnimations.keyframesOf(points);
                                    holders[4] = PropertyValuesHolder.ofKeyframe(property,
                                            Arrays.copyOf(keyframes, keyframes.length));
                                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(cardView, holders);
                                    animator.setDuration(800L);
                                    // The card stays invisible (alpha 0) for the 150 ms delay,
                                    // then moves for 800 ms.
                                    animator.setStartDelay(150L);
                                    animator.setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR);
                                    animator.start();
                                }
                                continue;
                            }
                            Object result;
                            try {
                                result = noteSession.copyKey();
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
                            TextView textView = TableProtocol.createItalicText(activity, "", 24.0F,
                                    activity.getPalette().onSurface);
                            // il testo in chiaro viene cancellato subito dopo l'uso
                            try {
                                textView.setText(text, 0, text.length);
                            } finally {
                                Arrays.fill(text, 0, text.length, '\0');
                            }
                            card.addView(textView, TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
                            layout.addView(card, TableProtocol.createMarginParams(activity, 12, 0, 0, 28));
                            shown.add(new ShownNote(noteSession, card, null));
                        }
                    } else {
                        noteSession.close();
                    }
                }
                // At this point shown holds the kept cards plus the new ones. The placeholder
                // appears only when neither exists.
                if (shown.isEmpty()) {
                    layout.addView(TableProtocol.createItalicText(activity, "Nessun biglietto, per ora.", 22.0F,
                            activity.getPalette().onSurfaceMuted));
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
            hint.setText(index >= table.participants.size() - 1 ? "Le persone del tavolo possono ricevere il tuo biglietto."
                    : "Chiedi agli altri di tenere DraraNex aperta un momento: cos\u00ec preparano la ricezione dei biglietti, e poi potranno aprirli anche mentre sei assente.");
        }
    }
    public long lastActionAt;
    public String pendingTableId;
    public Bitmap pendingBitmap;
    public long loadGeneration;
    public boolean started;
    public boolean refreshing;
    public TapGuard tapGuard;
    public LinkedHashSet shownKeys;
    public LinearLayout listLayout;
    public Button backButton;
    public Button actionButton;
    public TextView emptyView;
    public LinearLayout tableLayout;
    public boolean dialogOpen;
    public boolean loading;
    public final LinkedHashMap postIts = new LinkedHashMap<>();
    public final Set selectedKeys = new LinkedHashSet<>();
    public final LinkedHashMap objectViews = new LinkedHashMap<>();
    public final HashSet expandedKeys = new HashSet<>();
    public final HashSet disabledViews = new HashSet<>();
    public TavoloTask refreshTask;
    public List visibleObjects;
    public final ArrayList pendingActions = new ArrayList<>();
    public final HashSet loadTickets = new HashSet<>();
    public final IdentityHashMap identityCache = new IdentityHashMap<>();
    public final HashMap viewCache = new HashMap<>();

    /**
     * Updates the note delivery panel only while the activity is started and generation still
     * matches loadGeneration, so a late callback from an older load leaves the views alone.
     */
    public static final void updateTicketButtons(DraraNexTavoloActivity activity, long generation, TextView statusView,
            RegexPattern retryButton, RegexPattern cancelButton, RegexPattern checkButton, SocialNoteOutbox delivery) {
        if (activity.started && generation == activity.loadGeneration) {
            ConfirmationState status = delivery != null ? delivery.status : null;
            // A null delivery or null status maps to -1 and shows the intro text, with all three
            // buttons hidden.
            int statusCase = status == null ? -1 : status.ordinal() + 1;
            String message;
            switch (statusCase) {
                case -1:
                    message = "Un biglietto per volta in questo tavolo. La cosa resta nel tuo telefono e sul tavolo.";
                    break;
                case 1:
                    message = delivery.canRetry
                            ? "Non abbiamo ancora la conferma dell\u2019invio. Puoi riprovare con lo stesso biglietto."
                            : "La preparazione non \u00e8 finita. Ritira questo tentativo prima di lasciare un nuovo biglietto.";
                    break;
                case 2: {
                    String hint = delivery.canRetry ? "Riprova per completare lo stesso invio."
                            : "Ritira questo tentativo prima di lasciare un nuovo biglietto.";
                    message = "Arrivato a " + delivery.storedRecipients + " persone su " + delivery.totalRecipients + ". " + hint;
                    break;
                }
                case 3:
                    message = "Biglietto lasciato. Questa conferma non dice se qualcuno l\u2019ha gi\u00e0 letto.";
                    break;
                case 4:
                    message = "Biglietto ritirato. La cosa resta sul tavolo come sempre.";
                    break;
                default:
                    throw new IllegalStateException("Unexpected note status " + status);
            }
            statusView.setText(message);
            if (retryButton.pattern == null) {
                Checks.throwUninitialized("retryButton");
                throw null;
            }
            ((Button) retryButton.pattern).setVisibility(delivery != null && delivery.canRetry ? 0 : 8);
            if (cancelButton.pattern == null) {
                Checks.throwUninitialized("cancelButton");
                throw null;
            }
            ((Button) cancelButton.pattern).setVisibility(
                    delivery != null && delivery.status != ConfirmationState.CANCELLED ? 0 : 8);
            if (checkButton.pattern == null) {
                Checks.throwUninitialized("checkButton");
                throw null;
            }
            ((Button) checkButton.pattern).setVisibility(delivery != null ? 0 : 8);
        }
    }

    public static final void showOutbox(DraraNexTavoloActivity activity, long generation, TextView statusView,
            RegexPattern retryButton, RegexPattern cancelButton, RegexPattern checkButton, SocialNoteOutbox outbox) {
        updateTicketButtons(activity, generation, statusView, retryButton, cancelButton, checkButton, outbox);
    }

    /**
     * Spells 0 to 10 as Italian words and falls back to digits outside that range, e.g. 3 gives
     * "tre", 11 gives "11" and -1 gives "-1".
     */
    public static String numberWord(int number) {
        List words = ListHelpers.listOf(new String[]{"nessuno", "uno", "due", "tre", "quattro", "cinque", "sei",
                "sette", "otto", "nove", "dieci"});
        return (String) (number >= 0 && number < words.size() ? words.get(number) : String.valueOf(number));
    }

    // Bits of mask mark defaulted arguments: 8 shows the caption, 0x10 drops placeholder, 0x20 drops decorator.
    public static FrameLayout createCardLayout(DraraNexTavoloActivity activity, ObjectDescription object, boolean decorate,
            String badge, boolean placeholder, BinaryOperation decorator, int mask) {
        boolean showCaption = (mask & 8) != 0;
        boolean usePlaceholder = (mask & 0x10) != 0 ? false : placeholder;
        BinaryOperation cardDecorator = (mask & 0x20) != 0 ? null : decorator;
        FrameLayout card = new FrameLayout(activity);
        card.setBackground(TableProtocol.createSolidDrawable(activity.getPalette().surface, activity.dp(6),
                activity.getPalette().dark ? Color.argb(56, 0, 0, 0) : activity.getPalette().border, activity.dp(1)));
        card.setElevation(activity.dp(3));
        card.setPadding(activity.dp(5), activity.dp(5), activity.dp(5),
                activity.dp(!showCaption && object.media != ObjectKind.TEXT ? 11 : 5));
        card.setClipToPadding(false);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(1);
        card.addView(column, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout preview = new LinearLayout(activity);
        preview.setOrientation(1);
        preview.setBackground(TableProtocol.createSolidDrawable(activity.getPalette().surface, activity.dp(3), null, 0));
        preview.setClipToOutline(true);
        if (usePlaceholder) {
            column.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1.0F));
            activity.showHiddenNotice(preview);
        } else {
            switch (object.media == ObjectKind.TEXT ? 1 : 0) {
                // This branch drops the preview background, reserves 13dp at the end, decorates at
                // 60 instead of 56 and never adds a caption. A supplied decorator wins over the
                // decorate flag in both branches.
                case 1:
                    preview.setBackground(null);
                    preview.setPaddingRelative(0, 0, activity.dp(13), 0);
                    column.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                    activity.fillCardContent(4, object, preview);
                    if (cardDecorator != null) {
                        cardDecorator.invoke(preview, 60);
                        break;
                    }
                    if (decorate) {
                        activity.loadItemContent(object, preview, false, 60);
                    }
                    break;
                default:
                    column.addView(preview, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                    activity.fillCardContent(4, object, preview);
                    if (cardDecorator != null) {
                        cardDecorator.invoke(preview, 56);
                    } else if (decorate) {
                        activity.loadItemContent(object, preview, false, 56);
                    }
                    // Caption height is ceil(textSize × 1.22) × 2. For example, 30px text gives
                    // ceil(36.6) = 37, so the caption is 74px.
                    if (showCaption) {
                        TextView caption = TableProtocol.createStyledText(activity, object.title, 9.5F, 400, activity.getPalette().onSurfaceMuted);
                        caption.setTypeface(TableProtocol.getDmSansTypeface(activity, 400));
                        caption.setFontVariationSettings("'opsz' 14, 'wght' 400");
                        caption.setMaxLines(2);
                        caption.setEllipsize(TextUtils.TruncateAt.END);
                        TableProtocol.setLineHeightFactor(caption, 1.22F);
                        // Room for exactly two caption lines.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                                (int) Math.ceil(caption.getTextSize() * 1.22F) * 2);
                        params.topMargin = activity.dp(5);
                        column.addView(caption, params);
                    }
                    break;
            }
        }
        if (badge != null) {
            TextView badgeView = TableProtocol.createStyledText(activity, badge, 8.5F, 500, activity.getPalette().surface);
            badgeView.setGravity(17);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(activity.getPalette().onSurfaceMuted);
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top-right (5dp) and bottom-left (6dp) corners are rounded.
            drawable.setCornerRadii(new float[]{0.0F, 0.0F, activity.dp(5), activity.dp(5), 0.0F, 0.0F,
                    activity.dp(6), activity.dp(6)});
            badgeView.setBackground(drawable);
            badgeView.setMinWidth(activity.dp(17));
            badgeView.setMinimumWidth(activity.dp(17));
            badgeView.setPadding(activity.dp(3), 0, activity.dp(3), 0);
            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the badge text is not read out on its own.
            badgeView.setImportantForAccessibility(2);
            // 8388661 is TOP|END and -2 is WRAP_CONTENT. The negative margins push the badge 5dp
            // past the card's top and end edges.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, activity.dp(17), 8388661);
            params.topMargin = -activity.dp(5);
            params.setMarginEnd(-activity.dp(5));
            card.addView(badgeView, params);
        }
        return card;
    }

    // Bits of mask mark defaulted arguments: 4 places the post-it at the bottom, 8 uses the default tap handler.
    public static void attachPostIt(DraraNexTavoloActivity activity, FrameLayout card, TableCard slot,
            TapHandler onTap, int mask) {
        TapHandler handler = onTap;
        boolean alignTop = (mask & 4) == 0;
        if ((mask & 8) != 0) {
            handler = new DefaultTapHandler(4);
        }
        boolean dismissed = slot.restricted;
        ObjectDescription object = slot.objectDescription;
        // A dismissed slot or one with no items leaves the card unchanged, including its padding.
        if (!dismissed && slot.commentCount > 0) {
            PostItView postIt = new PostItView(activity);
            postIt.setTag("post-it:" + object.id);
            postIt.setClickable(true);
            postIt.setFocusable(true);
            postIt.setOnClickListener(new PostItClickListener(handler, activity, slot, 1));
            // Keyed as owner:id, the same form ownerFromKey splits. A second post-it for the same
            // key replaces the earlier binding in postIts.
            String key = object.owner + ":" + object.id;
            PostItBinding binding = new PostItBinding(slot, postIt);
            activity.postIts.put(key, binding);
            activity.bindPostIt(binding);
            int lift = activity.dpToPx(4.0F);
            int startInset = activity.dp(7) + lift;
            int bottomInset;
            if (alignTop) {
                bottomInset = 0;
            } else {
                int bottomLift = activity.dpToPx(4.0F);
                bottomInset = activity.dp(8) + bottomLift;
            }
            // This replaces the whole padding set by buildObjectCard: top and end become 0, start
            // makes room for the post-it, and bottom is used only when the post-it sits at the
            // bottom.
            card.setPadding(startInset, 0, 0, bottomInset);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.dp(34), activity.dp(32),
                    (alignTop ? 48 : 80) | 0x800003);
            // The negative start margin cancels the start inset, so the post-it straddles the
            // card's start edge instead of sitting inside the padding.
            params.setMarginStart(-startInset);
            if (alignTop) {
                int offset = activity.dp(49) - activity.dp(32);
                // Places the post-it dp(49) − dp(32) − dp(6), about 11dp, plus px(4) below the
                // top.
                params.topMargin = activity.dpToPx(4.0F) + offset - activity.dp(6);
            } else {
                int bottomLift = activity.dpToPx(4.0F);
                params.bottomMargin = -(activity.dp(8) + bottomLift);
            }
            card.addView(postIt, params);
        }
    }

    /**
     * Rechecks with seating that the chosen target is still current before closing the chooser. If
     * it has gone stale, the dialog stays open with a message. The chooser is dismissed before the
     * callback runs.
     */
    public static final void confirmAudience(TapGuard guard, DraraNexTavoloActivity activity, RegexPattern target,
            Holder chooser, AudienceCallback callback) {
        if (guard.allow() && !activity.state.collapsed) {
            if (!activity.seating().isCurrent((AudienceTarget) target.pattern)) {
                activity.showMessage("Il tavolo o la presenza della persona scelta \u00e8 cambiato. Chiudi e scegli di nuovo a chi mostrare la cosa.");
                return;
            }
            AudienceTarget chosen = (AudienceTarget) target.pattern;
            if (chooser.value == null) {
                Checks.throwUninitialized("chooser");
                throw null;
            }
            ((AlertDialog) chooser.value).dismiss();
            callback.onChosen(chosen);
        }
    }

    public static final void pickPerson(TapGuard guard, DraraNexTavoloActivity activity, RegexPattern target,
            LinearLayout pickerLayout, LinearLayout rowLayout, String personId) {
        if (guard.allow() && !activity.state.collapsed) {
            AudienceTarget found = activity.seating().findTarget(personId);
            // A missing person, or one who differs from the currently held target, falls through
            // to the message below.
            if (found != null && found.personId.equals(((AudienceTarget) target.pattern).personId)) {
                AudienceTarget current = (AudienceTarget) target.pattern;
                // Only accept the person if neither the table nor the presence changed meanwhile.
                if (found.tableVersion == current.tableVersion && found.presenceVersion == current.presenceVersion) {
                    target.pattern = found;
                    pickerLayout.setVisibility(8);
                    refreshAudience(rowLayout, activity, target, pickerLayout);
                    return;
                }
            }
            activity.showMessage("Questa persona non \u00e8 pi\u00f9 seduta qui, oppure il tavolo \u00e8 cambiato. Scegli di nuovo.");
        }
    }

    public static final void refreshAudience(LinearLayout rowLayout, DraraNexTavoloActivity activity,
            RegexPattern target, LinearLayout pickerLayout) {
        // Clearing first keeps repeated calls from stacking rows.
        rowLayout.removeAllViews();
        String recipientName = ((AudienceTarget) target.pattern).audience.recipientName;
        String title = recipientName != null ? "Solo ".concat(recipientName) : "Tutti al tavolo";
        String recipientId = ((AudienceTarget) target.pattern).audience.recipientId;
        // Title and detail are chosen separately: title from recipientName, detail and icon from
        // recipientId.
        String detail = recipientId == null ? "tutti aprono il contenuto"
                : "gli altri vedono soltanto \u00abRiservato\u00bb";
        String icon = recipientId == null ? "people" : "lock";
        ViewAction togglePicker = new ViewAction(15, pickerLayout);
        rowLayout.addView(activity.optionButton(title, detail, icon, "table-object-audience-change",
                activity.getPalette().warningText, togglePicker));
    }

    /**
     * Lists the notes stuck to a thing, in the order the table holds them, each under the name of
     * whoever wrote it. shown keeps the list last drawn, so the same list again leaves the views
     * as they are.
     */
    public static final void showEntries(DraraNexTavoloActivity activity, SecureBuffer buffer, RegexPattern shown,
            LinearLayout list, int textColor, LinearLayout content, View spacer, List entries) {
        if (entries.equals(shown.pattern)) {
            return;
        }
        shown.pattern = new ArrayList(entries);
        list.removeAllViews();
        if (entries.isEmpty()) {
            TextView none = TableProtocol.createStyledText(activity, "Ancora nessun foglietto.", 13.0F, 400, textColor);
            none.setGravity(Gravity.CENTER);
            list.addView(none, TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
            return;
        }
        ThemeColors palette = activity.getPalette();
        for (Object item : entries) {
            ObjectComment comment = (ObjectComment) item;
            String author = null;
            for (Object element : activity.state.actions) {
                TavoloPerson person = (TavoloPerson) element;
                if (person.personId.equals(comment.author)) {
                    author = person.local ? "tu" : person.displayName;
                    break;
                }
            }
            LinearLayout note = new LinearLayout(activity);
            note.setOrientation(LinearLayout.VERTICAL);
            note.setBackground(TableProtocol.createSolidDrawable(palette.surface, activity.dp(6), palette.border, activity.dp(1)));
            note.setPadding(activity.dp(14), activity.dp(10), activity.dp(14), activity.dp(12));
            note.setTag("object-comment:" + comment.id);
            // A writer who has left the table keeps their note, without a name.
            note.addView(TableProtocol.createStyledText(activity, author != null ? author : "qualcuno che si \u00e8 alzato", 11.5F, 500, palette.onSurfaceMuted));
            note.addView(TableProtocol.createStyledText(activity, comment.text, 15.0F, 400, textColor));
            list.addView(note, TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
        }
    }

    /**
     * The chooser sheet's confirm: the chosen person (target) must still sit at this table, or the
     * sheet stays open with a message; otherwise the sheet closes before callback gets the choice.
     * Nothing happens once the sheet's scope has closed or while the screen is busy.
     */
    public static final void onChooserConfirm(Session3 scope, DraraNexTavoloActivity activity, RegexPattern target,
            RegexPattern chooser, Transform callback) {
        if (!scope.isActive() || activity.state.collapsed) {
            return;
        }
        Object chosen = target.pattern;
        if (chosen instanceof TavoloPerson && activity.seatedPerson(((TavoloPerson) chosen).personId) == null) {
            activity.showMessage("Il tavolo o la presenza della persona scelta \u00e8 cambiato. Chiudi e scegli di nuovo.");
            return;
        }
        Object sheet = chooser.pattern;
        if (sheet instanceof Dialog) {
            ((Dialog) sheet).dismiss();
        }
        callback.invoke(chosen);
    }

    /**
     * A person picked in the chooser's list becomes the choice if still seated here (a null id
     * means everyone at the table); the list closes and the row shows the choice.
     */
    public static final void onRecipientPicked(Session3 scope, DraraNexTavoloActivity activity, RegexPattern target,
            LinearLayout pickerLayout, LinearLayout rowLayout, String personId) {
        if (!scope.isActive() || activity.state.collapsed) {
            return;
        }
        TavoloPerson person = personId != null ? activity.seatedPerson(personId) : null;
        if (personId != null && person == null) {
            activity.showMessage("Questa persona non \u00e8 pi\u00f9 seduta qui, oppure il tavolo \u00e8 cambiato. Scegli di nuovo.");
            return;
        }
        target.pattern = person;
        pickerLayout.setVisibility(View.GONE);
        rowLayout.removeAllViews();
        rowLayout.addView(TableProtocol.createStyledText(activity, person != null ? "Solo ".concat(person.displayName) : "Tutti al tavolo",
                16.0F, 500, activity.getPalette().onSurface));
    }

    /** Who sits at the current table now, for checking an audience chosen earlier. */
    public final Seating seating() {
        return new Seating(state);
    }

    /** The person with this id if present at the current table, else null. */
    public final TavoloPerson seatedPerson(String personId) {
        for (Object element : state.actions) {
            TavoloPerson person = (TavoloPerson) element;
            if (person.personId.equals(personId)) {
                return person.present ? person : null;
            }
        }
        return null;
    }

    public static final void refreshChooserOptions(HashMap options, RegexPattern selection, RegexPattern goButton) {
        Iterator iterator = options.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            View option = (View) entry.getValue();
            PersonOption selected = (PersonOption) selection.pattern;
            option.setSelected(Checks.areEqual(key, selected != null ? selected.id : null));
            View tick = option.findViewWithTag("tick");
            if (tick != null) {
                PersonOption current = (PersonOption) selection.pattern;
                String currentId = current != null ? current.id : null;
                // 4 is INVISIBLE, so unselected ticks keep their space and the rows don't shift.
                tick.setVisibility(Checks.areEqual(key, currentId) ? 0 : 4);
            }
        }
        PersonOption selected = (PersonOption) selection.pattern;
        String name = selected != null ? selected.name : null;
        if (goButton.pattern == null) {
            Checks.throwUninitialized("go");
            throw null;
        }
        String label;
        if (name == null) {
            label = "Scegli chi \u00e8 seduto";
        } else {
            String trimmed = StringUtils.trim(name).toString();
            // "ad" is chosen from the trimmed name's first letter, in either case. For example,
            // "Anna" gives "Regala ad Anna" and "Bruno" gives "Regala a Bruno".
            boolean startsWithA = trimmed.length() != 0 && Character.toLowerCase(trimmed.charAt(0)) == 'a';
            label = (startsWithA ? "Regala ad " : "Regala a ").concat(name);
        }
        ((Button) goButton.pattern).setText(label);
        if (goButton.pattern == null) {
            Checks.throwUninitialized("go");
            throw null;
        }
        ((Button) goButton.pattern).setEnabled(name != null);
    }

    /**
     * The "pile:" prefix is checked before "gift:". For example, "pile:u1" gives "u1", "gift:x"
     * gives null, and "u1:o9" gives "u1", matching the owner:id keys in attachPostIt.
     */
    public static final String ownerFromKey(String key) {
        if (TextMatch.hasPrefix(key, "pile:")) {
            return StringUtils.removePrefix(key, "pile:");
        }
        if (key.startsWith("gift:")) {
            return null;
        }
        return StringUtils.substringBefore(key, ':');
    }

    /**
     * Walks the tree depth-first, root included, and adds every view that is already disabled to
     * disabledViews.
     */
    public static final void collectDisabledViews(DraraNexTavoloActivity activity, View view) {
        if (!view.isEnabled()) {
            activity.disabledViews.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int index = 0; index < childCount; index++) {
                collectDisabledViews(activity, group.getChildAt(index));
            }
        }
    }

    public static final void loadObjectAsync(DraraNexTavoloActivity activity, long generation, SecureBuffer target,
            LinearLayout layout, RegexPattern request, ImageCallback gate, boolean expanded, int width, boolean highlighted,
            int height, boolean animated, String label, boolean fromCache, ObjectDescription object, int attempt) {
        HashSet tickets = activity.imageRequests;
        // Nothing is scheduled once the activity has stopped, the generation has moved on or the
        // target is detached.
        if (activity.started && generation == activity.loadGeneration && target.isUsable()) {
            Object registered = activity.identityCache.get(layout);
            if (request.pattern == null) {
                Checks.throwUninitialized("request");
                throw null;
            }
            // Skip if the layout has been bound to a newer request in the meantime.
            if (registered == request.pattern) {
                ImageSlot ticket = new ImageSlot();
                // The ticket is added before execute so it is in imageRequests by the time the task
                // can run.
                tickets.add(ticket);
                DraraNexApplication application = activity.getDraraNexApplication();
                ObjectLoadTask task = new ObjectLoadTask(activity, generation, ticket, target, expanded, width,
                        highlighted, height, animated, label, layout, request, fromCache, gate, object, attempt);
                try {
                    application.backgroundExecutor.execute(task);
                } catch (RejectedExecutionException e) {
                    // On rejection the ticket is withdrawn and a fallback is delivered through the
                    // gate on the calling thread, so the request still gets an outcome.
                    tickets.remove(ticket);
                    gate.retry(new ObjectLoadFallback(layout, activity, generation, target, request, gate, expanded,
                            width, highlighted, height, animated, label, fromCache, object, attempt, 0));
                }
            }
        }
    }

    public static void renderObjectWithDefaults(DraraNexTavoloActivity activity, SecureBuffer target,
            LinearLayout layout, boolean expanded, int width, int height, int mask) {
        // Bit 0x20 sets the sixth argument to true, bit 0x80 sets the last one to false, and the
        // fifth is always 0.
        activity.bindTableImage(target, layout, expanded, width, 0, (mask & 0x20) != 0, height, (mask & 0x80) == 0);
    }
    public Task pendingTask;
    public boolean mediaBusy;
    public Uri imageUri;
    public SocialTableSnapshot tableSnapshot;
    public boolean photoPending;
    public boolean confirmPending;
    public String pendingMessage;
    public boolean tableBusy;
    public byte[] imageBytes;
    public ImageView previewImageView;
    public EditText importTitleInput;
    public LinearLayout mediaPanel;
    public String mediaError;
    public AlertDialog dialog;
    public LinkedHashMap cachedViews;
    public LinearLayout bodyLayout;
    public String currentTableId;
    public WoodView woodView;
    public LinearLayout topBar;
    public String selectedTableId;
    public SocialTableSnapshot currentTable;
    public boolean pendingNoteScroll;
    public ClippedFrameLayout frame;
    public Button secondaryButton;
    public LinearLayout notesLayout;
    public TextView compactTitleView;
    public MediaImportTarget mediaTarget;
    public FrameLayout overlayLayout;
    public DocumentType mediaKind = DocumentType.PHOTO;
    public final SafeLazy cardLayout;
    public final Set lockedButtons = new LinkedHashSet<>();
    public final HashSet lockedViews = new HashSet<>();
    public final HashMap animStartFrames = new HashMap<>();
    public final HashSet shownIds = new HashSet<>();

    /**
     * Rebuilds the note cards only while the activity is active, the table still has the same
     * config as currentTable, the table is usable, and the list differs from the one last drawn.
     * shownNotes.pattern holds that last list, so an identical list leaves the cards and their
     * animations untouched.
     */
    public static final void renderNotes(DraraNexTavoloActivity activity, SecureBuffer table, RegexPattern shownNotes,
            LinearLayout panel, int titleColor, LinearLayout field, View button, List items) {
        if (activity.active) {
            SecureBuffer current = activity.openedBuffer;
            if (Objects2.areEqual(current != null ? current.config : null, table.config) && table.isUsable()
                    && !items.equals(shownNotes.pattern)) {
                boolean first = shownNotes.pattern == null;
                List previous = (List) shownNotes.pattern;
                // Counts notes added since the last render. With 3 notes before and 5 now,
                // newCount is 2. On the first render it is 0, and when notes are removed it goes
                // negative, so no fly-in runs.
                int newCount = items.size() - (previous != null ? previous.size() : items.size());
                // Stored before the views are rebuilt, so a repeat call with an equal list returns
                // early.
                shownNotes.pattern = items;
                panel.removeAllViews();
                if (items.isEmpty()) {
                    TextView placeholder = new TextView(activity);
                    Typeface tf = Typeface.create(activity.getResources()
                            .getFont(org.draranex.app.alpha4.R.font.dm_sans), 400, false);
                    placeholder.setTextSize(2, 14.0F);
                    placeholder.setTypeface(tf);
                    placeholder.setTextColor(titleColor);
                    placeholder.setIncludeFontPadding(false);
                    placeholder.setSaveEnabled(false);
                    placeholder.setBreakStrategy(2);
                    placeholder.setHyphenationFrequency(0);
                    placeholder.setText("Nessun foglietto, per ora. Puoi attaccare il primo.");
                    placeholder.setGravity(17);
                    panel.addView(placeholder);
                }

                int index = 0;

                for (Object item : items) {
                    int currentIndex = index++;
                    // The counter goes negative only after wrapping past Integer.MAX_VALUE, so
                    // this check catches overflow.
                    if (currentIndex < 0) {
                        Lists.throwIndexOverflow();
                        throw null;
                    }

                    ObjectComment note = (ObjectComment) item;
                    TavoloPerson owner = null;
                    // Searches people by personId for each note. If no author matches, or the
                    // match has a null name, the generic label below is used.
                    for (Object candidate : activity.state.actions) {
                        if (((TavoloPerson) candidate).personId.equals(note.author)) {
                            owner = (TavoloPerson) candidate;
                            break;
                        }
                    }
                    String authorName;
                    if (owner == null || (authorName = owner.displayName) == null) {
                        authorName = "Una persona del tavolo";
                    }

                    LinearLayout card = activity.newPanel();
                    // Even indices tilt -2.5° and sit at Gravity.START with margins 4/40 dp. Odd
                    // indices tilt 2° and sit at Gravity.END with margins 40/4 dp.
                    boolean even = currentIndex % 2 == 0;
                    card.setRotation(even ? -2.5F : 2.0F);
                    card.addView(TableProtocol.createItalicText(activity, note.text, 19.0F, activity.getPalette().onSurface));
                    TextView authorView = TableProtocol.createStyledText(activity, authorName, 11.0F, 500, activity.getPalette().onSurface);
                    card.addView(authorView, TableProtocol.createMarginParams(activity, 4, 0, 0, 28));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = activity.dp(10);
                    params.gravity = even ? 8388611 : 8388613;

                    // Notes alternate between the start and the end side
                    params.setMarginStart(activity.dp(even ? 4 : 40));
                    params.setMarginEnd(activity.dp(even ? 40 : 4));
                    panel.addView(card, params);

                    // When the system animator scale is off, cards appear at once. Alpha is only
                    // zeroed inside the animated branches, so cards never stay invisible.
                    if (ValueAnimator.areAnimatorsEnabled()) {
                        // Read after setRotation so every animation ends on the card's resting
                        // tilt.
                        float targetRot = card.getRotation();
                        if (first) {
                            // First render: every note drops onto the table one after another
                            card.setAlpha(0.0F);
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(card
                                    , PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(float) activity.dp(30), 0.0F)
                                    , PropertyValuesHolder.ofFloat(View.ROTATION, targetRot - 20.0F, targetRot)
                                    , PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2F, 1.0F)
                                    , PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2F, 1.0F)
                                    , PropertyValuesHolder.ofKeyframe(View.ALPHA, ViewAnimations.keyframesOf(
                                            new ValuePair(0.0F, 0.0F)
                                            , new ValuePair(0.3F, 1.0F)
                                            , new ValuePair(1.0F, 1.0F)
                                    )));
                            anim.setDuration(700L);
                            // Drops are staggered: index 0 starts at 800 ms, index 3 at 3*180+800
                            // = 1340 ms. Each drop lasts 700 ms.
                            anim.setStartDelay(currentIndex * 180 + 800L);
                            anim.setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR);
                            anim.start();
                        } else if (newCount > 0 && currentIndex >= items.size() - newCount) {
                            // Newly added notes fly in from below
                            card.setAlpha(0.0F);
                            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(card
                                    , PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                                            ViewAnimations.keyframesOf(
                                                    new ValuePair(0.0F, (float) activity.dp(90))
                                                    , new ValuePair(0.7F, 0.0F)
                                                    , new ValuePair(1.0F, 0.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                                            ViewAnimations.keyframesOf(
                                                    new ValuePair(0.0F, (float) activity.dp(160))
                                                    , new ValuePair(0.7F, -(float) activity.dp(8))
                                                    , new ValuePair(1.0F, 0.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.ROTATION,
                                            ViewAnimations.keyframesOf(
                                                    new ValuePair(0.0F, 24.0F)
                                                    , new ValuePair(0.7F, -6.0F)
                                                    , new ValuePair(1.0F, targetRot)
                                    )), PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                                            ViewAnimations.keyframesOf(
                                                    new ValuePair(0.0F, 0.6F)
                                                    , new ValuePair(0.7F, 1.05F)
                                                    , new ValuePair(1.0F, 1.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                                            ViewAnimations.keyframesOf(
                                                    new ValuePair(0.0F, 0.6F)
                                                    , new ValuePair(0.7F, 1.05F)
                                                    , new ValuePair(1.0F, 1.0F)
                                    )), PropertyValuesHolder.ofKeyframe(View.ALPHA,
                                            ViewAnimations.keyframesOf(
                                                    new ValuePair(0.0F, 0.0F)
                                                    , new ValuePair(0.2F, 1.0F)
                                                    , new ValuePair(1.0F, 1.0F)
                                    ))
                            );
                            anim.setDuration(900L);
                            anim.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
                            anim.start();
                            // Child 0 is the heading text added first to the card.
                            View inner = card.getChildAt(0);
                            inner.getViewTreeObserver().addOnPreDrawListener(new RevealOnPreDrawListener(inner));
                        }
                    }
                }

                // One-shot flag, cleared before the listener is added so a later render cannot
                // register a second one. requestLayout forces the layout pass that fires the
                // listener.
                if (activity.pendingNoteScroll) {
                    activity.pendingNoteScroll = false;
                    long giftId = activity.activeGiftId;
                    BooleanHolder firstCall = new BooleanHolder();
                    KeyboardScrollAdjuster listener = new KeyboardScrollAdjuster(activity, giftId, table, panel, firstCall, field, button);
                    View bodyView = activity.bodyLayout;
                    if (bodyView == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }

                    bodyView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    View bv = activity.bodyLayout;
                    if (bv == null) {
                        Objects2.throwUninitialized("body");
                        throw null;
                    }

                    bv.requestLayout();
                }
            }
        }
    }

    /**
     * label is the maximum character count. Input type 540673 is TYPE_CLASS_TEXT with
     * CAP_SENTENCES and NO_SUGGESTIONS. Autofill is off (2 = NO), and saved state is off, so the
     * framework does not restore the text on recreation.
     */
    public final EditText createInputField(int label, String hint) {
        EditText inputField = new EditText(this);
        inputField.setHint(hint);
        inputField.setSaveEnabled(false);
        inputField.setImportantForAutofill(2);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(label)});
        inputField.setInputType(540673);
        TableProtocol.styleEditText(inputField);
        return inputField;
    }

    /**
     * The toast is offset below the root's top padding and, only when the top bar is VISIBLE, its
     * height, plus 8 dp. For padding 24 px, a bar of 56 px and dp(8) = 16 px, that is 96 px.
     * Throws if frame, root or topBar is not built yet.
     */
    public final void showMessage(String message) {
        ClippedFrameLayout rf = this.frame;
        if (rf == null) {
            Objects2.throwUninitialized("frame");
            throw null;
        }

        LinearLayout root = this.rootLayout;
        if (root == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        int i = root.getPaddingTop();
        int h = 0;

        LinearLayout bar = this.topBar;
        if (bar == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        // 0 is View.VISIBLE. An INVISIBLE or GONE bar adds nothing.
        if (bar.getVisibility() == 0) {
            LinearLayout bar2 = this.topBar;
            if (bar2 == null) {
                Objects2.throwUninitialized("topBar");
                throw null;
            }
            h = bar2.getHeight();
        }

        TableProtocol.showToast(rf, message, this.dp(8) + i + h);
    }

    /**
     * Applied recursively to the whole subtree. The first matching rule wins: locked views, then
     * locked buttons (CheckBox counts as a Button), then the import title field. The import title
     * field ignores on and follows active/mediaBusy/tableBusy, like refreshMediaConfirm.
     */
    public final void applyEnabledState(View view, boolean on) {
        if (this.lockedViews.contains(view)) {
            view.setEnabled(false);
        } else if (view instanceof Button && this.lockedButtons.contains(view)) {
            ((Button) view).setEnabled(false);
        } else if (view instanceof EditText && Objects2.areEqual(((EditText) view).
                getTag(), "import-title")) {
            ((EditText) view).setEnabled(this.active && !this.mediaBusy && !this.tableBusy);

        } else if (!(view instanceof Button) && !(view instanceof EditText) && !(view instanceof CheckBox)) {
            // Other clickable views are toggled only if their tag names a table entry, pile or the
            // notes; untagged views keep their state.
            if (view.isClickable()) {
                Object tag = view.getTag();
                String name = tag instanceof String ? (String) tag : null;
                if (name != null && (name.startsWith("table-enter:") || name.startsWith("table-pile:") || name.equals("table-notes"))) {
                    view.setEnabled(on);
                }
            }
        } else {

            // Navigation buttons stay usable even while everything else is disabled
            TextView textView = (TextView) view;
            // Buttons, fields and checkboxes follow on, except back, leave and media-cancel, which
            // stay enabled.
            textView.setEnabled(on || ListUtil.contains(ByteArrays.toSet(new String[]{
                            "table-back"
                            , "table-leave"
                            , "table-media-cancel"
                    })
                    , textView.getTag()
            ));
        }

        // Children are visited even when the parent is locked, so each child gets its own rule.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int i = 0;
            for (int childCount = group.getChildCount(); i < childCount; ++i) {
                View child = group.getChildAt(i);
                this.applyEnabledState(child, on);
            }
        }

    }

    /**
     * Does nothing until both cardHost and mediaImportForm exist. It rebuilds the whole panel each
     * time, so it can be called after any change to the preview, error or document.
     */
    public final void rebuildMediaPanel() {
        MediaImportTarget host = this.cardHost;
        if (host != null) {
            ViewGroup panel = this.mediaImportForm;
            if (panel != null) {
                ImageView oldPreview = this.previewImageView;
                // Detaches the bitmap from the ImageView being discarded. previewImageView is set
                // again only if a preview is drawn below.
                if (oldPreview != null) {
                    oldPreview.setImageDrawable(null);
                }

                this.previewImageView = null;
                panel.removeAllViews();

                PreparedDocument pd = this.preparedDocument;
                String tableName = host.tableName;
                DocumentType kind = this.mediaKind;

                // Without a prepared document both values are 1, so no page note is added.
                int startPage = pd != null ? pd.count : 1;
                int endPage = pd != null ? pd.total : 1;

                String label = "Quando confermi, la mostri alle persone sedute a \u00ab" + tableName + "\u00bb.";
                if (kind == DocumentType.PAGES) {
                    // PAGES requires 1 ≤ startPage ≤ 4, startPage ≤ endPage and endPage ≤ 999.
                    // Otherwise the failure is reported and the panel stays empty, because it was
                    // already cleared.
                    if (1 > startPage || startPage >= 5 || startPage > endPage || endPage >= 1000) {
                        ErrorReporter.fail("Failed requirement.");
                        return;
                    }
                    String pagesNote;
                    // No note when every page is shown, a singular note for one page, and
                    // otherwise a note built from startPage.
                    if (endPage == startPage) {
                        pagesNote = null;
                    } else if (startPage == 1) {
                        pagesNote = "Al tavolo si vede la prima pagina.";
                    } else {
                        pagesNote = HashUtil.concatIntMiddle(startPage, "Al tavolo si vedono le prime ", " pagine.");
                    }
                    if (pagesNote != null) {
                        label = ResourceUtils.concat3(label, " ", pagesNote);
                    }
                } else if (kind == DocumentType.PHOTO || kind == DocumentType.TEXT) {
                    // Only photos and texts mention the kept copy. Other kinds get no extra
                    // sentence.
                    label = label.concat(" Una copia resta tra le tue cose.");
                }

                panel.addView(TableProtocol.createBodyText(this, label));

                // A null recipient means the whole table sees the item.
                String recipient = host.audience.recipientName;
                TextView visibilityLabel = TableProtocol.createBodyTextSmall(this,
                        "Mostra a: ".concat(recipient != null ? "Solo ".concat(recipient) : "Tutti al tavolo"), 12.5F);
                panel.addView(visibilityLabel, TableProtocol.createMarginParams(this, 8, 0, 0, 28));


                Bitmap localPreview = this.previewBitmap;
                LinearLayout frame;

                if (localPreview != null) {
                    frame = new LinearLayout(this);

                    frame.setPadding(this.dp(8), this.dp(8), this.dp(8), this.dp(8));
                    frame.setBackground(TableProtocol.createSolidDrawable(this.getPalette().surfaceRaised, this.dp(8), null, 0));
                    frame.setElevation((float) this.dp(6));
                    frame.setRotation(-1.0F);

                    ImageView imageView = new ImageView(this);
                    imageView.setTag("table-media-preview");
                    imageView.setContentDescription("Anteprima privata: non ancora sul tavolo");
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(localPreview);

                    frame.addView(imageView, new LinearLayout.LayoutParams(-1, this.dp(220)));

                    this.previewImageView = imageView;

                    LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(-1, -2);
                    frameParams.topMargin = this.dp(16);
                    frameParams.setMarginStart(this.dp(12));
                    frameParams.setMarginEnd(this.dp(12));

                    panel.addView(frame, frameParams);
                }

                // The placeholder heading shows only while there is neither a preview nor an
                // error. Documents also get an indeterminate stripe, which is hidden from
                // accessibility (2 = NO).
                if (this.previewBitmap == null && this.mediaError == null) {
                    if (this.mediaKind != DocumentType.PAGES) {
                        TextView previewTitle = TableProtocol.createItalicText(this, "Prepariamo l\u2019anteprima\u2026", 20.0F, this.getPalette().warningText);
                        panel.addView(previewTitle, TableProtocol.createMarginParams(this, 20, 0, 0, 28));
                    } else {
                        TextView documentTitle = TableProtocol.createItalicText(this, "Prepariamo il documento\u2026", 20.0F, this.getPalette().warningText);
                        panel.addView(documentTitle, TableProtocol.createMarginParams(this, 20, 0, 0, 28));
                        ProgressBar stripe = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                        stripe.setTag("table-document-stripe");
                        stripe.setIndeterminate(true);
                        stripe.setImportantForAccessibility(2);
                        stripe.setIndeterminateTintList(ColorStateList.valueOf(this.getPalette().warningText));
                        panel.addView(stripe, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
                    }
                }

                String error = this.mediaError;
                if (error != null) {
                    TextView errorView = TableProtocol.createBodyTextSmall(this, error, 12.5F);
                    errorView.setTag("table-media-error");
                    // 1 is ACCESSIBILITY_LIVE_REGION_POLITE, so screen readers announce the error
                    // when it appears.
                    errorView.setAccessibilityLiveRegion(1);
                    errorView.setTextColor(this.getPalette().errorColor);
                    panel.addView(errorView, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
                }

            }
        }
    }

    /**
     * The cast throws ClassCastException unless the process runs DraraNexApplication.
     */
    public final DraraNexApplication getDraraNexApplication() {
        Application application = getApplication();
        return (DraraNexApplication) application;
    }

    /**
     * Acts only on the mediaImport screen. Confirm needs the activity active, no busy state, no
     * pending confirm, no table work, image bytes loaded, a target, and the controller's approval.
     * mediaBusy blocks only the title field.
     */
    public final void refreshMediaConfirm() {
        if (Objects2.areEqual(this.screen, "mediaImport")) {
            boolean isActive = this.active;
            boolean enabled = false;
            boolean prepared = isActive
                    && !this.state.collapsed
                    && !this.confirmPending
                    && !this.tableBusy;

            EditText input = this.inputField;
            if (input != null) {
                // Keep this rule in step with the import-title branch of applyEnabledState, or the
                // two will disagree after each refresh.
                input.setEnabled(isActive
                        && !this.mediaBusy
                        && !this.tableBusy);
            }

            LinearLayout root = this.rootLayout;
            if (root == null) {
                Objects2.throwUninitialized("root");
                throw null;
            }

            // A missing confirm button is skipped. A missing root throws.
            Button confirm = (Button) root.findViewWithTag("table-media-confirm");
            if (confirm != null) {
                if (prepared && this.imageBytes != null) {
                    MediaImportTarget target = this.cardHost;
                    if (target != null && this.getController().canConfirmOffer(target)) {
                        enabled = true;
                    }
                }
                confirm.setEnabled(enabled);
            }

        }
    }

    public final TableController getController() {
        Application application = getApplication();
        return ((DraraNexApplication) application).getCacheService();
    }

    public static final String parseOwnerFromKey(String key) {
        return ownerFromKey(key);
    }

    public final void showToast(String message) {
        showMessage(message);
    }

    public final void showError(String message) {
        showMessage(message);
    }

    public final void showNotice(String message) {
        showMessage(message);
    }

    /** The keyboard's send action and the send button both write the typed line on the table. */
    public final void submitInput() {
        submitSearch();
    }

    public final void handleSecondaryAction() {
        submitSearch();
    }

    public final void render(String screenState) {
        renderScreen(screenState);
    }

    public final void render() {
        renderScreen(null);
    }

    /** Drops the media import in progress (scan, request, image bytes). */
    public final void resetState2() {
        resetImport();
    }

    /** Closes whatever floats over the screen (open dialogs) and drops what they held. */
    public final void dismissOverlays() {
        AlertDialog open = this.dialog;
        if (open != null) {
            open.dismiss();
        }
        this.dialog = null;
        AlertDialog main = this.mainDialog;
        if (main != null) {
            main.dismiss();
        }
        this.mainDialog = null;
        clearPending();
    }

    /** Drops what the screen being left still held: its dialog, typed text and picked bytes. */
    public final void clearPending() {
        AlertDialog dialog = confirmDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        confirmDialog = null;
        pendingText = null;
        pendingUri = null;
        byte[] bytes = pendingBytes;
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
        pendingBytes = null;
        editing = false;
        sending = false;
    }

    /** The relay picked for the table being composed, or null before the catalog has one. */
    public final RelayOption selectedRelay() {
        return (RelayOption) flowBuffer.secondary;
    }

    /** Drops the proposal being composed: its table, its picked cards and what was typed. */
    public final void clearProposal() {
        this.flow = null;
        this.cardsSnapshot = EmptyList.INSTANCE;
        clearPending();
    }

    /**
     * Back to a clean state after the table or account changed: the import and the gift request in
     * flight are dropped; a gift list still wanted (giftsLoaded) is asked for again on the next state.
     */
    public final void resetState() {
        resetImport();
        clearPending();
        generation += 1L;
        giftsRequestPending = false;
    }
    public boolean busy;

    /** Marks the screen busy (taps are ignored) or free again. */
    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public long lastRefreshTime;
    public AlertDialog activeDialog;
    public Boolean lastEmptyState;
    public boolean imageLoaded;
    public String lastTableId;
    public boolean giftMode;
    public BackDispatcher backCallback;
    public boolean keepAwake;
    public LinearLayout contactsContainer;
    public LinkedHashMap aliasMap;
    public LinearLayout tableFooter;
    public long lastUpdateTime;
    public boolean proposalSending;
    public TextView infoView;
    public String localUserId;
    public TextView captionView;
    public Button actionButton2;
    public ObjectDescription cardFormat;
    public FrameLayout scrollHost;
    public TextView hintText;
    public SpeakerHintView activeRequest;
    public OperationProgressView operationProgress;
    public MediaImportTarget cardHost;
    public EditText searchField;
    public FrameLayout container;
    public final HashSet dirtyCards = new HashSet<>();
    public final ArrayList pendingItems = new ArrayList<>();
    public final HashSet imageRequests = new HashSet<>();
    public final HashMap colorMap = new HashMap<>();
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
        notice.setTextColor(this.getPalette().warningText);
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
            TextView tavoloRequest = TableProtocol.createStyledText(this, floatingMessage, 14.0F, 500, this.getPalette().warningText);
            tavoloRequest.setBackground(TableProtocol.createSolidDrawable(this.getPalette().surface, this.dp(16), this.getPalette().border, this.dp(1)));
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
                if (this.active && !this.state.collapsed && !this.cardsBuilt && person != null && person.available) {
                    enabled = true;
                }
                button.setEnabled(enabled);
            }
            if (this.cardsBuilt) {
                // While a proposal is sending the whole contact list is disabled. It is not
                // re-enabled here when sending ends.
                LinearLayout contacts = this.contactsContainer;
                if (contacts != null) {
                    this.applyEnabledState(contacts, false);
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
        LinkedHashMap speakers = speakerHintView.emptyChairNames;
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
                speakerHintView.hideHint();
                // The departure is announced only if the person still had an entry in colorMap.
                // Removing the entry consumes it.
                if (this.colorMap.remove(personId) != null) {
                    String displayName = contactAction.displayName;
                    AnimatedViewTask removal = speakerHintView.hideHintTask;
                    speakerHintView.hideHint();
                    // Removing before putting moves the name to the end of the insertion order. A
                    // plain put on an existing key would keep its old position, so the latest
                    // departure would not come last.
                    speakers.remove(personId);
                    speakers.put(personId, displayName);
                    LinearLayout leaveContainer = speakerHintView.pendingSpeaker;
                    if (leaveContainer != null) {
                        speakerHintView.updateEmptyChairText(leaveContainer);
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
                        linearLayout.setPadding(speakerHintView.dpToPx(10), speakerHintView.dpToPx(8), speakerHintView.dpToPx(10), speakerHintView.dpToPx(8));
                        Context context = linearLayout.getContext();
                        TextView leaveMessage = TableProtocol.createShadowedText(context, "", 17.0f);
                        linearLayout.addView(leaveMessage);
                        Context detailsContext = linearLayout.getContext();
                        TextView detailsTextView = TableProtocol.createShadowedText(detailsContext, "", 14.0f);
                        TableProtocol.setLineHeightFactor(detailsTextView, 1.35f);
                        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                        textLayoutParams.topMargin = speakerHintView.dpToPx(4);
                        linearLayout.addView(detailsTextView, textLayoutParams);
                        linearLayout.setAccessibilityLiveRegion(1);
                        speakerHintView.updateEmptyChairText(linearLayout);
                        speakerHintView.pendingSpeaker = linearLayout;
                        // A new card appears after 1600 ms, or at once when animators are
                        // disabled.
                        speakerHintView.postDelayed(speakerHintView.showHintTask, ValueAnimator.areAnimatorsEnabled() ? 1600L : 0L);
                    }
                }
            }
            // A return is a false-to-true change for someone still listed as leaving. It withdraws
            // their name, then rebinds the card if others remain or dismisses it if nobody is
            // left.
            if (!Objects2.areEqual(alreadySeen, Boolean.FALSE) || !present || speakers.remove(personId) == null) continue;
            LinearLayout pendingLeaveContainer = speakerHintView.pendingSpeaker;
            if (pendingLeaveContainer == null) continue;
            if (!speakers.isEmpty()) {
                speakerHintView.updateEmptyChairText(pendingLeaveContainer);
                continue;
            }
            speakerHintView.replaceSpeaker(pendingLeaveContainer);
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
                    if (!speakerHintView.solo) {
                        hintContainer.animate().cancel();
                        speakerHintView.hintFadingOut = false;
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
                        bodyLayoutParams.topMargin = speakerHintView.dpToPx(10);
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
                TextView noteHint = TableProtocol.createStyledText(this, "Un biglietto si legge anche quando non ci sei: per questo dura due ore.", 11.0f, 400, this.getPalette().onSurfaceMuted);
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
            lineInput.setTextColor(this.getPalette().onSurface);
            lineInput.setHintTextColor(this.getPalette().onSurfaceMuted);
            Drawable inputBackground = TableProtocol.createSolidDrawable(this.getPalette().surface, this.dp(25), this.getPalette().border, this.dp(1));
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
                    new InputFilter.LengthFilter(340)};
            lineInput.setFilters(lineFilters);
            lineInput.setOnEditorActionListener(new ImeDoneListener(this));
            FrameLayout sendButton = new FrameLayout(this);
            sendButton.setTag("table-line-send");
            sendButton.setContentDescription("Scrivi sul legno");
            sendButton.setClickable(true);
            sendButton.setFocusable(true);
            Drawable sendMask = TableProtocol.createSolidDrawable(this.getPalette().onSurface, this.dp(25), null, 0);
            // The rounded mask clips the 20%-white ripple. A 25 dp radius on a 50 dp button makes
            // it a circle.
            RippleDrawable sendBackground = new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), sendMask, null);
            sendButton.setBackground(sendBackground);
            View sendIcon = TableProtocol.createIconView(this, "send", this.getPalette().background, 20);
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
    public long currentAccountId;
    public String lastTableName;
    public Bitmap cachedBitmap;
    public String eventName;
    public LinkedHashMap itemViews;
    public String currentPlaceId;
    public boolean dirty;
    public String currentCategory;
    public ListItem listItem;
    public SecureBuffer cardView;
    public LinearLayout sectionLayout;
    public boolean giftsReady;
    public SpeakerHintView speakerHintView;
    public GiftPanelView giftListRenderer;
    public AppSession tableSession;
    public boolean animateNext;
    public List tableItems;
    public final HashSet hiddenCardKeys = new HashSet<>();
    public final LinkedHashMap cardLayouts = new LinkedHashMap<>();
    public final LinkedHashMap animationCache = new LinkedHashMap<>();
    public List lastGuestList;
    public final HashMap speakerNames = new HashMap<>();

    /**
     * This builds a fresh GiftPanelView under body each time it is called. Until giftsReady it
     * shows a tilted reveal placeholder with a loading line; after that it shows one card per
     * entry in tableItems. bodyLayout must already be set.
     */
    public final void renderGiftList() {
        GiftPanelView renderer = new GiftPanelView(this, 0);
        LinearLayout container = (LinearLayout) renderer.content;
        cardRenderer = renderer;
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
            int revealWidth = TableProtocol.dpToPx(renderer.getContext(), 216.0F);
            int revealHeight = TableProtocol.dpToPx(renderer.getContext(), 144.0F);
            parent2.addView(revealView, new FrameLayout.LayoutParams(revealWidth, revealHeight, 17));
            LinearLayout.LayoutParams revealParams = new LinearLayout.LayoutParams(-1, TableProtocol.dpToPx(renderer.getContext(), 192.0F));
            revealParams.topMargin = TableProtocol.dpToPx(renderer.getContext(), 12.0F);
            container.addView(parent2, revealParams);
            TextView statusView = TableProtocol.createBodyTextSmall(renderer.getContext(), "Carichiamo i regali…", 14.0F);
            statusView.setTag("gift-list-loading");
            statusView.setGravity(17);
            // A polite live region lets screen readers announce later changes to this text.
            statusView.setAccessibilityLiveRegion(1);
            statusView.setVisibility(visibleStatus != 0 ? 4 : 0);
            container.addView(statusView, new LinearLayout.LayoutParams(-1, -2));
            renderer.statusView = statusView;
        } else {
            Iterable inputList = tableItems;
            ArrayList itemInputList = new ArrayList<>(CollectionUtil.sizeOrDefault(inputList));
            Iterator iterator = inputList.iterator();
            while (iterator.hasNext()) {
                String[] captionParts = new String[2];
                captionParts[0] = "un regalo, tuo";
                // The gift list holds the kept gifts (RecoveryFileEntry), each with its card.
                final RecoveryFileEntry entry = (RecoveryFileEntry) iterator.next();
                ObjectDescription giftCard = (ObjectDescription) entry.expectedKey;
                int style = GiftPanelView.MODE_GIFT_LIST;
                String origin = originLabel(entry);
                String title = giftCard.title;
                captionParts[1] = kindLabel(giftCard.media);
                ThemeColors colors = TableProtocol.getThemeColors(this);
                LinearLayout card = TableProtocol.createCardLayout(this);
                card.setClipChildren(false);
                FrameLayout cardFrame = new FrameLayout(this);
                cardFrame.setClipChildren(false);
                cardFrame.setClipToPadding(false);
                cardFrame.addView(card, new FrameLayout.LayoutParams(-1, -2));
                View badge = new GiftRevealView(this, false);
                // One extra dp of elevation keeps the badge drawn above the card it overlaps.
                badge.setElevation(card.getElevation() + TableProtocol.dpToPx(this, 1.0F));
                int badgeWidth = TableProtocol.dpToPx(this, 46.0F);
                int badgeHeight = TableProtocol.dpToPx(this, 40.0F);
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeWidth, badgeHeight, 8388661);
                // The negative top and end margins hang the badge past the card's top-end corner
                // (gravity 8388661). This only shows because clipping is off on both the frame and
                // the card.
                badgeParams.topMargin = -TableProtocol.dpToPx(this, 12.0F);
                badgeParams.setMarginEnd(-TableProtocol.dpToPx(this, 8.0F));
                cardFrame.addView(badge, badgeParams);
                card.addView(TableProtocol.createLabel(this, origin, true));
                card.addView(TableProtocol.createDisplayText(this, title, 22.0F), TableProtocol.createMarginParams(this, 6, 0, 0, 28));
                card.addView(TableProtocol.createStyledText(this, ListUtil.joinToString(ByteArrays.filterNotNull(captionParts), " · ", null, 62), 11.5F, 400, colors.onSurfaceMuted),
                        TableProtocol.createMarginParams(this, 3, 0, 0, 28));
                Transform openAction = new TaggedCallback(this, entry, 0L, 11);
                card.addView(TableProtocol.createActionButton(this, "Apri il regalo", ButtonStyle.SOFT, null, "gift", openAction, 40), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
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
                TextView token = TableProtocol.createItalicText(context, "Ancora nessun regalo.", 22.0F, renderer.palette.onSurfaceMuted);
                container.addView(token, TableProtocol.createMarginParams(context, 16, 0, 0, 28));
            } else {
                int size = itemInputList.size();
                int index = 0;
                while (index < size) {
                    Object targetFile = itemInputList.get(index);
                    index++;
                    Context context = renderer.getContext();
                    LinearLayout.LayoutParams firstTabPos = new LinearLayout.LayoutParams(-1, -2);
                    firstTabPos.topMargin = TableProtocol.dpToPx(context, 18.0F);
                    firstTabPos.bottomMargin = TableProtocol.dpToPx(context, 0.0F);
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
                container.animate().alpha(1.0F).translationY(0.0F).setDuration(180L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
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
            List inputList = getController().getTalkRequests();
            ArrayList idStr5 = new ArrayList<>(CollectionUtil.sizeOrDefault(inputList));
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
                int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(people));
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
                ArrayList chatLines = new ArrayList<>(CollectionUtil.sizeOrDefault(inputList));
                for (ChatMessage message : (List<ChatMessage>) inputList) {
                    String speakerId = message.speakerId;
                    String name = (String) namesById.get(speakerId);
                    chatLines.add(new ChatLine(message.id, speakerId, name == null ? "" : name, message.mine, message.text));
                }
                LinearLayout hintLayout = chartView.hintContainer;
                ViewGroup linesLayout = chartView.contentContainer;
                LinkedHashMap lineViews = chartView.seatsByName;
                Iterable threeRecentChat = ListUtil.recentItems(chatLines);
                ArrayList threeRecentChatIdStrList = new ArrayList<>(CollectionUtil.sizeOrDefault(threeRecentChat));
                for (ChatLine chatLine : (Iterable<ChatLine>) threeRecentChat) {
                    threeRecentChatIdStrList.add(chatLine.author);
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
                        Lists.throwIndexOverflow();
                        throw null;
                    }
                    View chatView2 = (View) lineViews.remove((String) chatLineId);
                    if (chatView2 != null) {
                        chartView.animateViewIn(chatView2, transparentChatCount * 350L, new NoopSupplier(5));
                    }
                    transparentChatCount = order;
                }
                Iterator iterator4 = ListUtil.recentItems(chatLines).iterator();
                ChatLine latestOther = null;
                while (iterator4.hasNext()) {
                    ChatLine chatLine2 = (ChatLine) iterator4.next();
                    String chatLineId2 = chatLine2.author;
                    String idStr = chatLine2.messageId;
                    int mine = chatLine2.pinned ? 1 : 0;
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
                        String title = chatLine2.message;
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
                        avatar.transitionTo(RenderMode.FULL, false);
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
                        bubble.setTextColor(sessionThemeColors2.dark ? Color.parseColor("#F4EBDA") : sessionThemeColors2.onSurface);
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
                        lineViews.put(chatLine2.author, chatLineBase);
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
                        if (hintLayout.getChildCount() > 0 && !chartView.hintFadingOut && !chartView.solo) {
                            hintLayout.animate().alpha(0.35F).setDuration(900L).start();
                        }
                    }
                }
                IndexRange childRange = Ranges.until(0, linesLayout.getChildCount());
                ArrayList transparentAnimList = new ArrayList<>(CollectionUtil.sizeOrDefault(childRange));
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
                    if (!chartView.animatingViews.contains(view) && lineViews.containsValue(view)) {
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
                        Lists.throwIndexOverflow();
                        throw null;
                    }
                    View view3 = (View) item;
                    float[] fArr = SpeakerHintView.FADE_STEPS;
                    // Lines at position six and beyond fade to fully transparent.
                    float alpha = fadeIndex >= 0 && fadeIndex < 6 ? fArr[fadeIndex] : 0.0F;
                    view3.animate().alpha(alpha).setDuration(700L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
                    if (Build.VERSION.SDK_INT >= 31) {
                        float blurRadius;
                        // Only the fourth-newest line and older get blurred. For example,
                        // fadeIndex 4 at a density of 10 gives (4 - 2) * 0.4 * 10 = 8. The
                        // decrement does not shift later lines, because order3 was already taken
                        // and is written back at the end of the loop.
                        if (fadeIndex > 2) {
                            fadeIndex -= 2;
                            blurRadius = fadeIndex * 0.4F * chartView.density;
                        } else {
                            blurRadius = 0.0F;
                        }
                        RenderEffect blurEffect2;
                        if (blurRadius > 0.0F) {
                            Shader.TileMode blurEffect = Shader.TileMode.DECAL;
                            blurEffect2 = BlurEffects.decalBlur(blurRadius, blurRadius);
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
                    TextView captionView = chartView.liveRegion;
                    captionView.setText(latestOther.message + ": " + latestOther.messageId);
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
    public Selection selection;
    public long startedAt;
    public boolean expanded;
    public long renderGeneration;
    public EditText input;
    public SyncSession syncSession;
    public PendingLoad pendingLocalLoad;
    public SecureBuffer pendingLocalContent;
    public LinearLayout root;
    public final LinkedHashMap optionViews = new LinkedHashMap();
    public LinearLayout body;
    public int animationStep;
    public OpenRequest openRequest;
    public boolean leaving;
    public boolean giftsRequested;
    public boolean giftsLoaded;
    public TextView statusText;
    public boolean giftsLoading;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TavoloPage tableState = new TavoloPage();
    public String query = "";
    public final HashMap imageCache = new HashMap<>();
    public final LinkedHashMap cardViews = new LinkedHashMap<>();
    public List items;
    public final HashMap pendingLoads = new HashMap<>();
    public final HashMap pendingSince = new HashMap<>();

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
        ClippedFrameLayout revealFrame = frame;
        revealFrame.setClip(root, new RectF(rect), dp(22));
        // Uses the same 760 ms and the same easing as the progress animator below, so the
        // shrinking snapshot and the growing reveal stay in step.
        ViewPropertyAnimator animator = snapshot.animate().scaleX(0.94F).scaleY(0.94F).alpha(0.7F)
                .setDuration(760L);
        PathInterpolator easing = Motion.EASING;
        animator.setInterpolator(easing).start();
        ValueAnimator progress = ValueAnimator.ofFloat(0.0F, 1.0F);
        progress.setDuration(760L);
        progress.setInterpolator(easing);
        progress.addUpdateListener(new ViewAnimationUpdater(revealFrame, this, rect, fullRect, 0));
        progress.addListener(new RevealEndListener(revealFrame, this, snapshot, bitmap));
        progress.start();
    }

    public final void openGifts() {
        // Incremented before the state is cleared, so any load started under the old value now
        // carries a stale generation.
        loadGeneration += 1L;
        giftsLoading = false;
        items = EmptyList.INSTANCE;
        giftsLoaded = false;
        openRequest = null;
        selection = null;
        screen = "gifts";
        giftsRequested = true;
        showBanner(null);
        render();
    }

    public final void addItemCard(Gallery gallery, LinearLayout layout, ObjectDescription item, CardMetrics metrics, int size,
            Selection selection) {
        gallery.layouts.add(layout);
        // Twice the card's pixel size, kept within 144..256 px. For example, 60 px gives 120,
        // raised to 144; 200 px gives 400, capped at 256.
        int thumbSize = Clamp.clamp(dp(size) * 2, 144, 256);
        ImageCallback loader = new ImageCallback(new TableStandHandler(this, 1), new TavoloHandler(this, 0),
                new TaggedAction(16, gallery));
        gallery.loaders.add(loader);
        bindItemCard(gallery, this, loader, selection, metrics, thumbSize, layout, item, size);
    }

    /**
     * Draws one item of a gallery into layout: its placeholder at once, then its content as the
     * table loads it; a tap puts it in selection or takes it out. The loader stays with the
     * gallery, which stops it when it closes.
     */
    public static void bindItemCard(Gallery gallery, DraraNexTavoloActivity activity, ImageCallback loader,
            Selection selection, CardMetrics metrics, int thumbSize, LinearLayout layout, ObjectDescription item, int size) {
        activity.fillCardContent(2, item, layout);
        if (selection != null) {
            layout.setSelected(selection.contains(item.id));
            layout.setOnClickListener(new ActionClickListener(activity, new ValuePair(selection, item.id), 13));
        }
        if (!gallery.closed) {
            activity.loadItemContent(item, layout, false, size);
        }
    }

    public final void loadItemContent(ObjectDescription item, LinearLayout layout, boolean immediate, int size) {
        TableCard entry = findSeatEntry(item);
        // A withdrawn entry is never loaded, whoever owns it.
        if (entry != null && entry.restricted) {
            showWithdrawn(layout);
            return;
        }
        // Captured now so the callback can ignore a result that arrives after a later render.
        long generation = renderGeneration;
        String key = item.owner + ":" + item.id;
        String ownerId = item.owner;
        TavoloPerson localMember = null;
        for (Object element : state.actions) {
            if (((TavoloPerson) element).local) {
                localMember = (TavoloPerson) element;
                break;
            }
        }
        // When no member is local, every item that has an owner id counts as someone else's.
        if (!Objects.equals(ownerId, localMember != null ? localMember.personId : null)) {
            // Someone else's item: it has to come from the other phone.
            if (immediate) {
                // Only one immediate remote load is kept. A newer one replaces the previous one,
                // and any content already received for it is cleared.
                fillCardContent(4, item, layout);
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
        TableController service = getController();
        String itemOwnerId = item.owner;
        String itemId = item.id;
        ContentCallback callback = new ContentCallback(generation, this, key, size, layout, immediate);
        // Read before the task is queued, so the task can detect that the service changed in the
        // meantime.
        long serviceGeneration = service.generation.get();
        AppSession session = service.session;
        // The service only serves items owned by its own session's member. Everything else ends in
        // a null result.
        if (session != null && service.ready && itemOwnerId.equals(session.localId())) {
            String handleKey = StringConcat.triple(itemOwnerId, ":", itemId);
            // A key the service does not hold locally gets an immediate null result instead of a
            // task.
            if (!service.localKeys.contains(handleKey)) {
                callback.onResult(null);
                return;
            }
            SecureBuffer cached = service.openHandles.get(handleKey);
            if (cached != null && cached.isValid()) {
                callback.onResult(cached);
                return;
            }
            // An invalid handle is taken out and closed before a new one is opened for the same
            // key.
            SecureBuffer stale = service.openHandles.remove(handleKey);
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
            EventToken snapshot = service.tracer.captureSnapshot();
            try {
                service.scheduler.execute(new BackgroundTask(service, snapshot, serviceGeneration, service.connection, handleKey,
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

    /** Asks the table to check its live session again, so the other phone's content can come. */
    public final void reconnect() {
        getController().scheduleSessionCheck();
    }

    /**
     * Someone else's thing comes from the other phone through the live table: content already
     * there is drawn now; otherwise the table is read again and the load stays pending.
     */
    public final void requestRemoteContent(String key, PendingLoad load) {
        TableController controller = getController();
        SecureBuffer content = controller.findLane(load.item.owner, load.item.id, true);
        if (content == null) {
            controller.refresh();
            return;
        }
        pendingLoads.remove(key);
        pendingSince.remove(key);
        renderObjectWithDefaults(this, content, load.layout, false, load.size, getPalette().onSurface, 0);
    }

    public final void showInfo(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ho capito", null).show();
    }

    public final void buildNotesSection() {
        SocialTableSnapshot table = currentTable;
        if (table == null) {
            return;
        }
        String tableId = table.tableId;
        // Notes are only shown to someone seated at this very table.
        if (!Objects.equals(state.title, tableId)) {
            body.addView(TableProtocol.createBodyText(this, "Siediti a questo tavolo per leggere o lasciare un biglietto."));
            return;
        }
        long generation = renderGeneration;
        body.addView(TableProtocol.createLabel(this, "Per te", false), TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        LinearLayout inbox = new LinearLayout(this);
        inbox.setOrientation(LinearLayout.VERTICAL);
        body.addView(inbox, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
        TextView noticeText = TableProtocol.createBodyTextSmall(this, "", 13.5F);
        View divider = new View(this);
        divider.setBackgroundColor(getPalette().dividerSubtle);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
        dividerParams.topMargin = dp(26);
        dividerParams.bottomMargin = dp(18);
        body.addView(divider, dividerParams);
        TextView noteStatus = TableProtocol.createBodyTextSmall(this, "", 14.0F);
        // The holders are filled in after the buttons exist. Every action needs the retry,
        // cancel and check buttons, including its own.
        RegexPattern retryRef = new RegexPattern();
        RegexPattern cancelRef = new RegexPattern();
        RegexPattern checkRef = new RegexPattern();
        body.addView(TableProtocol.createDisplayText(this, "Lascia un biglietto", 24.0F));
        body.addView(TableProtocol.createBodyTextSmall(this,
                "Una delle tue cose sul tavolo, per chi passa mentre non ci sei. Per due ore chi siede a questo tavolo pu\u00f2 aprirla anche se sei assente; poi sparisce da sola, e la cosa resta sul tavolo come sempre.",
                12.5F), TableProtocol.createMarginParams(this, 6, 0, 0, 28));
        LinearLayout warning = TableProtocol.createCardLayout(this);
        warning.addView(TableProtocol.createBodyTextSmall(this,
                "Il biglietto \u00e8 meno protetto di quando siete al tavolo insieme. Per poter essere letto mentre non ci sei, resta legato al telefono di chi lo riceve: se quel telefono finisse in mani sbagliate, anche fra molto tempo, qualcuno potrebbe riuscire a leggerlo. Quello che vi mostrate mentre siete insieme al tavolo resta al sicuro anche dopo.",
                13.5F));
        body.addView(warning, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        body.addView(noteStatus, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        body.addView(noticeText, TableProtocol.createMarginParams(this, 8, 0, 0, 28));

        // The local member, only when there is exactly one.
        TavoloPerson localMember = null;
        boolean matched = false;
        for (Object element : state.actions) {
            if (!((TavoloPerson) element).local) {
                continue;
            }
            // A second local member makes the choice ambiguous, so no member is used and no items
            // are offered.
            if (matched) {
                localMember = null;
                break;
            }
            localMember = (TavoloPerson) element;
            matched = true;
        }
        List none = EmptyList.INSTANCE;
        List entries = null;
        if (localMember != null) {
            // A member with no entries gets an empty list, not null.
            entries = (List) state.extras.get(localMember.personId);
            if (entries == null) {
                entries = none;
            }
        }
        if (entries == null) {
            entries = none;
        }
        ArrayList candidates = new ArrayList<>();
        for (Object element : entries) {
            TableCard entry = (TableCard) element;
            // Reserved or withdrawn entries cannot become notes.
            if (entry.reservedFor == null && !entry.restricted) {
                candidates.add(element);
            }
        }
        ArrayList candidateItems = new ArrayList<>(CollectionUtil.sizeOrDefault(candidates));
        for (int index = 0; index < candidates.size(); index++) {
            candidateItems.add(((TableCard) candidates.get(index)).objectDescription);
        }
        ArrayList ownItems = new ArrayList<>();
        for (int index = 0; index < candidateItems.size(); index++) {
            Object element = candidateItems.get(index);
            ObjectDescription item = (ObjectDescription) element;
            if (Objects.equals(item.owner, localMember != null ? localMember.personId : null)) {
                // PDF items are never offered as notes.
                if (item.media != ObjectKind.PDF) {
                    ownItems.add(element);
                }
            }
        }
        HashSet seen = new HashSet<>();
        ArrayList noteItems = new ArrayList<>();
        for (int index = 0; index < ownItems.size(); index++) {
            Object element = ownItems.get(index);
            // Keeps the first item for each id and drops later duplicates.
            if (seen.add(((ObjectDescription) element).id)) {
                noteItems.add(element);
            }
        }
        // The hint separates "only reserved items exist" from "nothing has been placed yet".
        if (noteItems.isEmpty()) {
            List localEntries = null;
            if (localMember != null) {
                localEntries = (List) state.extras.get(localMember.personId);
                if (localEntries == null) {
                    localEntries = none;
                }
            }
            if (localEntries == null) {
                localEntries = none;
            }
            boolean hasReserved = false;
            for (Object element : localEntries) {
                if (((TableCard) element).reservedFor != null) {
                    hasReserved = true;
                    break;
                }
            }
            String message = hasReserved
                    ? "I biglietti sono per tutto il tavolo. Le cose riservate non possono diventare biglietti."
                    : "Metti prima una foto, un documento o un pensiero sul tavolo con \u00abMetti sul tavolo\u00bb.";
            body.addView(TableProtocol.createBodyTextSmall(this, message, 12.5F), TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        }
        ButtonStyle soft = ButtonStyle.SOFT;
        for (int index = 0; index < noteItems.size(); index++) {
            ObjectDescription item = (ObjectDescription) noteItems.get(index);
            String title = item.title;
            String tag = "note-select:".concat(item.id);
            // Only ordinals 0 to 3 have an icon. Any other kind fails and the section stops here.
            int ordinal = item.media.ordinal();
            String icon;
            if (ordinal == 0) {
                icon = "pen";
            } else if (ordinal == 1) {
                icon = "photo";
            } else if (ordinal == 2 || ordinal == 3) {
                icon = "doc";
            } else {
                throw new IllegalStateException("Unexpected item kind " + item.media);
            }
            TextView itemButton = TableProtocol.createActionButton(this, title, soft, tag, icon,
                    new TavoloActionHandler(this, item, generation, noteStatus, retryRef, cancelRef, checkRef, 3), 32);
            itemButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            body.addView(itemButton, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
        }
        Button retryButton = TableProtocol.createActionButton(this, "Riprova l\u2019invio", soft, "note-retry", null,
                new TavoloActionHandler(this, table, generation, noteStatus, retryRef, cancelRef, checkRef, 0), 48);
        retryRef.pattern = retryButton;
        body.addView(retryButton, TableProtocol.createMarginParams(this, 12, 0, 0, 28));
        ButtonStyle ghost = ButtonStyle.GHOST;
        Button cancelButton = TableProtocol.createActionButton(this, "Ritira il biglietto", ghost, "note-cancel", null,
                new TavoloActionHandler(this, table, generation, noteStatus, retryRef, cancelRef, checkRef, 1), 48);
        cancelRef.pattern = cancelButton;
        body.addView(cancelButton, TableProtocol.createMarginParams(this, 6, 0, 0, 28));
        Button checkButton = TableProtocol.createActionButton(this, "Controlla l\u2019invio", ghost, null, null,
                new TavoloActionHandler(this, table, generation, noteStatus, retryRef, cancelRef, checkRef, 2), 56);
        checkRef.pattern = checkButton;
        body.addView(checkButton, TableProtocol.createMarginParams(this, 6, 0, 0, 28));
        body.addView(TableProtocol.createActionButton(this, "Guarda se ci sono biglietti nuovi", ghost, null, null,
                new TavoloLoadAction(this, table, generation, inbox, noticeText, noteStatus, retryRef, cancelRef, checkRef), 56),
                TableProtocol.createMarginParams(this, 6, 0, 0, 28));
        body.addView(TableProtocol.createBodyTextSmall(this,
                "Il biglietto \u00e8 cifrato e non lascia copie negli archivi degli altri. Pu\u00f2 sparire prima delle due ore se il servizio si riavvia; la cosa resta sul tavolo.",
                12.5F), TableProtocol.createMarginParams(this, 14, 0, 0, 28));
        // Sets the buttons from what is known right now, before the service reports the note
        // status.
        updateTicketButtons(this, generation, noteStatus, retryRef, cancelRef, checkRef, null);
        TableController service = getController();
        NotesReceiver onLoaded = new NotesReceiver(this, generation, table, inbox, 1);
        NoteStateUpdater onStatus = new NoteStateUpdater(this, generation, noticeText, table, noteStatus, retryRef,
                cancelRef, checkRef, 0);
        // The status and loaded callbacks carry the generation captured above.
        TableController.launch(service, null, null, new ChainedTask(service, tableId, onStatus, onLoaded, 6), 3);
    }
    public String currentQuery;
    public boolean restoring;
    public LinearLayout panelLayout;
    public LinkedHashSet selectedIds;
    public LinkedHashMap aliasDrafts;
    public LinkedHashMap savedAliases;
    public boolean hintShown;
    public LinearLayout toolbarLayout;
    public LinearLayout detailCard;
    public float[] cardMatrix;
    public LinearLayout detailNotes;
    public boolean fullSize;
    public String currentScreen;
    public final LinkedHashMap aliases = new LinkedHashMap<>();
    public final HashSet pendingIds = new HashSet<>();

    // Scheda di dettaglio dell'oggetto aperto; gli oggetti riservati non si aprono qui.
    public final void renderDetail() {
        // Nothing is drawn when no object is open, or when its shared card is restricted.
        ObjectDescription current = this.cardFormat;
        if (current != null) {
            String ownerId = current.owner;
            TableCard shared = findSeatEntry(current);
            if (shared == null || !shared.restricted) {
                TavoloPerson self = null;
                // The first local TavoloPerson is taken as the current user. The card counts as "mine"
                // when its ownerId equals that user's personId.
                Iterator selfIt = state.actions.iterator();
                while (selfIt.hasNext()) {
                    TavoloPerson person = (TavoloPerson) selfIt.next();
                    if (person.local) {
                        self = person;
                        break;
                    }
                }
                boolean mine = Objects2.equal(ownerId, self != null ? self.personId : null);
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(dp(9), dp(9), dp(9), dp(16));
                // In the dark palette only the user's own card takes ownCardColor. Cards from
                // others keep the fixed light paper colour, a higher elevation and a slight tilt.
                card.setBackground(TableProtocol.createSolidDrawable(
                        getPalette().dark && mine ? getPalette().surfaceRaised : Color.parseColor("#FFFDF8"), dp(8), null, 0));
                card.setElevation(dp(mine ? 6 : 18));
                card.setRotation(mine ? 0.0f : -1.2f);
                LinearLayout media = new LinearLayout(this);
                media.setOrientation(LinearLayout.VERTICAL);
                card.addView(media, new LinearLayout.LayoutParams(-1, -2));
                // Text objects get no separate title line above the media.
                if (current.media != ObjectKind.TEXT) {
                    TextView title = TableProtocol.createStyledText(this, current.title, 17.0f, 450, getPalette().onSurface);
                    title.setTypeface(TableProtocol.getFrauncesTypeface(this, 450));
                    title.setFontVariationSettings("'opsz' 20, 'wght' 450");
                    card.addView(title, CborCodec.marginParams(this, 10, 0, 0, 28));
                }
                TavoloPerson owner = null;
                Iterator ownerIt = state.actions.iterator();
                while (ownerIt.hasNext()) {
                    TavoloPerson person = (TavoloPerson) ownerIt.next();
                    if (person.personId.equals(ownerId)) {
                        owner = person;
                        break;
                    }
                }
                // When the owner is no longer among the actions, the caption falls back to a
                // generic "whoever is seated".
                String ownerName = owner != null ? owner.displayName : null;
                card.addView(TableProtocol.createStyledText(this,
                        mine ? "tua \u00b7 sul tavolo mentre sei seduto"
                        : ResourceUtils.concat3("di ", ownerName == null ? "chi \u00e8 seduto" : ownerName,
                        " \u00b7 la vedi finch\u00e9 resta al tavolo"), 11.5f, 400, getPalette().onSurfaceMuted),
                        CborCodec.marginParams(this, 4, 0, 0, 28));
                TableCard sharedAgain = findSeatEntry(current);
                if (sharedAgain != null) {
                    String summary = visibilityLabel(sharedAgain);
                    // The summary line is added only when it is non-empty.
                    if (summary.length() > 0) {
                        card.addView(TableProtocol.createStyledText(this, summary, 11.5f, 500, getPalette().onSurfaceMuted),
                                CborCodec.marginParams(this, 4, 0, 0, 28));
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = dp(8);
                params.setMarginStart(dp(8));
                params.setMarginEnd(dp(8));
                bodyLayout.addView(card, params);
                detailCard = card;
                card.setOnTouchListener(new TiltTouchListener());
                loadItemContent(current, media, true, 320);
                if (ValueAnimator.areAnimatorsEnabled()) {
                    // The camera distance scales with density so the 18° rotationX entry looks the
                    // same on every screen. At density 3 the distance is 27000.
                    card.setCameraDistance(getResources().getDisplayMetrics().density * 9000.0f);
                    card.setAlpha(0.0f);
                    card.setTranslationY(dp(60));
                    card.setRotationX(18.0f);
                    card.setScaleX(0.75f);
                    card.setScaleY(0.75f);
                    // The card enters from 60dp lower, at alpha 0 and 75% scale, and settles over
                    // 900 ms. With animators disabled it appears at rest.
                    card.animate().alpha(1.0f).translationY(0.0f).rotationX(0.0f).scaleX(1.0f).scaleY(1.0f)
                            .setDuration(900L).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).start();
                }
                LinearLayout notes = new LinearLayout(this);
                notes.setOrientation(LinearLayout.VERTICAL);
                // Child clipping is off so content drawn outside the notes container's bounds is
                // not cut.
                notes.setClipChildren(false);
                this.detailNotes = notes;
                bodyLayout.addView(notes, CborCodec.marginParams(this, 22, 0, 0, 28));
            }
        }
    }

    public final void openObject(ObjectDescription object, boolean fullSize, View view) {
        TableCard shared = findSeatEntry(object);
        // A restricted object is never opened. The message is shown and the current screen and
        // fields stay as they were.
        if (shared != null && shared.restricted) {
            showMessage("Questa cosa \u00e8 riservata a una persona del tavolo. Il contenuto resta visibile solo a lei e a chi l\u2019ha appoggiata.");
            return;
        }
        if (view != null) {
            markTapped(view);
        }
        this.cardFormat = object;
        this.fullSize = fullSize;
        screen = "detail";
        render(null);
    }

    public final Button createChoiceButton(String title, String subtitle, String icon, String tag, int iconColor, Task action) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setSaveEnabled(false);
        button.setStateListAnimator(null);
        // 8388627 is Gravity.START | CENTER_VERTICAL, so the two-line text stays start-aligned
        // within the 64dp minimum height.
        button.setGravity(8388627);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Because of it, the title colour does not spread to
        // the newline and subtitle appended after it.
        builder.setSpan(new ForegroundColorSpan(getPalette().onSurface), 0, builder.length(), 33);
        builder.append("\n");
        int subtitleStart = builder.length();
        builder.append(subtitle);
        // The subtitle size is 13 in dip units (second argument true), not pixels, while the title
        // uses 15.5sp.
        builder.setSpan(new AbsoluteSizeSpan(13, true), subtitleStart, builder.length(), 33);
        builder.setSpan(new ForegroundColorSpan(getPalette().onSurfaceMuted), subtitleStart, builder.length(), 33);
        button.setText(builder);
        button.setTextSize(2, 15.5f);
        button.setTypeface(TableProtocol.getDmSansTypeface(this, 500));
        button.setLineSpacing(0.0f, 1.15f);
        button.setCompoundDrawablesRelative(TableProtocol.createIconDrawable(this, icon, iconColor, 22), null, null, null);
        button.setCompoundDrawablePadding(dp(14));
        button.setMinHeight(dp(64));
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(337782826),
                TableProtocol.createSolidDrawable(getPalette().surface, dp(18), getPalette().border, dp(1)), null));
        button.setOnClickListener(new ClickActionListener(3, action));
        return button;
    }

    // Avvia l'invio dell'immagine scelta, solo se il tavolo e l'account sono ancora gli stessi.
    public final void startUpload() {
        MediaImportTarget host = this.cardHost;
        // Upload starts only with a table host, an active and resumed screen, nothing busy, an
        // open state and gift mode off. A flow already SITTING is in progress, so a repeated call
        // does nothing.
        if (host != null && active && resumed && !busy && !state.collapsed && !giftMode) {
            ScanRequest current = scanRequest;
            ReaderState status = current != null ? current.status : null;
            ReaderState sitting = ReaderState.SITTING;
            if (status != sitting) {
                // If the scope no longer accepts the host captured earlier, the pending image is
                // dropped by resetting state and going back to the table list.
                if (!getController().isOfferCurrent(host)) {
                    resetState();
                    this.screen = "tables";
                    render(null);
                    showMessage("Il tavolo o l\u2019account \u00e8 cambiato. Scegli di nuovo dove mettere la cosa.");
                    return;
                }
                // Only one flow exists at a time. While a flow is set, further calls only re-run
                // the checks above.
                if (scanRequest == null) {
                    Uri uri = imageUri;
                    if (uri != null) {
                        // The URI is cleared before the flow is built, so a second call cannot
                        // start a second upload of the same image.
                        imageUri = null;
                        imageLoaded = true;
                        currentQuery = null;
                        long requestAccount = currentAccountId;
                        DocumentType kind = mediaKind;
                        Context applicationContext = getApplicationContext();
                        TransitionAction callback = new TransitionAction(this, requestAccount, host, 6);
                        // The slot is filled only after the flow is constructed. The step tasks
                        // built before it reach the flow through this slot.
                        RegexPattern cardFlowRef = new RegexPattern();
                        ScanRequest created = new ScanRequest(kind, new FlowStepAction(this, host, callback, 26),
                                new TrustStoreUpdateTask(this, host, uri, requestAccount, cardFlowRef),
                                new UriLoader(applicationContext, uri, 2),
                                (CancellableRequestHolder) cardLayout.getValue(),
                                new DocumentTarget(callback, this, host, requestAccount));
                        cardFlowRef.pattern = created;
                        scanRequest = created;
                        // The screen is rendered with the new flow before it is queued. Only a
                        // flow still WAITING is moved to SITTING and enqueued, so it is queued at
                        // most once.
                        render(null);
                        ScanRequest started = (ScanRequest) cardFlowRef.pattern;
                        if (started.status == ReaderState.WAITING) {
                            started.status = sitting;
                            started.storage.enqueue(new DocumentOpenCallback(started, 0));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ThemeHelper.themedContext(newBase));
    }

    public final EditText createAliasField(String contactId, String initialAlias, LinkedHashMap updateTracker) {
        EditText editText = createInputField(80, initialAlias);
        editText.setTag("table-alias:" + contactId);
        String alias = (String) updateTracker.get(contactId);
        editText.setText(alias == null ? "" : alias);
        // The watcher is added after setText, so the initial fill from the tracker does not fire
        // it. The tracked draft wins over initialAlias, and a missing entry shows empty text.
        editText.addTextChangedListener(new ProposeTextWatcher(updateTracker, contactId, this));
        return editText;
    }

    public final void showPile() {
        TavoloPage current = this.state;
        ArrayList piles = ProtocolUtil.groupNotesByTable(current.actions, current.extras);
        TavoloTray pile = null;
        for (int i = 0; i < piles.size(); i++) {
            TavoloTray candidate = (TavoloTray) piles.get(i);
            if (candidate.person.personId.equals(currentPlaceId)) {
                pile = candidate;
                break;
            }
        }
        // A missing pile is reported and nothing else is drawn. An empty pile shows its message
        // but still adds an empty deck.
        if (pile == null) {
            bodyLayout.addView(TableProtocol.createBodyText(this, "Questa pila non c\u2019\u00e8 pi\u00f9: chi l\u2019ha portata si \u00e8 alzato."));
            return;
        }
        TavoloPerson person = pile.person;
        boolean veryOwner = person.local;
        ArrayList cards = pile.pile;
        if (cards.isEmpty()) {
            bodyLayout.addView(TableProtocol.createBodyText(this, "La pila \u00e8 vuota."));
        }
        LinearLayout deck = new LinearLayout(this);
        deck.setOrientation(LinearLayout.VERTICAL);
        deck.setClipChildren(false);
        LinearLayout.LayoutParams deckParams = new LinearLayout.LayoutParams(-1, -2);
        deckParams.topMargin = TableProtocol.dpToPx(this, 8.0f);
        deckParams.bottomMargin = TableProtocol.dpToPx(this, 0.0f);
        bodyLayout.addView(deck, deckParams);
        int total = cards.size();
        LinearLayout currentRow = null;
        int count = 0;
        int position = 0;
        while (position < total) {
            TableCard cardEntry = (TableCard) cards.get(position);
            position++;
            int index = count;
            int count2 = count + 1;
            // The position counter is checked for int overflow before use as an index.
            if (index < 0) {
                ListUtils.throwOverflow();
                throw null;
            }
            // Cards go two per row: even indices open a new row, odd ones join it. For example,
            // five cards give rows of 2, 2 and 1.
            if (index % 2 == 0) {
                currentRow = new LinearLayout(this);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setClipChildren(false);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.topMargin = TableProtocol.dpToPx(this, 16.0f);
                rowParams.bottomMargin = TableProtocol.dpToPx(this, 0.0f);
                deck.addView(currentRow, rowParams);
            }
            String ci = veryOwner ? "tua" : ResourceUtils.concat("di ", person.displayName);
            // Nella propria pila solo le prime quattro schede mostrano l'anteprima.
            boolean preview = !veryOwner || index < 4;
            if (currentRow == null) {
                ErrorReporter.report("Required value was null.");
                return;
            }
            FrameLayout wrap = new FrameLayout(this);
            wrap.setClipChildren(false);
            // The tilt cycles through four angles by position. Card 5 uses index 5 % 4 = 1, which
            // gives 2.0°.
            wrap.setRotation(((Number) ListUtils.listOf(new Float[]{-2.5f, 2.0f, 1.2f, -1.6f}).get(index % 4)).floatValue());
            TapGuard sec = new TapGuard(cardEntry, this, 13);
            FrameLayout card = createCardLayout(this, cardEntry.objectDescription, false, null, cardEntry.restricted, null, 40);
            ObjectDescription object = cardEntry.objectDescription;
            card.setTag("shared-object:" + object.id);
            card.setClickable(true);
            card.setFocusable(true);
            boolean restricted = cardEntry.restricted;
            // A restricted card's description omits the title. Other cards append the note count
            // only when it is above zero.
            card.setContentDescription(restricted
                    ? "Riservato, ".concat(ci)
                    : object.title + ", " + ci + (cardEntry.commentCount > 0 ? HashUtil.concatIntMiddle(cardEntry.commentCount, ", ", " foglietti") : ""));
            card.setOnClickListener(new PostItClickListener(sec, this, cardEntry, 2));
            wrap.addView(card, new FrameLayout.LayoutParams(-1, dp(190)));
            attachPostIt(this, wrap, cardEntry, sec, 4);
            LinearLayout.LayoutParams col = new LinearLayout.LayoutParams(0, -2, 1.0f);
            col.setMarginStart(dp(8));
            col.setMarginEnd(dp(8));
            currentRow.addView(wrap, col);
            // Restricted cards never load a preview. The preview goes into the first child of the
            // card frame's first child, so it relies on createCardLayout's nesting.
            if (preview && !restricted) {
                LinearLayout frame = (LinearLayout) card.getChildAt(0);
                loadItemContent(object, (LinearLayout) frame.getChildAt(0), false, 132);
            }
            count = count2;
        }
        // Le schede entrano animate solo quando si arriva da un'altra schermata.
        if (!Objects2.equal(this.currentScreen, "pile") && ValueAnimator.areAnimatorsEnabled()) {
            float[] matrix = this.cardMatrix;
            IndexRange range = Ranges.until(0, deck.getChildCount());
            ArrayList rows = new ArrayList(CollectionUtil.sizeOrDefault(range));
            IndexIterator it = (IndexIterator) range.iterator();
            while (it.hasNext) {
                rows.add((ViewGroup) deck.getChildAt(it.nextInt()));
            }
            // The running index counts cards row by row across the whole deck. The second card of
            // the second row gets index 3.
            int idx = 0;
            for (int r = 0; r < rows.size(); r++) {
                ViewGroup row = (ViewGroup) rows.get(r);
                IndexRange rr = Ranges.until(0, row.getChildCount());
                ArrayList colViews = new ArrayList(CollectionUtil.sizeOrDefault(rr));
                IndexIterator colIt = (IndexIterator) rr.iterator();
                while (colIt.hasNext) {
                    colViews.add(row.getChildAt(colIt.nextInt()));
                }
                for (int c = 0; c < colViews.size(); c++) {
                    View w = (View) colViews.get(c);
                    // Each card is hidden here and shown again by its pre-draw listener once laid
                    // out.
                    w.setAlpha(0.0f);
                    w.getViewTreeObserver().addOnPreDrawListener(new PreDrawAnimator(w, this, matrix, idx));
                    idx++;
                }
            }
        }
    }

    public final void renderMedia(LinearLayout layout, RenderedMedia media, ObjectDescription object, boolean large, int height, int textColor, boolean fadeIn) {
        ObjectKind kind = object.media;
        ObjectKind photo = ObjectKind.PHOTO;
        String kept = null;
        int maxLines = 4;
        String text;
        View view;
        if (media != null && (text = media.text) != null) {
            // Text size is 27 for large views, 13 below 112dp and 20 otherwise.
            TextView textView = TableProtocol.createStyledText(this, text, large ? 27.0f : height < 112 ? 13.0f : 20.0f, 400, textColor);
            view = textView;
            if (!large) {
                // Small views cap lines by height: under 50dp gives 2, 50–75dp gives 4, 76dp and
                // up gives 6. Large views are not capped.
                if (height < 50) {
                    maxLines = 2;
                } else if (height >= 76) {
                    maxLines = 6;
                }
                textView.setMaxLines(maxLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (!large && height < 112) {
                textView.setLineSpacing(0.0f, 1.15f);
            }
            if (large) {
                textView.setPadding(dp(10), dp(18), dp(10), dp(18));
            }
        } else if (media != null) {
            Bitmap bitmap = media.bitmap;
            if (bitmap != null) {
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bitmap);
                // Small thumbnails crop to fill. Large views and PDF or page documents fit whole
                // so no page edge is cut.
                imageView.setScaleType(!large && kind != ObjectKind.PDF && kind != ObjectKind.PAGES ? ImageView.ScaleType.CENTER_CROP
                        : ImageView.ScaleType.FIT_CENTER);
                if (large && kind == photo) {
                    imageView.setAdjustViewBounds(true);
                }
                imageView.setContentDescription(object.title);
                imageView.setClipToOutline(true);
                imageView.setBackground(TableProtocol.createSolidDrawable(getPalette().surfaceRaised, dp(4), null, 0));
                // Nel tema scuro le foto vengono un po' smorzate.
                if (getPalette().dark && kind == photo) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.9f);
                    ColorMatrix dim = new ColorMatrix();
                    dim.setScale(0.82f, 0.82f, 0.82f, 1.0f);
                    // postConcat applies the 0.82 RGB scale after the 0.9 saturation, leaving
                    // alpha unchanged.
                    matrix.postConcat(dim);
                    imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
                }
                view = imageView;
            } else {
                view = null;
            }
        } else {
            view = null;
        }
        if (media != null) {
            kept = media.cut;
        }
        boolean isImage = view instanceof ImageView;
        // The kept-note line is added only under an image, and only when the slot is at least 50dp
        // tall.
        if (isImage && kept != null && height >= 50) {
            boolean compact = !large && height < 112;
            layout.addView(view,
                    compact ? new LinearLayout.LayoutParams(-1, 0, 1.0f) : new LinearLayout.LayoutParams(-1, dp(height)));
            float size = compact ? 8.5f : 11.0f;
            TextView keptView = new TextView(this);
            Typeface typeface = Typeface.create(getResources().getFont(org.draranex.app.alpha4.R.font.dm_sans), 400,
                    false);
            keptView.setTextSize(2, size);
            keptView.setTypeface(typeface);
            keptView.setTextColor(textColor);
            keptView.setIncludeFontPadding(false);
            keptView.setSaveEnabled(false);
            // Break strategy 2 is balanced and hyphenation 0 turns hyphenation off.
            keptView.setBreakStrategy(2);
            keptView.setHyphenationFrequency(0);
            keptView.setText(kept);
            keptView.setTag("table-document-kept");
            // 17 is Gravity.CENTER.
            keptView.setGravity(17);
            keptView.setMaxLines(1);
            keptView.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(keptView);
        } else if (isImage) {
            // A large photo wraps its content height. A compact slot fills the parent, and other
            // cases use the requested height.
            layout.addView(view, new LinearLayout.LayoutParams(-1, large && kind == photo ? -2 : !large && height < 112 ? -1 : dp(height)));
        } else if (view != null) {
            layout.addView(view);
        } else {
            // With neither text nor bitmap, a short or long fallback message is shown depending on
            // slot height. It is not faded in, because view is null.
            String fallback = height < 112 ? "non si vede" : "Non riusciamo a mostrare questa cosa.";
            float size = height < 112 ? 11.0f : 15.0f;
            TextView fallbackView = new TextView(this);
            Typeface typeface = Typeface.create(getResources().getFont(org.draranex.app.alpha4.R.font.dm_sans), 400,
                    false);
            fallbackView.setTextSize(2, size);
            fallbackView.setTypeface(typeface);
            fallbackView.setTextColor(textColor);
            fallbackView.setIncludeFontPadding(false);
            fallbackView.setSaveEnabled(false);
            fallbackView.setBreakStrategy(2);
            fallbackView.setHyphenationFrequency(0);
            fallbackView.setText(fallback);
            layout.addView(fallbackView);
        }
        if (fadeIn && view != null && ValueAnimator.areAnimatorsEnabled()) {
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f).setDuration(220L).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).start();
        }
    }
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
    public EditText inputField;
    public LinkedHashSet dirtyItems;
    public LinkedHashMap nicknames;
    public FrameLayout overlayFrame;
    public boolean animating;
    public LinearLayout contentColumn;
    public WoodView activePile;
    public LinearLayout actionsRow;
    public boolean cardsBuilt;
    public LinearLayout relayContainer;
    public long editCounter;
    public LinearLayout listContainer;
    public boolean finishOnBack;
    public long generation;
    public ClippedFrameLayout rootFrame;
    public LinearLayout sideColumn;
    public boolean giftsRequestPending;
    public final MultiModeCodec flowBuffer;
    public List cardsSnapshot;
    public long lastGiftCount;
    public final HashSet revealedKeys = new HashSet<>();
    public final HashMap pendingAnimations = new HashMap<>();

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
        boolean mine = person.local;
        String name = mine ? "te" : person.displayName;
        int count = cards.size();
        String oneThing = "una cosa";
        // A count of 1 reads "una cosa"; any other count, including 0, reads "N cose".
        pile.setContentDescription("La pila di " + name + ", " + (count == 1 ? "una cosa" : count + " cose")
                + ". Apri la pila");
        pile.setOnClickListener(new ActionClickListener(this, tray, 6));

        // Two tilted cards drawn behind the top card of the pile
        kotlin.Pair[] bandSpecs = new kotlin.Pair[2];
        Float offsetX = 5.0F;
        Float offsetY = -5.0F;
        Float tilt = 4.0F;
        kotlin.Triple backPlacement = new kotlin.Triple(offsetX, offsetY, tilt);
        Integer backColour = getPalette().surfaceRaised;
        bandSpecs[0] = new kotlin.Pair(backPlacement, backColour);
        Float middleX = 2.0F;
        // The middle card sits at 2dp right and 2dp up, tilted -2 degrees; the back card sits at
        // 5dp right and 5dp up, tilted +4 degrees.
        kotlin.Triple middlePlacement = new kotlin.Triple(middleX, backOffset, backOffset);
        Integer middleColour = getPalette().surface;
        bandSpecs[1] = new kotlin.Pair(middlePlacement, middleColour);
        for (kotlin.Pair spec : (List<kotlin.Pair>) ListUtils.listOf(bandSpecs)) {
            kotlin.Triple placement = (kotlin.Triple) spec.getFirst();
            int colour = ((Number) spec.getSecond()).intValue();
            View band = new View(this);
            float radius = dp(4);
            int border = getPalette().border;
            int thickness = dp(1);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(colour);
            shape.setCornerRadius(radius);
            shape.setStroke(thickness, border);
            band.setBackground(shape);
            band.setRotation(((Number) placement.getThird()).floatValue());
            band.setElevation(dp(1));
            band.setTranslationX(dpToPx(((Number) placement.getFirst()).floatValue()));
            band.setTranslationY(dpToPx(((Number) placement.getSecond()).floatValue()));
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
            stackBg.setColor(getPalette().surface);
            stackBg.setCornerRadius(dp(4));
            // The user's own pile gets a dashed outline: 3dp dashes with 2dp gaps.
            stackBg.setStroke(dp(1), getPalette().borderStrong, dp(3), dp(2));
        } else {
            int bgColour = getPalette().surface;
            float radius = dp(4);
            int border = getPalette().border;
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
                loadItemContent(item, stack, false, 38);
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
        int labelColor = getPalette().onSurfaceMuted;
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
            attachPostIt(this, pile, top, null, 8);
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
            TextView title = TableProtocol.createItalicText(this, card.title, 13.0F, getPalette().onSurface);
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
        content.addView(TableProtocol.createIconView(this, symbol, getPalette().iconColor, 20));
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
            if (person.local) {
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
        int fill = getPalette().surface;
        float radius = dp(3);
        int border = getPalette().border;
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
                this.screen = this.state.title != null ? SCREEN_TABLE : SCREEN_TABLES;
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
                this.screen = this.state.title != null ? SCREEN_TABLE : SCREEN_TABLES;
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
                String openTableId = this.state.title;
                if (openTableId == null) {
                    this.pendingTableId = null;
                    this.screen = SCREEN_TABLES;
                    renderScreen(null);
                    return;
                }
                // With a table open, back asks for confirmation and is ignored while an animation
                // runs.
                if (!this.animating && openTableId != null) {
                    UiHelpers.runWith(this, new TableStandHandler(this, 2));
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
    public final RelayOption findPersonRecord() {
        RosterMessage directory = this.state.style;
        if (directory != null) {
            RelayOption selected = selectedRelay();
            SocialTableSnapshot table = this.flow;
            if (table != null) {
                return ((RelayCatalog) directory.circle).findEntry(table.relayServiceId);
            }
            if (selected != null) {
                return ((RelayCatalog) directory.peer).findEquivalent(selected);
            }
        }
        return null;
    }

    public final void openProposal(SocialTableSnapshot table) {
        boolean openPicker = false;
        if (table == null) {
            RosterMessage directory = this.state.style;
            Collection entries;
            // With no table to edit and no candidates, the user lands on the table list. Seats are
            // refreshed and backToHome is set only when no directory has loaded at all.
            if (directory == null || (entries = ((RelayCatalog) directory.peer).entries) == null || entries.isEmpty()) {
                if (this.state.style == null) {
                    openPicker = true;
                }
                this.backToHome = openPicker;
                this.flow = null;
                this.screen = SCREEN_TABLES;
                renderScreen(null);
                if (openPicker) {
                    getController().updateSeats();
                }
                return;
            }
        }
        // Clears the previous selection and cards before the proposal screen renders, so a new
        // form never shows stale picks.
        this.editCounter += 1L;
        MultiModeCodec selection = this.flowBuffer;
        selection.forEncryption = false;
        selection.primary = null;
        selection.secondary = null;
        this.cardsSnapshot = EmptyList.INSTANCE;
        this.state = TavoloPage.copy(this.state, null, null, null, null, null, null, null, null, null, false, null, null, null, null, null, 32767);
        this.flow = this.currentTable2 = this.revisedTable = this.editingTable = table;
        this.screen = SCREEN_PROPOSE;
        renderScreen(null);
        getController().updateSeats();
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
        page.addView(TableProtocol.createBodyText(this,
                existing == null
                ? "Scegli un nome e le persone da invitare. Tutti vedranno chi c\u2019\u00e8, e il tavolo si apre solo quando tutti dicono di s\u00ec."
                : "Cambia chi c\u2019\u00e8 o i soprannomi. Dopo la nuova proposta, tutti dovranno dire di s\u00ec prima di risedersi."));

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.createStyledText(this, "Nome del tavolo", 13.0F, 500, getPalette().onSurfaceMuted),
                TableProtocol.createMarginParams(this, 18, 0, 0, 28));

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
        page.addView(nameField, TableProtocol.createMarginParams(this, 6, 0, 0, 28));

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

        TextView subtitle = TableProtocol.createBodyText(this, "");
        subtitle.setGravity(17);
        this.subtitleView = subtitle;

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(subtitle, TableProtocol.createMarginParams(this, 2, 0, 0, 28));

        LinkedHashSet dirty;
        if (existing != null) {
            Iterable members = existing.participants;
            ArrayList memberIds = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
            for (Entry member : (Iterable<Entry>) members) {
                memberIds.add(member.accountId);
            }
            // Everyone except the current account
            ArrayList others = new ArrayList<>();
            int size = memberIds.size();
            int index = 0;
            while (index < size) {
                Object id = memberIds.get(index);
                index++;
                AccountSnapshot account = this.state.session;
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
        this.dirtyItems = this.selectedAccounts = dirty;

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
        page.addView(relayList, TableProtocol.createMarginParams(this, 14, 0, 0, 28));

        TextView counter = TableProtocol.createBodyTextSmall(this, "", 13.0F);
        counter.setVisibility(8);
        counter.setTag("table-relay-selection-notice");
        this.counterView = this.selectionNotice = counter;

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(counter, TableProtocol.createMarginParams(this, 6, 0, 0, 28));

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.createStyledText(this, "Chi inviti", 13.0F, 500, getPalette().onSurfaceMuted),
                TableProtocol.createMarginParams(this, 10, 0, 0, 28));

        LinearLayout peopleList = new LinearLayout(this);
        peopleList.setOrientation(1);
        peopleList.setTag("table-proposal-contacts");

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(peopleList, TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        this.contactsContainer = peopleList;

        // Must run after relayContainer, counterView and contactsContainer are assigned, because
        // the panel fills them.
        renderRelayPanel();

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(TableProtocol.createBodyTextSmall(this,
                "Da 2 a 10 persone, te compreso. Se due persone hanno lo stesso nome, puoi dare a una un soprannome per questo tavolo: lo vedono tutti.",
                13.0F), TableProtocol.createMarginParams(this, 12, 0, 0, 28));

        AccountSnapshot account = this.state.session;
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
                        TableProtocol.createMarginParams(this, 8, 0, 0, 28));
            }
        }

        String label = existing == null ? "Manda l\u2019invito" : "Manda la nuova proposta";
        InviteActionLambda onConfirm = new InviteActionLambda(nameField, this, dirty, names, existing, 7);
        Button confirm = this.actionButton2 = TableProtocol.createActionButton(this, label, ButtonStyle.PRIMARY,
                "table-create-confirm", null, onConfirm, 48);

        page = this.bodyLayout;
        if (page == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        page.addView(confirm, TableProtocol.createMarginParams(this, 22, 0, 0, 28));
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
            TableController controller = getController();
            DeferredTask2 onGifts = new DeferredTask2(this, ticket, 0);
            DeferredAction onDone = new DeferredAction(this, ticket, 1);
            TableController.launch(controller, onGifts, null,
                    new DispatchTask3(controller, onDone, onGifts, 26), 2);
        }
    }

    /**
     * The last count is stored even off the gifts screens, so coming back later does not trigger a
     * reset for a change that was already seen.
     */
    public final void refreshGiftCount() {
        long count = getController().sessionCounter.get();
        if (count != this.lastGiftCount) {
            this.lastGiftCount = count;
            if (ByteArrays.toSet(new String[]{SCREEN_GIFTS, SCREEN_GIFT_DETAIL}).contains(this.screen)) {
                resetState();
            }
        }
    }
    public FilterRequest filterRequest;
    public long importGeneration;
    public boolean decodingImage;
    public boolean imageReady;
    public Bitmap photoBitmap;
    public UiAction qrScanner;
    public long tableGeneration;
    public ImageView photoPreview;
    public LinearLayout photoPanel;
    public String importLabel;
    public ScanSession scanSession;
    /** The relay request of the import in progress, cancelled by resetImport. */
    public RelayRequest relayRequest;
    public CancelSignal pendingRequest;
    public CardSlotEntry activeSession;
    public SocialTableSnapshot revisedTable;
    public SecureBuffer liveSubscription;
    public LinkedHashSet selectedAccounts;
    public LinkedHashMap tableAliases;
    public String draftText;
    public TextView selectionNotice;
    public Button proposeButton;
    public TextView footerView;
    public RelaySubscription tableSubscription;
    public TableComposerView composerPanel;
    public SessionStatus sessionStatus;
    public FilterHolder filterHolder;
    public String currentView = "tables";
    public String importText = "";
    public final LazyValue scheduler;
    public List availableContacts;
    public final ArrayList cachedImages = new ArrayList<>();
    public final HashMap cardBindings = new HashMap<>();
    public final HashMap paletteMap = new HashMap<>();
    public final HashMap rankMap = new HashMap<>();
    public final AtomicLong idCounter = new AtomicLong();
    public final LinkedHashMap tableDrafts = new LinkedHashMap<>();
    public final HashSet expandedTables = new HashSet<>();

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
        RosterMessage style = state.style;
        RelayOption relayRecord = selectedRelay();
        // Even when only a hint is shown, the propose controls and seats are still refreshed.
        if (style == null || relayRecord == null) {
            contactsContainer.addView(TableProtocol.createBodyTextSmall(this, style == null ? "Le persone compariranno dopo la lettura dei relay." : "Scegli il relay per vedere chi puoi invitare.", 12.5f), TableProtocol.createMarginParams(this, 10, 0, 0, 28));
            updateProposeControls();
            updateSeats();
            return;
        }
        // People already seated at the table being revised are not offered again.
        Set skipSet = EmptySet.INSTANCE;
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
            relayContacts = (List<SocialKnownContact>) EmptyList.INSTANCE;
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
        availableContacts = cardsSnapshot = available;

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
            avatar.setInitial(initialOf(label));
            avatar.transitionTo(RenderMode.SET, false);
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
                labelText = label + " \u00b7 " + StringUtils.takeFirst(6, accountId);
            }

            checkbox.setText(labelText);
            checkbox.setTypeface(TableProtocol.getDmSansTypeface(this, 450));
            checkbox.setFontVariationSettings("'opsz' 18, 'wght' 450");
            checkbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            checkbox.setTextColor(getPalette().onSurface);
            checkbox.setMinHeight(dp(54));
            checkbox.setButtonTintList(ColorStateList.valueOf(getPalette().onSurface));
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
            row.addView(aliasInput, TableProtocol.createMarginParams(this, 2, 0, 0, 28));
            contactsContainer.addView(row, TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        }

        // The hint is added after the loop, and the add button is appended below it in every case.
        if (available.isEmpty()) {
            contactsContainer.addView(TableProtocol.createBodyTextSmall(this, "Prima conosci almeno una persona: di persona con un QR, o con un invito.", 12.5f), TableProtocol.createMarginParams(this, 10, 0, 0, 28));
        }

        View addButton = TableProtocol.createActionButton(this, "Conosci qualcuno", ButtonStyle.GHOST, "table-proposal-add-person", "people", new TavoloHandler(this, 10), 32);
        // The add button follows the relay's enabled flag just like the checkboxes do.
        if (!relayRecord.enabled) {
            addButton.setEnabled(false);
            lockedViews.add(addButton);
        }

        contactsContainer.addView(addButton, TableProtocol.createMarginParams(this, 8, 0, 0, 28));
        applyEnabledState(contactsContainer, !state.collapsed);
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
        RosterMessage style = state.style;
        ButtonStyle ghost = ButtonStyle.GHOST;
        if (style == null) {
            relayContainer.addView(TableProtocol.createBodyTextSmall(this, state.anchor == null ? "Leggiamo i tuoi relay\u2026" : state.anchor, 12.5f));
            if (state.anchor != null) {
                relayContainer.addView(TableProtocol.createActionButton(this, "Riprova", ghost, "table-relay-retry", null, new TavoloHandler(this, 11), 48));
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
                View relayLabel = TableProtocol.createStyledText(this, relayLabel(revisedTable.relayServiceId), 14.0f, 500, getPalette().onSurface);
                relayLabel.setTag("table-revision-relay");
                relayContainer.addView(relayLabel);
                relayContainer.addView(TableProtocol.createBodyTextSmall(this, "Questo tavolo resta sul relay su cui \u00e8 nato.", 13.0f));
                RelayOption entry = selectedRelay();
                // A selected relay that is disabled shows its own reason. The generic text appears
                // only when no relay is selected.
                if (entry == null || !entry.enabled) {
                    RelayOption secondary = selectedRelay();
                    String message = secondary != null ? secondary.reason : "Il relay di questo tavolo non \u00e8 disponibile.";
                    relayContainer.addView(TableProtocol.createBodyTextSmall(this, message, 13.0f));
                    relayContainer.addView(TableProtocol.createActionButton(this, "I tuoi relay", ghost, "table-revision-relay-manage", null, new TavoloHandler(this, 12), 48));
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
        ((java.util.concurrent.ExecutorService) scheduler.getValue()).shutdown();
        CancelSignal request = pendingRequest;
        if (request != null) {
            request.cancel();
        }
        pendingRequest = null;
        RelayRequest relayRequest = this.relayRequest;
        if (relayRequest != null) {
            TableController controller = getController();
            relayRequest.control.cancel();
            AtomicReference requestRef = controller.requestRef;
            // Clear the controller's reference only if it still points at this request.
            while (!requestRef.compareAndSet(relayRequest, null) && requestRef.get() == relayRequest) {}
        }
        this.relayRequest = null;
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
        RosterMessage style = state.style;
        if (style != null) {
            relay = ((RelayCatalog) style.circle).findEntry(str);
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
            iterator.next().routeRequest.cancel();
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
        paletteMap.keySet().retainAll(keepCardIds == null ? EmptySet.INSTANCE : keepCardIds);
        TableController controller = getController();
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
            LaneManager connection = controller.laneManager;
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
            if (keepCardIds != null && visibleMedia.small && keepCardIds.contains(visibleMedia.key) && visibleMedia.visual.isUsable()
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
            if (keepCardIds != null && keepCardIds.contains(str) && visibleMedia2.visual.isUsable() && !hashMap.containsKey(str)) {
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
	public String lastScreenState;
	public ImageSlot2 cardStore;
	public LinearLayout mediaImportForm;
	public LinkedHashMap orderedLayouts;
	public ScrollView contentScroll;
	public TextView documentContext;
	public TableView bottomSheet;
	public NavBarView bottomBar;
	public GiftRevealView contactPicker;
	public boolean giftUnlockShown;
	public boolean isRevealing;
	/**
	 * At most 8 card keys.
	 */
	public Set highlightSet;
	public final LinkedHashMap borderDescriptors = new LinkedHashMap<>();

	public final void renderScreen(String screenState) {
		lastScreenState = screenState;
		// While the import form is still attached and the footer still has buttons, only the
		// preview and footer are refreshed, so the title field keeps its text and focus.
		if (Objects2.areEqual(this.screen, "mediaImport") && Objects2.areEqual(currentScreen, this.screen)) {
			View form = mediaImportForm;
			ViewParent parent = form != null ? form.getParent() : null;
			LinearLayout body1 = body;
			if (body1 == null) {
				Objects2.throwUninitialized("body");
				throw null;
			}
			if (parent == body1) {
				ViewGroup footer = tableFooter;
				if (footer == null) {
					Objects2.throwUninitialized("tableFooter");
					throw null;
				}
				// The import form is still in place: refresh it instead of rebuilding the screen.
				if (footer.getChildCount() > 0) {
					rebuildMediaPanel();
					refreshOperationNotice();
					refreshMediaConfirm();
					return;
				}
			}
		}
		// The typed title is saved before the body is cleared; the rebuilt field is refilled from
		// draftText further down.
		if (Objects2.areEqual(this.screen, "mediaImport")) {
			EditText titleInput = inputField;
			if (titleInput != null) {
				draftText = titleInput.getText().toString();
			}
		}
		if (Objects2.areEqual(this.screen, "table")) {
			ArrayList media = cachedImages;
			int mediaCount = media.size();
			int index = 0;
			while (index < mediaCount) {
				Object item = media.get(index);
				index++;
				hideSeatedTable((VisibleMedia) item);
			}
			for (Object item : imageCache.values()) {
				hideSeatedTable((VisibleMedia) item);
			}
		}
		TavoloPage current = this.state;
		ArrayList groups = ProtocolUtil.groupNotesByTable(current.actions, current.extras);
		if (Objects2.areEqual(this.screen, "table")) {
			TableController session = getController();
			List heroOrder;
			// Without a live, active connection there are no lane keys and only local piles feed
			// the highlights.
			if (session.connection != null && session.active) {
				LaneManager cache = session.laneManager;
				// The key list is copied while holding the cache's monitor, so the snapshot stays
				// consistent with writers that lock the same cache.
				synchronized (cache) {
					heroOrder = ListUtil.toList(cache.entries.keySet());
				}
			} else {
				heroOrder = DefaultServerNames.EMPTY;
			}
			// Highlights are built from up to 4 lane keys first, then each local pile's featured
			// cards and top card, capped at 8 distinct keys. With 4 lane keys and 6 sampled cards,
			// the last 2 sampled keys are dropped.
			List first4 = ListUtil.take(heroOrder, 4);
			ArrayList hero = new ArrayList();
			for (Object obj : groups) {
				if (((TavoloTray) obj).person.local) {
					hero.add(obj);
				}
			}
			ArrayList sampledCards = new ArrayList();
			for (Object obj : hero) {
				TavoloTray pile = (TavoloTray) obj;
				ListUtil.addAllTo(ListUtil.plus(pile.featured, ListUtil.take(pile.pile, 1)), sampledCards);
			}
			ArrayList sampledKeys = new ArrayList(CollectionUtil.sizeOrDefault(sampledCards));
			for (Object obj : sampledCards) {
				sampledKeys.add(ProtocolUtil.noteKey((TableCard) obj));
			}
			// highlightSet is recomputed only on the table screen; other screens reuse the last
			// value.
			Set highlights = highlightSet = ListUtil.toSet(ListUtil.take(ListUtil.plus(first4, sampledKeys), 8));
			// Hidden keys are pruned to the current highlights, so a key that leaves the
			// highlights does not stay hidden.
			hiddenCardKeys.retainAll(highlights);
		}
		if (this.state.title == null) {
			hiddenCardKeys.clear();
		}
		Iterable visible;
		// Visible keys are small usable cached images in list order, then usable entries of
		// imageCache, each kept only if highlighted.
		if (this.state.title != null) {
			ArrayList usableMedia = new ArrayList();
			for (Object obj : cachedImages) {
				VisibleMedia asset = (VisibleMedia) obj;
				if (asset.small && asset.visual.isUsable()) {
					usableMedia.add(obj);
				}
			}
			ArrayList mediaKeys = new ArrayList(CollectionUtil.sizeOrDefault(usableMedia));
			for (Object obj : usableMedia) {
				mediaKeys.add(((VisibleMedia) obj).key);
			}
			LinkedHashMap usableCached = new LinkedHashMap();
			for (Object obj : imageCache.entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				if (((VisibleMedia) entry.getValue()).visual.isUsable()) {
					usableCached.put(entry.getKey(), entry.getValue());
				}
			}
			ArrayList candidateKeys = ListUtil.plus(mediaKeys, usableCached.keySet());
			ArrayList ownedVisible = new ArrayList();
			visible = ownedVisible;
			for (Object obj : candidateKeys) {
				if (highlightSet.contains((String) obj)) {
					ownedVisible.add(obj);
				}
			}
		} else {
			visible = DefaultServerNames.EMPTY;
		}
		String s = this.screen;
		ObjectDescription sel = this.cardFormat;
		// Same "owner:id" shape as the other card keys, so the selected card can be matched
		// against them.
		String selKey = sel != null ? sel.owner + ":" + sel.id : null;
		Set highlights2 = highlightSet;
		TavoloTray heroPile = null;
		for (Object obj : groups) {
			if (((TavoloTray) obj).person.personId.equals(currentPlaceId)) {
				heroPile = (TavoloTray) obj;
				break;
			}
		}
		Iterable pileCards = heroPile != null ? heroPile.pile : null;
		if (pileCards == null) {
			pileCards = DefaultServerNames.EMPTY;
		}
		List tableTitles;
		// Relay keys depend on the screen: the "pile" screen takes the first 4 non-hidden cards of
		// the pile belonging to currentPlaceId. Every list is cut to 8 below.
		switch (s) {
			case "detail":
				tableTitles = ListUtil.distinct(ListUtil.plus(ListUtil.listOfNotNull(selKey), visible));
				break;
			case "pile":
				{
					ArrayList shownCards = new ArrayList();
					for (Object card : pileCards) {
						if (!((TableCard) card).restricted) {
							shownCards.add(card);
						}
					}
					Iterable firstShown = ListUtil.take(shownCards, 4);
					ArrayList shownKeys = new ArrayList(CollectionUtil.sizeOrDefault(firstShown));
					for (Object card : firstShown) {
						ObjectDescription key = ((TableCard) card).objectDescription;
						shownKeys.add(key.owner + ":" + key.id);
					}
					tableTitles = shownKeys;
					break;
				}
			case "talk":
				tableTitles = ListUtil.distinct(visible);
				break;
			case "table":
				tableTitles = ListUtil.toList(highlights2);
				break;
			default:
				tableTitles = DefaultServerNames.EMPTY;
				break;
		}
		Set relayKeys = ListUtil.toSet(ListUtil.take(tableTitles, 8));
		boolean sameScreen = Objects2.areEqual(currentScreen, this.screen);
		// Leaving the table saves its scroll offset; it is restored when the table is shown again.
		if (Objects2.areEqual(currentScreen, "table") && !sameScreen) {
			View scroll = contentScroll;
			if (scroll == null) {
				Objects2.throwUninitialized("contentScroll");
				throw null;
			}
			animationStep = scroll.getScrollY();
		}
		boolean animate2;
		String tableId;
		// Positions are only carried over when staying on the same table: the previous and current
		// screen are both "table" and the table id is unchanged.
		if (Objects2.areEqual(this.screen, "table") && Objects2.areEqual(currentScreen, "table") && (tableId = this.state.title) != null && Objects2.areEqual(currentTableId, tableId)) {
			animate2 = true;
		} else {
			animate2 = false;
		}
		Map map;
		// Positions are captured before the body is cleared so renderTable can animate views from
		// where they were; the "wood" view is left out of the snapshot.
		if (animate2) {
			TableView table = bottomSheet;
			if (table != null) {
				LinkedHashMap viewMap = table.viewsByKey();
				LinkedHashMap keptViews = new LinkedHashMap();
				for (Object obj : viewMap.entrySet()) {
					Map.Entry entry = (Map.Entry) obj;
					if (!Objects2.areEqual((String) entry.getKey(), "wood")) {
						keptViews.put(entry.getKey(), entry.getValue());
					}
				}
				map = new LinkedHashMap(Capacities.mapCapacity(keptViews.size()));
				for (Object obj : keptViews.entrySet()) {
					Map.Entry entry = (Map.Entry) obj;
					View view = (View) entry.getValue();
					map.put(entry.getKey(), new LayoutSnapshot(view.getLeft(), view.getTop(), view.getTranslationX(), view.getTranslationY(), view.getAlpha(), view.getScaleX(), view.getRotation()));
				}
			} else {
				map = null;
			}
			if (map == null) {
				map = Empty2.INSTANCE;
			}
		} else {
			map = Empty2.INSTANCE;
		}
		// Views leaving the table either fly to the local seat or are hidden at once.
		if (animate2) {
			TableView table = bottomSheet;
			if (table != null) {
				boolean enabled = ValueAnimator.areAnimatorsEnabled();
				Iterator actions = this.state.actions.iterator();
				TavoloPerson localPerson = null;
				while (actions.hasNext()) {
					TavoloPerson action = (TavoloPerson) actions.next();
					if (action.local) {
						localPerson = action;
						break;
					}
				}
				String localId = localPerson != null ? localPerson.personId : null;
				ArrayList active = new ArrayList();
				for (Object obj : groups) {
					TavoloTray group = (TavoloTray) obj;
					Iterable featured = group.featured;
					ArrayList featuredKeys = new ArrayList(CollectionUtil.sizeOrDefault(featured));
					for (Object card : featured) {
						ObjectDescription key = ((TableCard) card).objectDescription;
						featuredKeys.add(key.owner + ":" + key.id);
					}
					// Active keys are every featured card as "owner:id", plus "pile:<person>" for
					// each non-empty pile; any other view key is treated as leaving.
					ListUtil.addAllTo(ListUtil.plus(featuredKeys, ListUtil.listOfNotNull(!group.pile.isEmpty() ? "pile:".concat(group.person.personId) : null)), active);
				}
				Set activeSet = ListUtil.toSet(active);
				for (Object obj : table.viewsByKey().entrySet()) {
					Map.Entry entry = (Map.Entry) obj;
					String key2 = (String) entry.getKey();
					View view2 = (View) entry.getValue();
					String person;
					// Keys are read as "pile:<person>" or "<person>:<id>"; keys without a colon,
					// and seat or gift labels, are not owned cards and are skipped.
					if (TextMatch.hasPrefix(key2, "pile:")) {
						person = StringUtils.removePrefix(key2, "pile:");
					} else {
						if (!StringUtils.containsChar(key2, ':') || key2.startsWith("seat:") || key2.startsWith("gift:")) {
							continue;
						}
						person = StringUtils.substringBefore(key2, ':');
					}
					if (!activeSet.contains(key2)) {
						// Breaking out of this block skips the continue below and falls through to
						// the immediate hide, so a local card whose media is still loading never
						// flies to the seat.
						stillLoading: {
							if (person.equals(localId)) {
								ArrayList media = cachedImages;
								if (!media.isEmpty()) {
									int mediaCount = media.size();
									int index = 0;
									while (index < mediaCount) {
										Object item = media.get(index);
										index++;
										VisibleMedia asset = (VisibleMedia) item;
										String assetKey = asset.key;
										SecureBuffer visual = asset.visual;
										// A card key matches its own media entry, and a pile key
										// matches any media owned by that person; either one being
										// unusable counts as still loading.
										if ((assetKey.equals(key2) || key2.startsWith("pile:") && Objects2.areEqual(visual.config.owner, person)) && !visual.isUsable()) {
											break stillLoading;
										}
									}
								}
								// Flight needs animators enabled and a view that is attached,
								// VISIBLE and not already nearly transparent; if any of these
								// fails, the view is left as it is.
								if (enabled && view2.isAttachedToWindow() && view2.getVisibility() == 0
										&& !(view2.getAlpha() < 0.05f)) {
									Object seatView = table.viewsByKey().get("seat:".concat(person));
									SeatLabel badge;
									if (seatView instanceof SeatLabel) {
										badge = (SeatLabel) seatView;
									} else {
										badge = null;
									}
									// With no seat label, or a label without a seat avatar, the
									// view is left untouched rather than hidden.
									if (badge != null) {
										InitialAvatarView seat = badge.getSeat();
										if (seat == null) {
											continue;
										}
										PathInterpolator flyEase = ViewAnimations.DECELERATE_INTERPOLATOR;
										ClippedFrameLayout parent2 = this.frame;
										if (parent2 == null) {
											Objects2.throwUninitialized("frame");
											throw null;
										}
										ViewAnimations.animateFlyToView(parent2, view2, seat, -30.0f, 6.0f, 800L, 0.0f, 0L, new Setter(7), 448);
									}
								}
								// Local views are never hidden here once they get past the loading
								// check; only other people's views and still-loading local ones
								// reach the hide below.
								continue;
							}
						}
						view2.animate().cancel();
						view2.setAlpha(0.0f);
						view2.setVisibility(4);
					}
				}
			}
		}
		String title;
		// Any other render drops the table tracking, so the next table render starts from an empty
		// snapshot instead of stale views.
		if (!Objects2.areEqual(this.screen, "table") || (title = this.state.title) == null || !Objects2.areEqual(currentTableId, title)) {
			animStartFrames.clear();
			bottomSheet = null;
			currentTableId = null;
		}
		if (!Objects2.areEqual(this.screen, "table")) {
			dismissExpanded(true);
		}
		applyRelayFilter(relayKeys);
		LinearLayout exitingViews = body;
		if (exitingViews == null) {
			Objects2.throwUninitialized("body");
			throw null;
		}
		exitingViews.removeAllViews();
		LinearLayout body2 = body;
		if (body2 == null) {
			Objects2.throwUninitialized("body");
			throw null;
		}
		// Resets any horizontal offset left on the body, so a new screen never starts shifted.
		body2.setTranslationX(0.0f);
		// Talk references are dropped when leaving talk so they don't point at views that were
		// just removed.
		if (!Objects2.areEqual(this.screen, "talk")) {
			activeRequest = null;
			searchField = null;
			container = null;
			lastGuestList = DefaultServerNames.EMPTY;
			colorMap.clear();
		}
		cardLayouts.clear();
		borderDescriptors.clear();
		animationCache.clear();
		boolean detailTheme;
		if (Objects2.areEqual(this.screen, "detail")) {
			ObjectDescription k = cardFormat;
			if (k != null) {
				String cardOwner = k.owner;
				Iterator actions = this.state.actions.iterator();
				TavoloPerson localPerson = null;
				while (actions.hasNext()) {
					TavoloPerson action = (TavoloPerson) actions.next();
					if (action.local) {
						localPerson = action;
						break;
					}
				}
				// The detail background is used for cards not owned by the local person. With no
				// local person, any card whose owner is not null counts as foreign.
				detailTheme = !Objects2.areEqual(cardOwner, localPerson != null ? localPerson.personId : null);
			} else {
				detailTheme = false;
			}
		} else {
			detailTheme = false;
		}
		int paperColor = detailTheme ? getPalette().background : getPalette().background;
		LinearLayout rootView = root;
		if (rootView == null) {
			Objects2.throwUninitialized("root");
			throw null;
		}
		rootView.setBackgroundColor(paperColor);
		LinearLayout footer = tableFooter;
		if (footer == null) {
			Objects2.throwUninitialized("tableFooter");
			throw null;
		}
		footer.setBackgroundColor(paperColor);
		LinearLayout paddedBody = body;
		if (paddedBody == null) {
			Objects2.throwUninitialized("body");
			throw null;
		}
		// Top padding is 24dp on the tables list and 6dp elsewhere; bottom padding is 6dp on the
		// table, where the footer follows, and 32dp elsewhere.
		paddedBody.setPadding(dp(20), dp(Objects2.areEqual(this.screen, "tables") ? 24 : 6), dp(20), dp(Objects2.areEqual(this.screen, "table") ? 6 : 32));
		// The table action row exists only while seated at a table. Narrow screens (under 380dp)
		// or large fonts (over 1.15) drop the plus icon from the put button.
		if (Objects2.areEqual(this.screen, "table") && this.state.title != null) {
			LinearLayout l6 = new LinearLayout(this);
			l6.setOrientation(0);
			l6.setGravity(16);
			boolean compactTable2 = this.getResources().getConfiguration().screenWidthDp < 380 ||
					this.getResources().getConfiguration().fontScale > 1.15f;
			Button putButton2 = TableProtocol.createActionButton(this, "Metti sul tavolo", ButtonStyle.PRIMARY, "table-put", compactTable2 ? null : "plus", new TavoloHandler(this, 7), 32);
			l6.addView(putButton2, new LinearLayout.LayoutParams(0, -2, 1.0f));
			FrameLayout speakFrame = new FrameLayout(this);
			speakFrame.setClipChildren(false);
			Button speakButton = TableProtocol.createPrimaryButton(this, "Parla", "speak", "table-talk", new TavoloHandler(this, 8));
			speakFrame.addView(speakButton, new FrameLayout.LayoutParams(-2, -2));
			View talkNoticeView = new View(this);
			talkNoticeView.setBackground(CborCodec.roundedBackground(getPalette().accent, dp(4), null, 0));
			// The talk notice dot starts GONE and hidden from accessibility; it is kept in
			// currentOverlay so it can be shown later.
			talkNoticeView.setVisibility(8);
			talkNoticeView.setImportantForAccessibility(2);
			currentOverlay = talkNoticeView;
			FrameLayout.LayoutParams talkNoticeLp = new FrameLayout.LayoutParams(dp(8), dp(8), 8388661);
			talkNoticeLp.topMargin = dp(6);
			talkNoticeLp.setMarginEnd(dp(10));
			speakFrame.addView(talkNoticeView, talkNoticeLp);
			LinearLayout.LayoutParams speakLp = new LinearLayout.LayoutParams(-2, -2);
			speakLp.setMarginStart(dp(8));
			l6.addView(speakFrame, speakLp);
			Button leaveButton2 = TableProtocol.createPrimaryButton(this, "Alzati", "stand", "table-leave", new TavoloHandler(this, 9));
			LinearLayout.LayoutParams leaveLp = new LinearLayout.LayoutParams(-2, -2);
			leaveLp.setMarginStart(dp(8));
			l6.addView(leaveButton2, leaveLp);
			LinearLayout headerView2 = tableFooter;
			if (headerView2 == null) {
				Objects2.throwUninitialized("tableFooter");
				throw null;
			}
			headerView2.addView(l6, new LinearLayout.LayoutParams(-1, -2));
			LinearLayout metaButtons = tableFooter;
			if (metaButtons == null) {
				Objects2.throwUninitialized("tableFooter");
				throw null;
			}
			metaButtons.setVisibility(0);
		}
		TextView subtitleText = documentContext;
		if (subtitleText == null) {
			Objects2.throwUninitialized("documentContext");
			throw null;
		}
		subtitleText.setVisibility(8);
		TextView subtitleText2 = documentContext;
		if (subtitleText2 == null) {
			Objects2.throwUninitialized("documentContext");
			throw null;
		}
		ObjectDescription detailCard = cardFormat;
		String detailSubtitle;
		if (detailCard != null) {
			if (!Objects2.areEqual(this.screen, "detail")) {
				detailCard = null;
			}
			if (detailCard != null) {
				detailSubtitle = ResourceUtils.concat3(kindLabel(detailCard.media), " · ", detailCard.title);
			} else {
				detailSubtitle = null;
			}
		} else {
			detailSubtitle = null;
		}
		// The subtitle text is "<type label> · <title>" only on the detail screen with a selected
		// card; otherwise it is empty.
		subtitleText2.setText(detailSubtitle == null ? "" : detailSubtitle);
		// Per-screen view references are cleared here and set again only by the builder that owns
		// them.
		contactsContainer = null;
		dirtyItems = null;
		orderedLayouts = null;
		overlayFrame = null;
		relayContainer = null;
		counterView = null;
		actionButton2 = null;
		dirtyCards.clear();
		disabledViews.clear();
		renderTopBar(detailTheme);
		NavBarView navBarView2 = bottomBar;
		if (navBarView2 == null) {
			Objects2.throwUninitialized("bottomBar");
			throw null;
		}
		// The bottom bar is VISIBLE only on the tables list and GONE on every other screen.
		navBarView2.setVisibility(Objects2.areEqual(this.screen, "tables") ? 0 : 8);
		if (bottomBar == null) {
			Objects2.throwUninitialized("bottomBar");
			throw null;
		}
		switch (this.screen) {
			case "detail":
				this.renderDetail();
				break;
			case "mediaImport":
				{
					LinearLayout form2 = new LinearLayout(this);
					form2.setOrientation(1);
					LinearLayout body3 = body;
					if (body3 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					body3.addView(form2, new LinearLayout.LayoutParams(-1, -2));
					mediaImportForm = form2;
					rebuildMediaPanel();
					LinearLayout body4 = body;
					if (body4 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					body4.addView(CborCodec.label(this, "Come la chiami", 13.0f, 500, getPalette().onSurfaceMuted), CborCodec.marginParams(this, 18, 0, 0, 28));
					EditText input = this.createInputField(60, "Un titolo breve");
					input.setTag("import-title");
					input.setSingleLine(true);
					// Keep the field's own filters and cap the title length.
					InputFilter[] filters = input.getFilters();
					// Caps the title at 128 characters on top of any filters the field already
					// has.
					InputFilter.LengthFilter lengthLimit = new InputFilter.LengthFilter(128);
					ArrayList allFilters = new ArrayList(2);
					if (filters.length > 0) {
						allFilters.ensureCapacity(allFilters.size() + filters.length);
						Collections.addAll(allFilters, filters);
					}
					allFilters.add(lengthLimit);
					input.setFilters((InputFilter[]) allFilters.toArray(new InputFilter[allFilters.size()]));
					input.setText(draftText);
					LinearLayout el17 = body;
					if (el17 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					el17.addView(input, CborCodec.marginParams(this, 6, 0, 0, 28));
					inputField = input;
					LinearLayout actionsRow2 = tableFooter;
					if (actionsRow2 == null) {
						Objects2.throwUninitialized("tableFooter");
						throw null;
					}
					actionsRow2.addView(TableProtocol.createActionButton(this, "Metti sul tavolo", ButtonStyle.PRIMARY, "table-media-confirm", "plus", new TavoloHandler(this, 22), 32), new LinearLayout.LayoutParams(-1, -2));
					LinearLayout dc2 = tableFooter;
					if (dc2 == null) {
						Objects2.throwUninitialized("tableFooter");
						throw null;
					}
					dc2.addView(TableProtocol.createActionButton(this, "Annulla", ButtonStyle.GHOST, "table-media-cancel", null, new TavoloHandler(this, 23), 48), CborCodec.marginParams(this, 4, 0, 0, 28));
					LinearLayout rootView2 = tableFooter;
					if (rootView2 == null) {
						Objects2.throwUninitialized("tableFooter");
						throw null;
					}
					rootView2.setVisibility(0);
					break;
				}
			case "propose":
				this.buildProposalForm();
				break;
			case "giftDetail":
				{
					RecoveryFileEntry gift = this.giftState;
					// Without a gift state the gift screen stays empty apart from the cleared
					// body.
					if (gift == null) {
						break;
					}
					ObjectDescription giftCard = (ObjectDescription) gift.expectedKey;
					String giftTitle = giftCard.title;
					ObjectKind giftMedia = giftCard.media;
					LinearLayout s2 = body;
					if (s2 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					TextView giftHeading = CborCodec.heading(this, "Un regalo, per te", true);
					giftHeading.setGravity(17);
					s2.addView(giftHeading, CborCodec.marginParams(this, 10, 0, 0, 28));
					FrameLayout wrap = new FrameLayout(this);
					wrap.setClipChildren(false);
					wrap.setClipToPadding(false);
					LinearLayout cardContent2 = new LinearLayout(this);
					cardContent2.setOrientation(1);
					cardContent2.setPadding(dp(9), dp(9), dp(9), dp(14));
					cardContent2.setMinimumHeight(dp(340));
					cardContent2.setTag("gift-content");
					cardContent2.setBackground(CborCodec.roundedBackground(getPalette().surface, dp(8), null, 0));
					cardContent2.setElevation(dp(10));
					LinearLayout art = new LinearLayout(this);
					art.setOrientation(1);
					cardContent2.addView(art, new LinearLayout.LayoutParams(-1, -2));
					if (giftMedia != ObjectKind.TEXT) {
						TextView knownTitle = CborCodec.label(this, giftTitle, 16.0f, 450, getPalette().onSurface);
						knownTitle.setTypeface(CborCodec.typeface(this, 450));
						knownTitle.setFontVariationSettings("'opsz' 20, 'wght' 450");
						cardContent2.addView(knownTitle, CborCodec.marginParams(this, 8, 0, 0, 28));
					}
					cardContent2.addView(CborCodec.label(this, "un regalo, tuo", 11.5f, 400, getPalette().onSurfaceMuted), CborCodec.marginParams(this, 3, 0, 0, 28));
					FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(-1, -2);
					cardLp.leftMargin = dp(16);
					cardLp.rightMargin = dp(16);
					wrap.addView(cardContent2, cardLp);
					LinearLayout giftCardBody2 = body;
					if (giftCardBody2 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					giftCardBody2.addView(wrap, CborCodec.marginParams(this, 16, 0, 0, 28));
					TextView notice2 = CborCodec.hint(this, "Tocca il sigillo per aprire il regalo.");
					notice2.setGravity(17);
					LinearLayout giftNoticeBody2 = body;
					if (giftNoticeBody2 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					giftNoticeBody2.addView(notice2, CborCodec.marginParams(this, 18, 0, 0, 28));
					long gid = activeGiftId;
					// PDF gifts only get a static message; no card load is scheduled for them.
					if (giftMedia.mime.equals("application/pdf")) {
						art.addView(CborCodec.statusText(this, "Non riusciamo ad aprire questa copia.", 12.5f));
					} else {
						View loading2 = CborCodec.statusText(this, "Carichiamo i regali…", 14.0f);
						loading2.setTag("gift-detail-loading");
						art.addView(loading2);
						scheduleGiftCard(this, gift, gid, art);
					}
					// A gift already seen skips the seal and shows the ownership notice.
					if (seenIds.contains(gift.name)) {
						bindOwnershipNotice(notice2, this);
						break;
					}
					// Unopened gift: hide the content under a seal until it is tapped.
					cardContent2.setAlpha(0.0f);
					// Until unwrapped, the hidden content is kept out of accessibility and cannot
					// take focus.
					cardContent2.setImportantForAccessibility(4);
					cardContent2.setDescendantFocusability(393216);
					GiftRevealView sealView2 = new GiftRevealView(this, true);
					sealView2.setTag("gift-unwrap");
					sealView2.setContentDescription("Apri il regalo: " + giftTitle);
					sealView2.setElevation(dp(14));
					contactPicker = sealView2;
					wrap.addView(sealView2, new FrameLayout.LayoutParams(-1, -1));
					sealView2.setOnClickListener(new GiftUnwrapClickListener(this,
							gid,
							gift,
							sealView2,
							cardContent2,
							wrap,
							notice2));
					break;
				}
			case "note":
				this.buildNotesSection();
				break;
			case "pile":
				this.showPile();
				break;
			case "talk":
				{
					String talkTableId = this.state.title;
					LinearLayout talkBody = body;
					// With no table yet, talk shows only the waiting text.
					if (talkTableId == null) {
						if (talkBody == null) {
							Objects2.throwUninitialized("body");
							throw null;
						}
						talkBody.addView(CborCodec.emptyText(this, "Ti siedi…", 22.0f), CborCodec.marginParams(this, 40, 0, 0, 28));
						break;
					}
					if (talkBody == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					talkBody.setPadding(dp(14), dp(4), dp(14), dp(8));
					SpeakerHintView talkView = new SpeakerHintView(this);
					activeRequest = talkView;
					lastGuestList = DefaultServerNames.EMPTY;
					lastEmptyState = null;
					colorMap.clear();
					Iterable guestList = this.state.actions;
					ArrayList guestListForScreen = new ArrayList();
					for (Object obj : guestList) {
						if (!((TavoloPerson) obj).local) {
							guestListForScreen.add(obj);
						}
					}
					int capacity4 = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(guestListForScreen));
					// Capacity is never below 16, even for an empty guest list.
					if (capacity4 < 16) {
						capacity4 = 16;
					}
					LinkedHashMap presentById = new LinkedHashMap(capacity4);
					int guestCount = guestListForScreen.size();
					int index = 0;
					while (index < guestCount) {
						Object obj = guestListForScreen.get(index);
						index++;
						TavoloPerson guest = (TavoloPerson) obj;
						// Presence is recorded for guests only, excluding the local person, as the
						// baseline for later talk refreshes.
						presentById.put(guest.personId, guest.present);
					}
					lastStateById = presentById;
					LinearLayout viewScreen2 = body;
					if (viewScreen2 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					viewScreen2.addView(talkView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
					// The talk view fades and scales in only when arriving from another screen and
					// animators are enabled.
					if (!Objects2.areEqual(currentScreen, "talk") && ValueAnimator.areAnimatorsEnabled()) {
						talkView.setAlpha(0.0f);
						talkView.setScaleX(0.97f);
						talkView.setScaleY(0.97f);
						talkView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(600L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
					}
					this.refreshTableTalk();
					this.updateSeatingChart();
					break;
				}
			case "gifts":
				this.renderGiftList();
				break;
			case "table":
				this.renderTable(map);
				break;
			// Unknown screen names fall back to the tables list.
			default:
				this.renderTablesScreen();
				break;
		}
		// currentScreen is updated only after the screen is built, so the builders above still see
		// the previous screen, for example when the talk view decides whether to play its entry
		// animation.
		currentScreen = this.screen;
		refreshOperationNotice();
		refreshMediaConfirm();
		// Scroll is set on the next pre-draw, after the new content has been laid out. The table
		// gets its saved offset, and every other screen starts at the top.
		if (!sameScreen) {
			int restoreScroll = Objects2.areEqual(this.screen, "table") ? animationStep : 0;
			View scrollView = contentScroll;
			if (scrollView == null) {
				Objects2.throwUninitialized("contentScroll");
				throw null;
			}
			scrollView.getViewTreeObserver().addOnPreDrawListener(new ScrollRestoreListener(this, restoreScroll));
		}
	}
    public SocialTableSnapshot currentTable2;
    public long requestTime;
    public final SafeLazy lazyLayout;
    public final SwitchRunnable dispatcher;
    public TextView headerTitle;
    public TextView relayOriginView;
    public TextView noteView;
    public LinearLayout bottomLayout;
    public boolean proposeActive;
    public AlertDialog mainDialog;
    public Session3 cardBinder;
    public SocialTableSnapshot contactSource;
    public LinearLayout cardsContainer;
    public LinearLayout topSub;
    public Button actionButton3;

    @Override
    @SuppressWarnings("deprecation")
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only results for request code 7401 that arrive while a pick is outstanding are handled;
        // a stale or duplicate result is ignored because busy is cleared on the first one.
        if (i != 7401 || !this.busy) {
            return;
        }
        this.busy = false;
        Uri data2 = intent != null ? intent.getData() : null;
        // -1 is Activity.RESULT_OK. A cancelled pick, a missing URI, a scheme other than "content"
        // or a missing cardHost all drop the import and fall back to the tables screen.
        if (i2 != -1 || !Objects2.equal(data2 != null ? data2.getScheme() : null, "content") || this.cardHost == null) {
            resetState2();
            this.screen = "tables";
            if (this.active) {
                renderScreen(null);
                return;
            }
            return;
        }
        // The URI is kept even when the activity is not active, but the upload starts only while
        // it is active.
        this.imageUri = data2;
        if (this.active) {
            startUpload();
        }
    }

    @Override
    public final void onBackPressed() {
        goBack();
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onCreate(Bundle savedInstanceState) {
        int night;
        super.onCreate(savedInstanceState);
        // 8192 is WindowManager.LayoutParams.FLAG_SECURE, which keeps this window out of
        // screenshots, recordings and non-secure displays.
        getWindow().addFlags(8192);
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33+ back gestures go through OnBackInvokedDispatcher; the callback is kept so
            // onDestroy can unregister it.
            BackDispatcher callback = new BackDispatcher(4, new ActivityTask(this, 0));
            WindowCompat.registerFirstBackCallback(getOnBackInvokedDispatcher(), callback);
            this.backCallback = callback;
        }
        Intent launchIntent = getIntent();
        // A launch with PLACE "gifts" opens straight on the gift list, and back then finishes the
        // activity.
        this.finishOnBack = Objects2.equal(launchIntent != null ? launchIntent.getStringExtra("org.draranex.app.PLACE") : null, "gifts");
        boolean openPropose = false;
        this.giftsLoaded = this.finishOnBack;
        if (this.finishOnBack) {
            this.screen = "gifts";
        }
        // The "propose" request is read only on a fresh start, so recreating the activity with
        // saved state does not open it again.
        if (savedInstanceState == null) {
            Intent startIntent = getIntent();
            openPropose = Objects2.equal(startIntent != null ? startIntent.getStringExtra("org.draranex.app.PLACE") : null, "propose");
        }
        this.backToHome = openPropose;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(1);
        rootLayout.setBackgroundColor(getPalette().background);
        rootLayout.setSaveEnabled(false);
        // 8 is IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, which keeps the whole screen out of
        // autofill.
        rootLayout.setImportantForAutofill(8);
        this.root = this.rootLayout = this.headerLayout = rootLayout;
        rootLayout.setOnApplyWindowInsetsListener(new ActivityInsetsListener(6));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(16);
        bar.setPadding(dp(6), dp(8), dp(16), dp(6));
        this.topBar = bar;
        Button backButton = new Button(this);
        backButton.setTag("table-back");
        backButton.setText("");
        backButton.setContentDescription("Indietro");
        backButton.setSaveEnabled(false);
        backButton.setStateListAnimator(null);
        backButton.setMinWidth(dp(48));
        backButton.setMinimumWidth(dp(48));
        backButton.setMinHeight(dp(48));
        backButton.setMinimumHeight(dp(48));
        backButton.setPadding(dp(12), 0, 0, 0);
        backButton.setCompoundDrawablesRelative(TableProtocol.createIconDrawable(this, "back", getPalette().onSurfaceMuted, 22), null, null, null);
        backButton.setBackground(new RippleDrawable(ColorStateList.valueOf(438446122), null, TableProtocol.createSolidDrawable(-1, dp(24), null, 0)));
        backButton.setOnClickListener(new ActivityClickListener3(this, 0));
        this.backButton = backButton;
        LinearLayout topBarLayout = this.topBar;
        if (topBarLayout == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        topBarLayout.addView(backButton, new LinearLayout.LayoutParams(dp(48), dp(48)));

        LinearLayout titleColumn = new LinearLayout(this);
        titleColumn.setOrientation(1);
        titleColumn.setPadding(dp(4), 0, 0, 0);
        TextView title = TableProtocol.createDisplayText(this, "", 20.0f);
        title.setMaxLines(2);
        this.topTitle = title;
        titleColumn.addView(title);
        LinearLayout subRow = new LinearLayout(this);
        subRow.setOrientation(0);
        subRow.setGravity(16);
        this.topSub = subRow;
        this.topSubText = TableProtocol.createStyledText(this, "", 12.0f, 400, getPalette().onSurfaceMuted);
        LinearLayout topSubLayout = this.topSub;
        if (topSubLayout == null) {
            Objects2.throwUninitialized("topSub");
            throw null;
        }
        titleColumn.addView(topSubLayout, TableProtocol.createMarginParams(this, 2, 0, 0, 28));
        TextView relayOrigin = TableProtocol.createBodyTextSmall(this, "", 12.0f);
        relayOrigin.setTag("table-relay-origin");
        relayOrigin.setVisibility(8);
        this.topRelay = relayOrigin;
        titleColumn.addView(relayOrigin, TableProtocol.createMarginParams(this, 3, 0, 0, 28));
        ViewGroup topBarGroup = this.topBar;
        if (topBarGroup == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        // Zero width with weight 1 lets the title column take all the space left between the back
        // button and the actions row.
        topBarGroup.addView(titleColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        LinearLayout actionsRow = new LinearLayout(this);
        actionsRow.setOrientation(0);
        actionsRow.setGravity(16);
        actionsRow.setVisibility(8);
        actionsRow.setClipChildren(false);
        // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which hides the row and its
        // children from accessibility services while it is gone.
        actionsRow.setImportantForAccessibility(4);
        this.topSeats = actionsRow;

        LinearLayout topBarActions = this.topBar;
        if (topBarActions == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        ViewGroup.MarginLayoutParams actionsParams = new LinearLayout.LayoutParams(-2, -2);
        actionsParams.setMarginEnd(dp(2));
        topBarActions.addView(actionsRow, actionsParams);
        LinearLayout rootForBar = this.root;
        if (rootForBar == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        LinearLayout topBarView = this.topBar;
        if (topBarView == null) {
            Objects2.throwUninitialized("topBar");
            throw null;
        }
        rootForBar.addView(topBarView);
        OperationProgressView progressView = new OperationProgressView(this);
        this.operationProgress = progressView;
        LinearLayout rootForProgress = this.root;
        if (rootForProgress == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForProgress.addView(progressView);
        TextView statusLine = TableProtocol.createDisplayText(this, "", 14.0f);
        statusLine.setVisibility(8);
        statusLine.setMaxLines(1);
        statusLine.setEllipsize(TextUtils.TruncateAt.END);
        statusLine.setPadding(dp(20), 0, dp(20), dp(8));
        statusLine.setTextColor(getPalette().onSurfaceMuted);
        this.documentContext = statusLine;
        LinearLayout rootForStatus = this.root;
        if (rootForStatus == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForStatus.addView(statusLine);
        Button recoveryButton = TableProtocol.createActionButton(this, "", ButtonStyle.AMBER, "recovery-pending", "phone", new TavoloHandler(this, 25), 32);
        recoveryButton.setVisibility(8);
        this.actionButton3 = recoveryButton;
        LinearLayout rootForRecovery = this.root;
        if (rootForRecovery == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        ViewGroup.MarginLayoutParams recoveryParams = new LinearLayout.LayoutParams(-1, -2);
        recoveryParams.setMarginStart(dp(16));
        recoveryParams.setMarginEnd(dp(16));
        recoveryParams.topMargin = dp(4);
        rootForRecovery.addView(recoveryButton, recoveryParams);
        TextView hint = TableProtocol.createDisplayText(this, "", 14.0f);
        hint.setPadding(dp(20), dp(8), dp(20), dp(10));
        hint.setVisibility(8);
        // 1 is ACCESSIBILITY_LIVE_REGION_POLITE, so hint changes are announced without
        // interrupting speech.
        hint.setAccessibilityLiveRegion(1);
        this.hintText = hint;
        LinearLayout rootForHint = this.root;
        if (rootForHint == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForHint.addView(hint);
        LinearLayout bodyColumn = new LinearLayout(this);
        bodyColumn.setOrientation(1);
        bodyColumn.setPadding(dp(20), dp(10), dp(20), dp(32));
        bodyColumn.setClipChildren(false);
        bodyColumn.setClipToPadding(false);
        this.body = this.bodyLayout = bodyColumn;
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipChildren(false);
        LinearLayout bodyLayout = this.body;
        if (bodyLayout == null) {
            Objects2.throwUninitialized("body");
            throw null;
        }
        scroll.addView(bodyLayout);
        this.contentScroll = this.scrollView = scroll;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setClipChildren(false);
        ScrollView scrollView = this.contentScroll;
        if (scrollView == null) {
            Objects2.throwUninitialized("contentScroll");
            throw null;
        }
        frameLayout.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        this.scrollHost = frameLayout;
        LinearLayout rootForScroll = this.root;
        if (rootForScroll == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        // Zero height with weight 1 makes the scroll area fill whatever height the header rows and
        // footer leave free.
        rootForScroll.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(1);
        footer.setBackgroundColor(getPalette().background);
        footer.setPadding(dp(16), dp(8), dp(16), dp(10));
        footer.setVisibility(8);
        this.tableFooter = footer;
        LinearLayout rootForFooter = this.root;
        if (rootForFooter == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForFooter.addView(footer);
        NavBarView navBarView = new NavBarView(this, BarTab.TAVOLI);
        this.bottomBar = navBarView;
        LinearLayout rootForNav = this.root;
        if (rootForNav == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForNav.addView(navBarView);
        ClippedFrameLayout frame = new ClippedFrameLayout(this);
        LinearLayout rootView = this.root;
        if (rootView == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        frame.addView(rootView, new FrameLayout.LayoutParams(-1, -1));
        this.rootFrame = this.frame = frame;
        setContentView(frame);
        if (Build.VERSION.SDK_INT >= 30) {
            // 48 masks the night bits of uiMode (UI_MODE_NIGHT_MASK) and 32 is UI_MODE_NIGHT_YES.
            if ((getResources().getConfiguration().uiMode & 48) == 32) {
                night = 1;
            } else {
                night = 0;
            }
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                // 24 combines the light status-bar (8) and light navigation-bar (16) appearance
                // flags, so dark icons are used only in day mode.
                AccessibilityHelper.setBarsAppearance(insetsController, night != 0 ? 0 : 24);
            }
        }
        LinearLayout rootForInsets = this.root;
        if (rootForInsets == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        rootForInsets.requestApplyInsets();
        // The gifts-only entry hides the bottom navigation and uses a smaller top padding before
        // drawing the list.
        if (Objects2.equal(this.screen, "gifts")) {
            renderTopBar(false);
            NavBarView navBar = this.bottomBar;
            if (navBar == null) {
                Objects2.throwUninitialized("bottomBar");
                throw null;
            }
            navBar.setVisibility(8);
            LinearLayout bodyView = this.body;
            if (bodyView == null) {
                Objects2.throwUninitialized("body");
                throw null;
            }
            bodyView.setPadding(dp(20), dp(6), dp(20), dp(32));
            renderGiftList();
        }
    }

    private TaskScope screenScope;

    /** Work tied to this screen: it runs on the app's background pool and is cancelled in onDestroy. */
    public final TaskScope activityScope() {
        TaskScope scope = this.screenScope;
        if (scope == null || scope.cancelled) {
            scope = new TaskScope(((DraraNexApplication) getApplication()).backgroundExecutor);
            this.screenScope = scope;
        }
        return scope;
    }

    @Override
    public final void onDestroy() {
        TaskScope ownScope = this.screenScope;
        if (ownScope != null) {
            ownScope.cancel();
        }
        // The tone controller is released here as well as on pause, so it is torn down even if
        // pause cleanup did not complete.
        ToneController tone = (ToneController) this.lazyLayout.get();
        CertificateBase registry = tone.gate;
        registry.listener = null;
        ((LinkedHashSet) registry.subscribers).clear();
        tone.releaseTone();
        Session3 session3 = this.cardBinder;
        if (session3 != null) {
            session3.close();
        }
        if (Build.VERSION.SDK_INT >= 33) {
            BackDispatcher callback = this.backCallback;
            if (callback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
            }
        }
        resetState2();
        applyRelayFilter(null);
        // Passing null drops every pending runnable and message on the main handler, so none of
        // them runs against a destroyed activity.
        this.mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        this.active = this.started = false;
        this.resumed = false;
        // Each pause gets a new generation value.
        this.generation++;
        this.loading = false;
        GiftPanelView renderer = this.cardRenderer;
        if (renderer != null) {
            renderer.cancel();
        }
        this.pendingAction = null;
        // An open proposal is abandoned on pause: editCounter moves on, the table is cleared and
        // the screen returns to the tables list.
        if (Objects2.equal(this.screen, "propose") && this.proposeActive) {
            this.editCounter++;
            this.currentTable2 = null;
            this.screen = "tables";
        }
        this.proposeActive = false;
        updateKeepScreenOn();
        ToneController tone = (ToneController) this.lazyLayout.get();
        CertificateBase registry = tone.gate;
        registry.listener = null;
        ((LinkedHashSet) registry.subscribers).clear();
        tone.releaseTone();
        Dialog dialog = this.mainDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.mainDialog = null;
        Session3 session3 = this.cardBinder;
        if (session3 != null) {
            session3.close();
        }
        Dialog dialog2 = this.confirmDialog;
        if (dialog2 != null) {
            dialog2.dismiss();
        }
        this.confirmDialog = null;
        Dialog dialog3 = this.dialog;
        if (dialog3 != null) {
            dialog3.dismiss();
        }
        this.dialog = null;
        this.contactSource = null;
        // While a pick is outstanding (busy) the import state is kept, so the result that arrives
        // after the picker closes can still be used.
        if (!this.busy && this.cardHost != null) {
            resetState2();
            this.screen = "tables";
        }

        OperationProgressView operationProgressView = this.operationProgress;
        if (operationProgressView == null) {
            Objects2.throwUninitialized("operationProgress");
            throw null;
        }
        operationProgressView.setMessage(null);
        // The talk screen's views are dropped on pause; onResume renders that screen again.
        if (Objects2.equal(this.screen, "talk")) {
            LinearLayout bodyView = this.body;
            if (bodyView == null) {
                Objects2.throwUninitialized("body");
                throw null;
            }
            bodyView.removeAllViews();
        }
        this.activeRequest = null;
        this.searchField = null;
        this.container = null;
        this.lastGuestList = EmptyList.INSTANCE;
        this.colorMap.clear();
        this.mainHandler.removeCallbacks(this.dispatcher);
        TableController controller = getController();
        // The controller fields below are changed only on the main thread; any other thread fails
        // the check and stops here.
        if (!Objects2.equal(Looper.myLooper(), Looper.getMainLooper())) {
            ThrowHelpers.fail("Check failed.");
            return;
        }
        // The connection is read before it is set to null, so the StateRunnable at the end
        // receives the connection that was live at pause.
        LiveTableHandle handle = controller.connection;
        controller.presenceHelper = null;
        controller.pendingRefresh.set(null);
        synchronized (controller.stateLock) {
            controller.active = false;
            // Both counters move under stateLock, so a token taken before this pause no longer
            // matches the current revision or foreground token.
            controller.revision.incrementAndGet();
            controller.foregroundToken.incrementAndGet();
            controller.lastSession = null;
            controller.resumed.set(false);
            AppSession session = controller.session;
            if (session != null) {
                session.engine.stop();
                session.shutdown();
            }
            LiveTableHandle current = controller.connection;
            if (current != null) {
                Channel3 channel = current.stream.activeChannel();
                if (channel != null) {
                    channel.cancel();
                }
            }
        }
        controller.cancelJobs();
        controller.connection = null;
        controller.statusSink.set(null);
        SerialDispatcher serial = controller.serialDispatcher;
        AtomicBoolean scheduled = serial.started;
        // compareAndSet lets at most one serial run be queued at a time. If the executor rejects
        // it, the flag is reset so a later call can schedule again.
        if (scheduled.compareAndSet(false, true)) {
            try {
                serial.executor.execute(new ActionRunnable(28, serial));
            } catch (RejectedExecutionException e) {
                scheduled.set(false);
            }
        }
        controller.scheduler.execute(new StateRunnable(controller, handle, 0));
        applyRelayFilter(null);
        // The expanded view is dismissed before super.onPause, after the controller has been
        // detached.
        dismissExpanded(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing resumes while the app lock is closed; the activity then stays inactive until a
        // later onResume passes the gate.
        if (AppLockGate.requireUnlocked(this)) {
            ToneController tone = (ToneController) this.lazyLayout.get();
            CertificateBase registry = tone.gate;
            registry.listener = null;
            ((LinkedHashSet) registry.subscribers).clear();
            tone.releaseTone();
            this.active = this.started = true;
            updateKeepScreenOn();
            this.mainHandler.post(this.dispatcher);

            refreshGiftCount();
            // True when the screen is "giftDetail" or "note"; the flag is handed to the table
            // refresh action.
            boolean noteOpen = ByteArrays.toSet(new String[]{"giftDetail", "note"}).contains(this.screen);
            TableController controller = getController();
            ViewAction onTables = new ViewAction(this, noteOpen);
            TavoloHandler stateHandler = new TavoloHandler(this, 4);
            if (!Objects2.equal(Looper.myLooper(), Looper.getMainLooper())) {
                ThrowHelpers.fail("Check failed.");
                return;
            }
            controller.presenceHelper = stateHandler;
            long token;
            synchronized (controller.stateLock) {
                controller.active = true;
                // The new foreground token is taken under the same lock that sets active, and the
                // pending refresh is stored with that token.
                token = controller.foregroundToken.incrementAndGet();
            }
            controller.pendingRefresh.set(new TimestampedValue(token, onTables));
            controller.resumed.set(true);
            TavoloPage current = controller.state;
            // Both branches copy the current page with the boolean argument set to false. When any
            // of the three table reasons is pending, the copy also passes an empty item list and
            // uses mask 20479 instead of 32767.
            controller.setState(ListUtil.intersects(ByteArrays.toSet(new String[]{"reason:TABLE_OBSERVE", "reason:TABLE_REFRESH", "reason:TABLE_FOREGROUND"}), ListUtil.toSet(current.children))
                    ? TavoloPage.copy(current, null, null, null, null, null, null, null, null, null, false, null, EmptyList.INSTANCE, null, null, null, 20479)
                    : TavoloPage.copy(current, null, null, null, null, null, null, null, null, null, false, null, null, null, null, null, 32767));
            // The handler gets the adjusted state at once, before the observe task runs on the
            // scheduler.
            stateHandler.invoke(controller.state);
            controller.scheduler.execute(new TableObserveTask(controller, token, 1));
            String str = this.screen;
            if (Objects2.equal(str, "mediaImport")) {
                renderScreen(null);
            }
            String str2 = this.screen;
            if (Objects2.equal(str2, "talk")) {
                renderScreen(null);
            }
            String str3 = this.screen;
            // The gift list is rebuilt only when no card renderer exists.
            if (Objects2.equal(str3, "gifts") && this.cardRenderer == null) {
                renderScreen(null);
            }
        }
    }

    public final void releaseTableSlot(ShownNote shown) {
        ViewGroup container = shown.container;
        SecureBuffer media = shown.visual;
        container.removeAllViews();
        // Matches are gathered first and removed in a second loop, since removing from
        // cachedImages while iterating it would throw ConcurrentModificationException.
        ArrayList visibleToRemove = new ArrayList<>();
        for (Object item : this.cachedImages) {
            VisibleMedia visible = (VisibleMedia) item;
            // Entries are matched by identity with the slot's buffer, not by equality.
            if (visible.visual == media) {
                visibleToRemove.add(visible);
            }
        }
        for (Object item : visibleToRemove) {
            VisibleMedia visible = (VisibleMedia) item;
            visible.container.removeAllViews();
            Bitmap bitmap = visible.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.cachedImages.remove(visible);
        }
        // The slot owns exactly one closable: its media buffer when there is one, otherwise its
        // source.
        if (media != null) {
            media.close();
        } else {
            shown.note.close();
        }
        this.pendingItems.remove(shown);
    }

    public final void bindTableImage(SecureBuffer media, LinearLayout layout, boolean fullSize, int size, int variant, boolean interactive, int style, boolean deferred) {
        long accountId = this.currentAccountId;
        ObjectDescription description = media.config;
        // The cache key joins type and id, so an object of type "photo" with id 42 gets the key
        // "photo:42".
        String key = description.media + ":" + description.id;
        // Small previews may reuse an image that is already decoded.
        boolean useCache = !fullSize && size < 112;
        RouteEntry previous = (RouteEntry) this.identityCache.get(layout);
        // Rebinding the same buffer (by identity) with the same variant for the same account is a
        // no-op. The entry's generation field holds the account id.
        if (previous != null && previous.reservationToken == media && previous.routeEpoch == variant && previous.expiresAtEpochMillis == accountId) {
            return;
        }
        if (previous != null) {
            // Any earlier request for this layout is cancelled before a new one replaces it, so a
            // late result cannot draw over the newer image.
            previous.routeRequest.cancel();
        }
        if (useCache) {
            // The cached entry is taken out of the map. It is reused only for the same open
            // buffer; otherwise its bitmap is recycled because nothing else holds it.
            VisibleMedia cached = (VisibleMedia) this.imageCache.remove(key);
            if (cached != null) {
                if (cached.visual == media && media.isUsable()) {
                    layout.removeAllViews();

                    renderMedia(layout, new RenderedMedia(cached.text, cached.bitmap, 0, null, cached.cut, 12), description, false, size, style, false);
                    this.cachedImages.add(new VisibleMedia(cached.visual, layout, cached.bitmap, cached.key, cached.small, cached.text, cached.height, cached.cut));
                    // The key's rank entry is cleared once the cached image is back on screen.
                    this.rankMap.remove(key);
                    return;
                }
                if (cached.bitmap != null) {
                    cached.bitmap.recycle();
                }
            }
        }
        // The entry needs the request and the request's check needs the entry, so a holder is
        // created first and filled in once the entry exists.
        RegexPattern entryRef = new RegexPattern();
        TableStandHandler standHandler = new TableStandHandler(this, 0);
        TavoloHandler resultHandler = new TavoloHandler(this, 0);
        RequestStillCurrent stillCurrent = new RequestStillCurrent(this, accountId, media, layout, entryRef, fullSize, interactive, description);
        ImageCallback request = new ImageCallback(standHandler, resultHandler, stillCurrent);
        RouteEntry entry = new RouteEntry(media, variant, accountId, request);
        entryRef.pattern = entry;
        // The layout maps to its latest entry by identity, which is what the early return above
        // compares against.
        this.identityCache.put(layout, entry);
        loadObjectAsync(this, accountId, media, layout, entryRef, request, useCache, size, fullSize, variant, deferred, key, interactive, description, style);
    }
    public ImageView avatarView;
    public PreparedDocument cardDeck;
    public boolean refreshPending;
    public SocialTableSnapshot editingTable;
    public LinkedHashMap orderedEntries;
    public String pendingPickerChannelId;
    public long animationStartTime;
    public TextView topTitle;
    public TextView topSubText;
    public boolean refreshQueued;
    public TextView topRelay;
    public LinearLayout topSeats;

    /**
     * Rebuilds the top bar for the current screen. showLetter switches to the dark background and
     * light text colours.
     */
    public final void renderTopBar(boolean showLetter)
    {
        // The top bar is hidden only on the "tables" screen.
        topBar.setVisibility("tables".equals(screen) ? View.GONE : View.VISIBLE);
        topBar.setBackgroundColor(showLetter ? getPalette().background : getPalette().background);

        int backColor = showLetter ? Color.parseColor("#ECE7DB") : getPalette().onSurfaceMuted;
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

        topTitle.setTextColor(showLetter ? Color.parseColor("#ECE7DB") : getPalette().onSurface);
        topSubText.setTextColor(showLetter ? Color.parseColor("#C9C4B8") : getPalette().onSurfaceMuted);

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
                for (TavoloPerson p : (List<TavoloPerson>) state.actions) {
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
                for (TavoloPerson p : (List<TavoloPerson>) state.actions) {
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
            for (TavoloPerson p : (List<TavoloPerson>) state.actions) { if (!p.local) others.add(p); }
            int idx = 0;
            // At most three other people are shown. The negative start margin overlaps the
            // avatars, and the negative top and bottom margins let them extend past the row.
            for (TavoloPerson person : (List<TavoloPerson>) ListUtil.take(others, 3)) {
                InitialAvatarView av = new InitialAvatarView(this, 26.0F);
                av.setInitial(initialOf(person.displayName));
                av.transitionTo(person.present ? RenderMode.FULL : RenderMode.ABSENT, false);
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
        TableController tableController = getController();
        NoteSelection offered = null;
        if (tableController.connected && !tableController.state.collapsed) {
            LiveTableHandle live = tableController.connection;
            if (live != null) {
                AppSession session = tableController.session;
                // The live table counts only if it is the session's active table and is still
                // open; otherwise no ticket is prepared.
                if ((session != null ? session.activeTable() : null) != live || !live.isOpen()) {
                    live = null;
                }
                // Only cards owned by the live table's owner can become tickets.
                if (live != null && Objects2.areEqual(cardId.owner, live.resources.getSource().localId)) {
                    List<TableCard> cards = (List<TableCard>) tableController.state.extras.get(live.resources.getSource().localId);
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
                    // is not reserved for one person on the owner's live channel.
                    if (listed && !live.resources.getSource().reservedIds().contains(cardId.id)) {
                        Controller link = live.backend;
                        RosterMessage roster = link.roster;
                        List<String> others = new ArrayList<>();
                        // The audience is every roster member except the owner. It becomes a set,
                        // so repeated ids count once.
                        for (String member : (Iterable<String>) roster.memberIds) {
                            if (!Objects2.areEqual(member, live.resources.getSource().localId)) {
                                others.add(member);
                            }
                        }
                        Set<String> audience = ListUtil.toSet(others);
                        offered = new NoteSelection((String) roster.circle, roster.rosterId, link.digest, audience, cardId);
                    }
                }
            }
        }
        NoteSelection cardBundle = offered != null
                ? new NoteSelection(offered.name, offered.count, offered.text, ListUtil.toSet(offered.tags), offered.filter)
                : null;
        if (cardBundle == null) {
            showMessage("Questa cosa non si può più lasciare come biglietto. "
                    + "Risiediti e sceglila di nuovo.");
            return;
        }
        final NoteSelection card = cardBundle;

        // The single active table matching the ticket's circle and revision
        SocialTableSnapshot match = null;
        boolean found = false;
        // Exactly one ACTIVE pinned table may match the ticket's circle id and revision. A second
        // match clears the result and stops the loop, so duplicates count as no table.
        for (SocialTableSnapshot t : (List<SocialTableSnapshot>) state.pinned) {
            if (!t.tableId.equals(card.name) || t.revision != card.count || t.status != CircleState.ACTIVE) {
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
            showMessage("Il tavolo è cambiato. Risiediti e scegli di nuovo.");
            return;
        }
        final List<Entry> presentUs = new ArrayList<>();
        for (Entry p : table.participants) {
            if (card.tags.contains(p.accountId)) presentUs.add(p);
        }
        List<String> presentIds = new ArrayList<>();
        for (Entry p : presentUs) presentIds.add(p.accountId);
        // Every audience member must be seated at the matched table. For example, audience {a, b}
        // with only a among the participants gives presentIds {a}, which is not equal, so the
        // ticket is refused. An empty match is refused too.
        if (presentUs.isEmpty() || !ListUtil.toSet(presentIds).equals(card.tags)) {
            showMessage("Non riusciamo a verificare a chi arriva questo biglietto. "
                    + "Risiediti al tavolo.");
            return;
        }
        // The gift id is captured when the dialog is built, so the click handler uses this value
        // even if activeGiftId changes while the dialog is open.
        final long giftId = activeGiftId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Lasci «" + card.filter.title + "» come biglietto?")
                .setMessage("Cosa: " + card.filter.title + " ("
                        + kindLabel(card.filter.media).toLowerCase(Locale.ROOT) + ")"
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
        List<TableCard> p = (List<TableCard>) state.extras.get(cardId.owner);
        List<TableCard> pile = p == null ? EmptyList.INSTANCE : p;
        for (TableCard e : pile) {
            if (Objects2.areEqual(e.objectDescription.id, cardId.id)) return e;
        }
        return null;
    }
    public TextView subtitle;
    public LinearLayout expandedCard;
    public String expandedId;
    public boolean textSending;
    public long activeSessionGen;
    public final HashMap textMap = new HashMap<>();
    public final LinkedHashMap laneIndex = new LinkedHashMap<>();
    public final HashSet seenCards = new HashSet<>();
    public final HashMap giftFirstSeen = new HashMap<>();

    public final void buildPrivacyBadge(LinearLayout target) {
        // Clears the target first, so repeated calls replace the badge rather than stacking it.
        target.removeAllViews();
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER);

        View lockIcon = TableProtocol.createIconView(this, "lock", getPalette().onSurfaceMuted, 18);
        row.addView(lockIcon);

        TextView label = TableProtocol.createStyledText(this, "Riservato", 10f, 500, getPalette().onSurfaceMuted);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(1);
        // Shrinks the one-line label from 10 sp down to 4 sp in 1 sp steps so it never wraps. Unit
        // 2 is COMPLEX_UNIT_SP.
        label.setAutoSizeTextTypeUniformWithConfiguration(4, 10, 1, 2);
        row.addView(label, TableProtocol.createMarginParams(this, 6, 0, 0, 28));

        target.addView(row, new LinearLayout.LayoutParams(-1, -1));
    }

    public final void submitSearch() {
        EditText field = searchField;
        if (field == null) return;
        String query = StringUtils.trim(field.getText().toString()).toString();
        // An empty query after trimming never reaches the controller. It shakes the field and
        // gives it focus.
        if (query.length() == 0) {
            PathInterpolator decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
            ViewAnimations.shakeHorizontally(field);
            field.requestFocus();
            return;
        }
        View btn = container;
        TableController ctrl = getController();
        CaseTask fallbackTask = new CaseTask(btn, this, field, query, 1);

        // Ripulisce il testo punto per punto; vuoto, troppo lungo o fatto solo di caratteri scartati non parte.
        StringBuilder builder = new StringBuilder(query.length());
        query.codePoints().forEach(new CodePointAppender(builder, 1));
        String cleanQuery = StringUtils.trim(builder.toString()).toString();
        if (cleanQuery.length() == 0 || cleanQuery.codePointCount(0, cleanQuery.length()) > 200
                || cleanQuery.codePoints().allMatch(new CodePointPredicate(3))) {
            cleanQuery = null;
        }
        if (cleanQuery != null) {
            // Lunghezza in byte UTF-8.
            int byteCount = 0;
            int codePoint;
            for (int index = 0; index < cleanQuery.length(); index += Character.charCount(codePoint)) {
                codePoint = cleanQuery.codePointAt(index);
                // Each code point counts as 1 to 4 UTF-8 bytes. "aé€" is 1 + 2 + 3 = 6 bytes, and
                // an emoji outside the BMP is 4 bytes, though it takes two chars. The loop steps
                // by Character.charCount so a surrogate pair is counted once.
                byteCount += codePoint < 128 ? 1 : codePoint < 2048 ? 2 : codePoint < 65536 ? 3 : 4;
            }
            if (byteCount > 340) {
                cleanQuery = null;
            }
            if (cleanQuery != null) {
                LiveTableHandle conn = ctrl.connection;
                if (ctrl.active && conn != null) {
                    long now = SystemClock.elapsedRealtime();
                    // Sends are throttled to one per second. The compareAndSet also lets only one
                    // send be in flight: `started` must go back to false before another send can
                    // pass this check.
                    if (now - ctrl.lastSessionCheck.get() >= 1000L && ctrl.sending.compareAndSet(false, true)) {
                        ctrl.lastSessionCheck.set(now);
                        // The foreground token is read once, at submit time, and passed to the
                        // task together with the query.
                        long gen = ctrl.foregroundToken.get();

                        // Recipients are the people present at the table, excluding the local one.
                        // With nobody else present, the list is empty but the task is still
                        // queued.
                        ArrayList present = new ArrayList();
                        for (Object obj : ctrl.state.actions) {
                            TavoloPerson p = (TavoloPerson) obj;
                            if (p.present && !p.local) {
                                present.add(obj);
                            }
                        }
                        ArrayList targets = new ArrayList(CollectionUtil.sizeOrDefault(present));
                        for (Object obj : present) {
                            String protectedId = ((TavoloPerson) obj).personId;
                            targets.add(protectedId);
                        }

                        try {
                            ctrl.scheduler.execute(new TaskRunnable(ctrl, targets, conn, cleanQuery, gen, fallbackTask, 1));
                        } catch (RejectedExecutionException e) {
                            // Clears the in-flight flag so a rejected submit does not block every
                            // later send.
                            ctrl.sending.set(false);
                            View shakeCtx = btn != null ? btn : field;
                            PathInterpolator decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
                            ViewAnimations.shakeHorizontally(shakeCtx);
                            return;
                        }

                        // The draft is cleared and the button dimmed only after the task was
                        // accepted. A rejected or throttled send keeps the typed text.
                        field.getText().clear();
                        field.performHapticFeedback(6);
                        if (btn != null) btn.setEnabled(false);
                        if (btn != null) btn.setAlpha(0.5f);
                        return;
                    }
                }
            }
        }
        // Every path that did not queue a send ends here: an invalid query, an inactive
        // controller, no connection, or a throttled send.
        View shakeCtx = btn != null ? btn : field;
        PathInterpolator decelerate = ViewAnimations.DECELERATE_INTERPOLATOR;
        ViewAnimations.shakeHorizontally(shakeCtx);
    }

    public final RenderedMedia renderMedia(SecureBuffer sealedPages, byte[] meta, boolean fullResolution, int maxPx, int targetPage, boolean fit) {
        if (fullResolution) {
            DocumentView view = sealedPages.entries.isEmpty() ? FieldElement.openPages(!fit, meta) : FieldElement.openSealedPages(meta, sealedPages.entries, sealedPages.version);
            try {
                int[] dirtyIndices = (int[]) view.primary;
                // The target page is clamped into the page range. With 3 offsets, a request for
                // page 7 shows index 2 and a request for -1 shows index 0.
                int resolvedIndex = FieldElement.clamp(targetPage, 0, dirtyIndices.length - 1);
                byte[] rawFrame = view.readPage(resolvedIndex);
                Bitmap decodedBmp;
                try {
                    BitmapUtils bitmapUtilsLocal = BitmapUtils.instance;
                    decodedBmp = BitmapUtils.decodeBitmap(this, rawFrame);
                } finally {
                    // The decoded page bytes are zeroed even if decoding throws.
                    Arrays.fill(rawFrame, (byte) 0);
                }
                String activePageLabel = view.pageLabel(resolvedIndex);
                DocumentNavigation navState = new DocumentNavigation(activePageLabel, resolvedIndex > 0, resolvedIndex + 1 < view.number, (resolvedIndex + 1) < dirtyIndices.length);
                return new RenderedMedia(null, decodedBmp, resolvedIndex, navState, null, 17);
            } finally {
                // The view is wiped on every exit, including a failed read or decode.
                view.wipe();
            }
        } else {
            boolean applyFilters = false;
            BitReader rawStream = PngCodec.parseSafe(applyFilters, meta);
            int frameCount = ((List) rawStream.data).size();
            int safeTotal = ((Number) rawStream.byteIndex).intValue();

            BitmapUtils bmpUtilsLocal = BitmapUtils.instance;
            Bitmap singleFrame = BitmapUtils.decodeThumbnail(this, DocumentType.PAGES, meta, maxPx);

            String layoutStr = null;
            if (sealedPages.wipeOnClose) {
                // With wipeOnClose, the parsed counts must hold 1..12 frames and a total from
                // frameCount up to 999. Otherwise a failure is reported and no media is returned.
                if (frameCount < 1 || frameCount >= 13 || safeTotal < frameCount || safeTotal >= 1000) {
                    ErrorReporter.fail("Failed requirement.");
                    return null;
                }
                if (frameCount != safeTotal) {
                    // A label is shown only for a partial set. 3 frames of 10 give "3 pagine di
                    // 10", 1 of 10 gives "1 pagina di 10", and 10 of 10 gives none.
                    layoutStr = frameCount + " " + (frameCount == 1 ? "pagina" : "pagine") + " di " + safeTotal;
                }
            }
            return new RenderedMedia(null, singleFrame, 0, null, layoutStr, 13);
        }
    }

    public final void refreshActiveSession() {
        CardSlotEntry active = activeSession;
        if (active == null) return;
        LinearLayout container = active.container;
        // A detached row is skipped only once something has already been rendered. The first
        // render still happens while detached.
        if (!container.isAttachedToWindow() && liveSubscription != null) return;
        ObjectDescription davanzale = active.descriptor;
        SecureBuffer carrier = getController().findLane(davanzale.owner, davanzale.id, true);
        // Solo i tipi in chiaro valgono come versione definitiva.
        if (carrier != null) {
            String m = carrier.tag;
            // Any other tag on the definitive lane is dropped in favour of the non-definitive
            // lane.
            if (!m.equals("image/jpeg") && !m.equals("text/plain") && !m.equals("x-dp/pages")) carrier = null;
        }
        SecureBuffer selected = carrier;
        if (selected == null) {
            selected = getController().findLane(davanzale.owner, davanzale.id, false);
            if (selected == null) return;
        }
        // Compared by identity, so the same buffer object is never rendered twice in a row.
        if (selected == liveSubscription) return;
        liveSubscription = selected;
        renderObjectWithDefaults(this, selected, container, true, active.sizePx, getPalette().onSurface, 176);
        // Once a definitive version is shown, the session is released and later calls return at
        // once.
        if (carrier != null) activeSession = null;
    }

    public final int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to nearest for positive values. At density 2.625, 10
        // dp gives 26.25 + 0.5, which becomes 26 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // Mostra in basso l'offerta di una copia regalata da chi siede al tavolo.
    public final void showTableGiftOffer(CardRemovalInfo offer) {
        boolean fresh = offer != null && !seenCards.contains(offer.id);
        // The same fresh offer, already shown and still attached, is left as is, so its card is
        // not rebuilt.
        if (fresh && Objects2.areEqual(offer != null ? offer.id : null, expandedId)) {
            View curr = expandedCard;
            if ((curr != null ? curr.getParent() : null) != null) return;
        }

        // Any current card is removed first. A null or already seen offer therefore only dismisses
        // it.
        dismissExpanded(true);
        if (fresh && offer != null) {
            TavoloPerson sender = null;
            Iterator it = state.actions.iterator();
            while (it.hasNext()) {
                TavoloPerson p = (TavoloPerson) it.next();
                if (p.personId.equals(offer.senderId)) { sender = p; break; }
            }
            String displayName = sender != null ? sender.displayName : null;
            if (displayName == null) {
                // Fallback when the sender is no longer among the table's people or has no name.
                displayName = "Una persona del tavolo";
            }

            LinearLayout mainLayout = TableProtocol.createCardLayout(this);
            mainLayout.setTag("table-gift-offer");
            mainLayout.setBackground(TableProtocol.createSolidDrawable(getPalette().surface, dp(22), getPalette().border, dp(1)));
            mainLayout.setElevation(dp(10));

            LinearLayout topRow = new LinearLayout(this);
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);

            topRow.addView(new GiftRevealView(this, false), new LinearLayout.LayoutParams(dp(42), dp(38)));

            LinearLayout labelStack = new LinearLayout(this);
            labelStack.setOrientation(LinearLayout.VERTICAL);
            labelStack.setPadding(dp(12), 0, 0, 0);

            labelStack.addView(TableProtocol.createTextWithDefaults(this, displayName + " vuole regalarti una copia", 15.0f, 500, 16));

            String framingMsg = "«" + offer.title + "». Se la conservi, resta tua anche quando si alza. Il file di recupero non salva i regali.";
            labelStack.addView(TableProtocol.createBodyTextSmall(this, framingMsg, 13.0f), TableProtocol.createMarginParams(this, 2, 0, 0, 28));

            topRow.addView(labelStack, new LinearLayout.LayoutParams(0, -2, 1.0f));
            mainLayout.addView(topRow);

            LinearLayout actionRow = new LinearLayout(this);
            actionRow.setOrientation(LinearLayout.HORIZONTAL);

            Button delayBtn = TableProtocol.createActionButton(this, "Non ora", ButtonStyle.SOFT, "table-gift-later", null, new SwitchTask2(this, offer, 25), 48);
            actionRow.addView(delayBtn, new LinearLayout.LayoutParams(0, -2, 1.0f));

            Button keepBtn = TableProtocol.createActionButton(this, "Conserva la copia", ButtonStyle.AMBER, "table-gift-keep", null, new GiftKeepAction(this, offer, displayName), 48);
            LinearLayout.LayoutParams keepParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            keepParams.setMarginStart(dp(10));
            actionRow.addView(keepBtn, keepParams);

            mainLayout.addView(actionRow, TableProtocol.createMarginParams(this, 12, 0, 0, 28));

            FrameLayout listHost = scrollHost;
            if (listHost == null) { Objects2.throwUninitialized("scrollHost"); throw null; }
            // Gravity 80 is BOTTOM, which docks the card over the lower edge of the list.
            FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(-1, -2, 80);
            layParams.leftMargin = dp(12);
            layParams.rightMargin = dp(12);
            layParams.bottomMargin = dp(10);
            listHost.addView(mainLayout, layParams);

            expandedCard = mainLayout;
            expandedId = offer.id;
            Long firstSeen = (Long) giftFirstSeen.get(offer.id);
            // With no first-seen entry the base is 0, so the delay is 2100.
            long delay = (firstSeen != null ? firstSeen.longValue() : 0L) + 2100L;

            if (ValueAnimator.areAnimatorsEnabled()) {
                // The card stays invisible until the pre-draw listener starts the slide. With
                // animators disabled, it appears at once.
                mainLayout.setVisibility(View.INVISIBLE);
                mainLayout.getViewTreeObserver().addOnPreDrawListener(new SlideInOnPreDraw(mainLayout, delay));
                return;
            }
        }
    }

    /**
     * Lays root out again after its content was replaced. With animate (and system animations on)
     * the fresh content fades in over 180 ms.
     */
    public final void refreshLayout(LinearLayout root, boolean animate) {
        root.requestLayout();
        root.invalidate();
        if (animate && ValueAnimator.areAnimatorsEnabled()) {
            root.setAlpha(0.0F);
            root.animate().alpha(1.0F).setDuration(180L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
        }
    }

    public final int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void animateHeaderSnapshot() {
        if (!ValueAnimator.areAnimatorsEnabled()) return;
        View root = headerLayout;
        if (root == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        // A zero width or height would make Bitmap.createBitmap throw, so unmeasured headers are
        // skipped.
        if (root.getWidth() == 0) return;
        if (headerLayout == null) {
            Objects2.throwUninitialized("root");
            throw null;
        }
        if (headerLayout.getHeight() == 0) return;

        int w = headerLayout.getWidth();
        int h = headerLayout.getHeight();
        Bitmap ghostBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ghostBitmap);
        headerLayout.draw(canvas);

        ImageView ghost = new ImageView(this);
        ghost.setImageBitmap(ghostBitmap);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO. Screen readers do not see the snapshot copy of the
        // header.
        ghost.setImportantForAccessibility(2);
        ghost.setElevation(dp(2));

        ClippedFrameLayout parentFrame = rootFrame;
        if (parentFrame == null) {
            Objects2.throwUninitialized("frame");
            throw null;
        }
        int layoutW = headerLayout.getWidth();
        int layoutH = headerLayout.getHeight();
        parentFrame.addView(ghost, new FrameLayout.LayoutParams(layoutW, layoutH));

        float shiftPx = (float) headerLayout.getWidth();
        // The snapshot slides right by a full header width while the live header slides in beneath
        // it. Both take 520 ms with the same interpolator.
        ghost.animate().translationX(shiftPx).setDuration(520L)
            .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR)
            .withEndAction(new DispatchTask2(this, ghost, ghostBitmap, 7)).start();

        // The live header starts 26% of its width to the left. With a 1000 px header it starts at
        // -260 px.
        float initialOffset = -0.26f * headerLayout.getWidth();
        headerLayout.setTranslationX(initialOffset);
        headerLayout.animate().translationX(0.0f).setDuration(520L)
            .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
    }

    // Ridisegna la riga solo se non c'è già un'immagine viva per lo stesso id e contenitore.
    public final void renderCardIfChanged(String id, CardSlotEntry slot) {
        ArrayList visible = cachedImages;
        if (visible == null || !visible.isEmpty()) {
            Iterator it = visible.iterator();
            while (it.hasNext()) {
                VisibleMedia v = (VisibleMedia) it.next();
                // The container is compared by identity. A ready image for the same id in another
                // container does not stop a redraw.
                if (v.key.equals(id) && v.container == slot.container && v.visual.isUsable()) return;
            }
        }

        TableController tCtrl = getController();
        ObjectDescription coord = slot.descriptor;
        SecureBuffer snap = tCtrl.findLane(coord.owner, coord.id, false);
        if (snap == null) return;
        // The row is redrawn only when the snapshot is a different object from both cached
        // entries. The new snapshot is recorded in sessionCache before rendering.
        if (textMap.get(id) != snap && sessionCache.get(id) != snap) {
            sessionCache.put(id, snap);
            renderObjectWithDefaults(this, snap, slot.container, false, slot.sizePx, getPalette().onSurface, 176);
        }

    }
    public SocialTableSnapshot selectedTable;
    public LinkedHashMap lastSeated;
    public TableView tableSurface;
    public String shownTableId;
    public long arrivalStart;
    public int arrivalCount;
    public LinearLayout headerRow;
    public final LinkedHashMap seatViews = new LinkedHashMap<>();
    public final HashMap animationStarts = new HashMap<>();

    /**
     * Adds to body either the people list, when no table is open, or a freshly built table
     * surface. previousBounds is only passed on to the pre-draw listener. body must be set before
     * this is called, or it throws.
     */
    public final void renderTable(Map previousBounds) {
        TavoloPage page = this.state;
        String tableId = page.title;
        List fallback = EmptyList.INSTANCE;
        if (tableId == null) {
            // No table open: list the people of the selected table instead.
            Iterator tableIterator = page.pinned.iterator();
            Object candidate;
            do {
                if (!tableIterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = tableIterator.next();
            } while (!((SocialTableSnapshot) candidate).tableId.equals(currentTableId));
            SocialTableSnapshot table = (SocialTableSnapshot) candidate;
            AccountSnapshot account = this.state.session;
            String userId;
            if (account != null) {
                userId = account.detail;
            } else {
                userId = null;
            }
            ArrayList names;
            if (table != null) {
                Iterable members = ListUtil.sortedWith(table.participants, new SortKeyComparator(4, userId));
                names = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
                for (Entry member : (Iterable<Entry>) members) {
                    // The signed-in user is listed as "Tu"; everyone else appears by short name.
                    names.add(member.accountId.equals(userId) ? "Tu" : shortName(table.aliasFor(member.accountId)));
                }
            } else {
                names = null;
            }
            if (names != null) {
                fallback = names;
            }
            ViewGroup peopleBody = this.bodyLayout;
            if (peopleBody == null) {
                Checks.throwUninitialized("body");
                throw null;
            }
            // The third argument is false only when currentScreen is "table".
            peopleBody.addView(new SeatingPreview(this, fallback, !Checks.areEqual(currentScreen, "table")),
                    new LinearLayout.LayoutParams(-1, -2, 1.0F));
            return;
        }
        SocialRuntimeStatus failure = page.layout;
        if (failure != null) {
            String code = failure.issue;
            // Failures with any other code add nothing here. This note is placed above the table,
            // and rendering continues.
            if (code != null && code.startsWith("CONTROL_RECEIVE_")) {
                ViewGroup failureBody = this.bodyLayout;
                if (failureBody == null) {
                    Checks.throwUninitialized("body");
                    throw null;
                }
                failureBody.addView(TableProtocol.createBodyTextSmall(this, "Uno scambio non \u00e8 riuscito. Alzati e risiediti per riprovare.", 13.0F),
                        TableProtocol.createMarginParams(this, 0, 6, 0, 26));
            }
        }
        TavoloPage current = this.state;
        ArrayList seatItems = ProtocolUtil.groupNotesByTable(current.actions, current.extras);
        Set highlighted = highlightSet;
        TableView surface = new TableView(this);
        ViewGroup tableBody = this.bodyLayout;
        if (tableBody == null) {
            Checks.throwUninitialized("body");
            throw null;
        }
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2, 1.0F);
        // The negative margins widen the surface 20 dp past each side of the body.
        params.setMarginStart(-dpToPx(20));
        params.setMarginEnd(-dpToPx(20));
        tableBody.addView(surface, params);
        // Who was seated at the last render of this same table, if any.
        Map seatedBefore;
        // Rendering a different table leaves seatedBefore null. That render counts as a first
        // render, so no seat animates and nothing is announced.
        if (Checks.areEqual(this.lastTableId, this.state.title)) {
            seatedBefore = this.lastSeated;
        } else {
            seatedBefore = null;
        }
        boolean firstRender;
        if (seatedBefore == null) {
            firstRender = true;
        } else {
            firstRender = false;
        }
        long now = SystemClock.uptimeMillis();
        // Restarting the arrival window on a first render holds back the settled hint and arrival
        // announcements for 3000 ms.
        if (firstRender) {
            this.arrivalStart = now;
            arrivalCount = 0;
        }
        this.tableSurface = surface;
        TavoloPage shown = this.state;
        shownTableId = shown.title;
        Iterable seats = shown.actions;
        ArrayList others = new ArrayList<>();
        for (Object seat : seats) {
            if (!((TavoloPerson) seat).local) {
                others.add(seat);
            }
        }
        Iterator seatIterator = this.state.actions.iterator();
        Object found;
        do {
            if (!seatIterator.hasNext()) {
                found = null;
                break;
            }
            found = seatIterator.next();
        } while (!((TavoloPerson) found).local);
        TavoloPerson ownSeat = (TavoloPerson) found;
        if (this.state.visible) {
            FrameLayout notes = new FrameLayout(this);
            notes.setTag("table-notes");
            notes.setClickable(true);
            notes.setFocusable(true);
            notes.setContentDescription("I biglietti di questo tavolo");
            notes.setOnClickListener(new ClickActionListener(new TavoloHandler(this, 13), 1));
            // Offset and rotation of each sheet in the small stack.
            ValuePair[] offsets = new ValuePair[3];
            Float three = 3.0F;
            offsets[0] = new ValuePair(three, three);
            Float oneAndHalf = 1.5F;
            Float minusOne = -1.0F;
            offsets[1] = new ValuePair(oneAndHalf, minusOne);
            Float zero = 0.0F;
            offsets[2] = new ValuePair(zero, zero);
            Iterator offsetIterator = ListHelpers.listOf(offsets).iterator();
            int index = 0;
            // Sheets are added back to front, so the last pair (0, 0) ends up on top at full
            // opacity, with the two behind it at 0.92. The shift moves each sheet by the same
            // amount on both X and Y, in dp.
            while (offsetIterator.hasNext()) {
                Object next = offsetIterator.next();
                int nextIndex = index + 1;
                // This guard can only trip if the index overflows int.
                if (index < 0) {
                    ListHelpers.throwIndexOverflow();
                    throw null;
                }
                ValuePair offset = (ValuePair) next;
                float shift = ((Number) offset.first).floatValue();
                float rotation = ((Number) offset.second).floatValue();
                View sheet = new View(this);
                int fill = getPalette().warningSurface;
                float radius = dpToPx(3);
                int stroke = getPalette().border;
                int strokeWidth = dpToPx(1);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(fill);
                drawable.setCornerRadius(radius);
                drawable.setStroke(strokeWidth, stroke);
                sheet.setBackground(drawable);
                sheet.setRotation(rotation);
                sheet.setTranslationX(dpToPx(shift));
                sheet.setTranslationY(dpToPx(shift));
                sheet.setAlpha(index < 2 ? 0.92F : 1.0F);
                // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the sheets are skipped and the frame's
                // content description is read instead.
                sheet.setImportantForAccessibility(2);
                notes.addView(sheet, new FrameLayout.LayoutParams(-1, -1));
                index = nextIndex;
            }
            TextView label = TableProtocol.createItalicText(this, "biglietti", 16.0F, getPalette().onSurface);
            // 17 is Gravity.CENTER.
            label.setGravity(17);
            label.setRotation(-3.0F);
            notes.addView(label, new FrameLayout.LayoutParams(-1, -1));
            surface.padView = notes;
            surface.elevate(notes);
            surface.addView(notes);
        }
        int count = others.size();
        int seatIndex = 0;
        RenderMode full;
        RenderMode seatState;
        Map seatViewMap;
        // seatState is reset to ABSENT at the top of every pass, including the pass that breaks,
        // so the own seat below also starts from ABSENT.
        while (true) {
            full = RenderMode.FULL;
            seatState = RenderMode.ABSENT;
            seatViewMap = seatViews;
            if (seatIndex >= count) {
                break;
            }
            Object item = others.get(seatIndex);
            seatIndex++;
            TavoloPerson seat = (TavoloPerson) item;
            SeatLabel seatView = new SeatLabel(this);
            Boolean wasSeated;
            if (seatedBefore != null) {
                wasSeated = (Boolean) seatedBefore.get(seat.personId);
            } else {
                wasSeated = null;
            }
            // The assignment inside the condition below runs only when the seat was absent last
            // render and is seated now. seated is then true while seatState stays ABSENT, so the
            // seat binds empty until SeatAnimation 1 runs. In every other case seated is re-read
            // from the seat, and a seated seat binds FULL.
            Boolean no = Boolean.FALSE;
            boolean seated;
            // A newcomer starts absent and is animated in after layout.
            if (!Checks.areEqual(wasSeated, no) || !(seated = seat.present)) {
                seated = seat.present;
                if (seated) {
                    seatState = full;
                }
            }
            String name = seat.displayName;
            String id = seat.personId;
            seatView.bind(shortName(name), seat.displayName, seatState, false);
            // A seat that has just been left is bound ABSENT and forced back to FULL without
            // animation, so SeatAnimation 0 plays the departure starting from a full seat.
            if (Checks.areEqual(wasSeated, Boolean.TRUE) && !seated) {
                seatView.getSeat().transitionTo(full, false);
                seatView.post(new SeatAnimation(seatView, this, seat, 0));
            }
            if (Checks.areEqual(wasSeated, no) && seated) {
                seatView.post(new SeatAnimation(seatView, this, seat, 1));
            }
            seatViewMap.put(id, seatView);
            int itemCount = seatItems.size();
            int itemIndex = 0;
            Object match;
            do {
                if (itemIndex >= itemCount) {
                    match = null;
                    break;
                }
                match = seatItems.get(itemIndex);
                itemIndex++;
            } while (!((TavoloTray) match).person.personId.equals(id));
            TavoloTray items = (TavoloTray) match;
            List cards;
            if (items != null) {
                cards = items.featured;
            } else {
                cards = null;
            }
            // On this path fallback is always the empty list. A seat without items therefore gets
            // no cards, and cardView is never called with null items.
            if (cards == null) {
                cards = fallback;
            }
            IndexRange range = ListHelpers.indices(cards);
            ArrayList cardViews = new ArrayList<>(CollectionUtil.sizeOrDefault(range));
            Iterator rangeIterator = range.iterator();
            while (true) {
                IndexRangeIterator step = (IndexRangeIterator) rangeIterator;
                if (!step.hasMore) {
                    break;
                }
                int cardIndex = step.nextInt();
                cardViews.add(buildTableCardSlot(items, cardIndex, highlighted));
            }
            FrameLayout extras;
            if (items != null) {
                // An extras view is built only when the seat has at least one extra.
                if (items.pile.isEmpty()) {
                    items = null;
                }
                if (items != null) {
                    extras = buildPileView(items, highlighted);
                } else {
                    extras = null;
                }
            } else {
                extras = null;
            }
            // density * 5 is 5 dp, the same elevation the own seat gets.
            seatView.setElevation(surface.getResources().getDisplayMetrics().density * 5.0F);
            seatView.maxWidth = surface.seatSpan(surface.getResources().getDisplayMetrics().widthPixels);
            seatView.autoSize();
            int cardCount = cardViews.size();
            int prepared = 0;
            while (prepared < cardCount) {
                Object cardItem = cardViews.get(prepared);
                prepared++;
                // Every card and extras view is prepared before any view is added. The seat view
                // is added before its cards and extras, so the children run seat, cards, extras.
                surface.elevate((View) cardItem);
            }
            if (extras != null) {
                surface.elevate(extras);
            }
            OfferBundle entry = new OfferBundle(seat, seatView, cardViews, extras);
            surface.seatSlots.add(entry);
            surface.addView(seatView);
            int addCount = cardViews.size();
            int added = 0;
            while (added < addCount) {
                Object cardItem = cardViews.get(added);
                added++;
                surface.addView((View) cardItem);
            }
            if (extras != null) {
                surface.addView(extras);
            }
        }
        // settled is 0 only while other seats exist and fewer than 3000 ms have passed since
        // arrivalStart. With nobody else at the table it is always 1, so no recheck is ever posted
        // for an empty table.
        int settled = !others.isEmpty() && now - this.arrivalStart < 3000L ? 0 : 1;
        // The hint is skipped as soon as any other seat is seated. It appears only when there are
        // no other seats, or none of them is seated, and only once settled is 1.
        hint: {
            noneSeated: {
                if (!others.isEmpty()) {
                    int othersCount = others.size();
                    int checked = 0;
                    Object other;
                    do {
                        if (checked >= othersCount) {
                            break noneSeated;
                        }
                        other = others.get(checked);
                        checked++;
                    } while (!((TavoloPerson) other).present);
                    break hint;
                }
            }
            if (settled != 0) {
                TextView emptyHint = TableProtocol.createBodyTextSmall(this,
                        others.isEmpty() ? "Il tavolo \u00e8 pronto."
                        : "Gli altri non sono ancora seduti.\nDevono aprire questo stesso tavolo.", 16.0F);
                surface.emptyView = emptyHint;
                surface.elevate(emptyHint);
                surface.addView(emptyHint);
            } else {
                // Still within the arrival window: check again once it has passed.
                TavoloRunnable recheck = new TavoloRunnable(this, 2);
                // The recheck fires 50 ms after the window closes. With 1200 ms elapsed the delay
                // is 1850 ms, landing at 3050 ms.
                long delay = 3050L - (now - this.arrivalStart);
                this.mainHandler.postDelayed(recheck, delay);
            }
        }
        ArrayList arrived = new ArrayList<>();
        int othersCount = others.size();
        int otherIndex = 0;
        while (otherIndex < othersCount) {
            Object item = others.get(otherIndex);
            otherIndex++;
            TavoloPerson seat = (TavoloPerson) item;
            boolean wasAbsent;
            if (seatedBefore != null) {
                wasAbsent = Checks.areEqual(seatedBefore.get(seat.personId), Boolean.FALSE);
            } else {
                wasAbsent = false;
            }
            if (wasAbsent && seat.present) {
                arrived.add(item);
            }
        }
        // arrived only counts seats recorded as FALSE at the last render, so it is always empty on
        // a first render. Seats that arrive within 3000 ms of arrivalStart show up without an
        // announcement.
        if (!firstRender && !arrived.isEmpty() && now - this.arrivalStart > 3000L) {
            String message;
            if (arrived.size() == 1) {
                message = ((TavoloPerson) arrived.get(0)).displayName + " \u00e8 al tavolo";
            } else {
                // Only the first character is upper-cased. Locale.ROOT keeps the result
                // independent of the device locale.
                String word = numberWord(arrived.size());
                if (word.length() > 0) {
                    String first = String.valueOf(word.charAt(0));
                    String upper = first.toUpperCase(Locale.ROOT);
                    word = upper + word.substring(1);
                }
                message = word.concat(" persone sono al tavolo");
            }
            announce(message);
        }
        int itemsCount = seatItems.size();
        int ownIndex = 0;
        Object ownMatch;
        do {
            if (ownIndex >= itemsCount) {
                ownMatch = null;
                break;
            }
            ownMatch = seatItems.get(ownIndex);
            ownIndex++;
        } while (!((TavoloTray) ownMatch).person.local);
        TavoloTray ownItems = (TavoloTray) ownMatch;
        if (ownSeat != null) {
            SeatLabel ownView = new SeatLabel(this);
            // The own seat never gets an arrival animation: it is FULL when seated and ABSENT
            // otherwise.
            ownView.bind("Tu", "Tu", !ownSeat.present ? seatState : full, false);
            seatViewMap.put(ownSeat.personId, ownView);
            List ownCards;
            if (ownItems != null) {
                ownCards = ownItems.featured;
            } else {
                ownCards = null;
            }
            IndexRange range = ListHelpers.indices(ownCards == null ? fallback : ownCards);
            ArrayList ownCardViews = new ArrayList<>(CollectionUtil.sizeOrDefault(range));
            Iterator rangeIterator = range.iterator();
            while (true) {
                IndexRangeIterator step = (IndexRangeIterator) rangeIterator;
                if (!step.hasMore) {
                    break;
                }
                int cardIndex = step.nextInt();
                ownCardViews.add(buildTableCardSlot(ownItems, cardIndex, highlighted));
            }
            FrameLayout ownExtras;
            if (ownItems != null) {
                TavoloTray withExtras;
                if (!ownItems.pile.isEmpty()) {
                    withExtras = ownItems;
                } else {
                    withExtras = null;
                }
                if (withExtras != null) {
                    ownExtras = buildPileView(withExtras, highlighted);
                } else {
                    ownExtras = null;
                }
            } else {
                ownExtras = null;
            }
            int ownCount;
            if (ownItems != null) {
                // ownCount counts cards and extras together. Zero switches the caption to the
                // larger instruction text.
                int cardCount = ownItems.featured.size();
                ownCount = ownItems.pile.size() + cardCount;
            } else {
                ownCount = 0;
            }
            String caption;
            float captionSize;
            if (ownCount == 0) {
                caption = "Non stai mostrando nulla.\nTocca \u00abMetti sul tavolo\u00bb.";
                captionSize = 15.0F;
            } else {
                caption = "le tue cose";
                captionSize = 13.0F;
            }
            TextView captionView = TableProtocol.createBodyTextSmall(this, caption, captionSize);
            ownView.setElevation(surface.getResources().getDisplayMetrics().density * 5.0F);
            // 8 is View.GONE, so the own seat shows no name.
            ownView.getName().setVisibility(8);
            int cardCount = ownCardViews.size();
            int prepared = 0;
            while (prepared < cardCount) {
                Object cardItem = ownCardViews.get(prepared);
                prepared++;
                surface.elevate((View) cardItem);
            }
            if (ownExtras != null) {
                surface.elevate(ownExtras);
            }
            surface.elevate(captionView);
            surface.dealerSeat = ownView;
            surface.players = ownCardViews;
            surface.badgeView = ownExtras;
            surface.labelView = captionView;
            int addCount = ownCardViews.size();
            int added = 0;
            while (added < addCount) {
                Object cardItem = ownCardViews.get(added);
                added++;
                surface.addView((View) cardItem);
            }
            if (ownExtras != null) {
                surface.addView(ownExtras);
            }
            surface.addView(captionView);
            // The own seat is added after its cards, extras and caption.
            surface.addView(ownView);
        }
        // Only the first gift in the list is shown.
        CardRemovalInfo gift = (CardRemovalInfo) ListUtil.firstOrNull(this.state.tags);
        if (gift != null) {
            String title = gift.title;
            long giftNow = SystemClock.uptimeMillis();
            String giftId = gift.id;
            HashMap firstSeen = giftFirstSeen;
            Object seenAt = firstSeen.get(giftId);
            // The first sighting of each gift id is kept across renders, so re-rendering does not
            // restart the badge timing.
            if (seenAt == null) {
                seenAt = giftNow;
                firstSeen.put(giftId, seenAt);
            }
            long seenAtMillis = ((Number) seenAt).longValue();
            FrameLayout giftFrame = new FrameLayout(this);
            giftFrame.setTag("table-gift:" + giftId);
            giftFrame.setClipChildren(false);
            giftFrame.setClipToPadding(false);
            giftFrame.setRotation(-5.0F);
            GradientDrawable outline = new GradientDrawable();
            outline.setCornerRadius(dpToPx(9));
            outline.setStroke(dpToPx(1.5F), getPalette().goldAccent, dpToPx(4), dpToPx(3));
            giftFrame.setBackground(outline);
            giftFrame.setClickable(true);
            giftFrame.setFocusable(true);
            giftFrame.setContentDescription("Una copia offerta: \u00ab" + title + "\u00bb. Tocca per rispondere");
            giftFrame.setOnClickListener(new ActionClickListener(this, gift, 2));
            FrameLayout card = new FrameLayout(this);
            card.setBackground(TableProtocol.createSolidDrawable(getPalette().surface, dpToPx(6), getPalette().border, dpToPx(1)));
            card.setElevation(dpToPx(3));
            card.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(1);
            card.addView(column, new FrameLayout.LayoutParams(-1, -1));
            LinearLayout well = new LinearLayout(this);
            well.setGravity(17);
            well.setBackground(TableProtocol.createSolidDrawable(getPalette().goldSoft, dpToPx(3), null, 0));
            well.addView(TableProtocol.createIconView(this, "gift", getPalette().goldDeep, 20));
            column.addView(well, new LinearLayout.LayoutParams(-1, 0, 1.0F));
            TextView titleText = TableProtocol.createStyledText(this, title, 9.5F, 400, getPalette().onSurface);
            titleText.setTypeface(TableProtocol.getDmSansTypeface(this, 400));
            titleText.setFontVariationSettings("'opsz' 14, 'wght' 400");
            titleText.setMaxLines(2);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            TableProtocol.setLineHeightFactor(titleText, 1.22F);
            // Room for exactly two lines of the title.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1,
                    (int) (float) Math.ceil(titleText.getTextSize() * 1.22F) * 2);
            // The title height is ceil(textSize * 1.22) * 2. For a 28 px text size that is
            // ceil(34.16) = 35, times two = 70 px.
            titleParams.topMargin = dpToPx(5);
            column.addView(titleText, titleParams);
            ViewGroup.MarginLayoutParams cardParams = new FrameLayout.LayoutParams(-1, -1);
            cardParams.setMargins(dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3));
            giftFrame.addView(card, cardParams);
            GiftRevealView badge = new GiftRevealView(this, false);
            badge.setElevation(dpToPx(6));
            // 8388661 is Gravity.TOP | Gravity.END. The negative margins push the badge past that
            // corner, and it stays visible because the frame does not clip its children.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dpToPx(38), dpToPx(34), 8388661);
            badgeParams.topMargin = -dpToPx(12);
            badgeParams.setMarginEnd(-dpToPx(10));
            giftFrame.addView(badge, badgeParams);
            // The badge fades in a while after the gift was first seen.
            long revealAt = 2100L + seenAtMillis;
            // With animators on and fewer than 2820 ms since first seen, the badge starts hidden.
            // Up to 2100 ms, it fades in after the remaining time: first seen at 10000 and now
            // 10500 gives a fade after 1600 ms. Between 2100 and 2820 ms it appears at once.
            // Later, or with animators off, its alpha is left untouched.
            if (ValueAnimator.areAnimatorsEnabled() && giftNow < seenAtMillis + 2820L) {
                badge.setAlpha(0.0F);
                if (giftNow <= revealAt) {
                    PathInterpolator ease = Motion.EASE;
                    badge.animate().alpha(1.0F).setStartDelay(revealAt - giftNow).setDuration(300L).setInterpolator(ease).start();
                } else {
                    badge.setAlpha(1.0F);
                }
            }
            // tableSurface already refers to the new surface assigned above, so the focus key is
            // set on the surface being built.
            TableView shownSurface = this.tableSurface;
            if (shownSurface != null) {
                shownSurface.extraKey = "gift:".concat(giftId);
            }
            surface.extraView = giftFrame;
            surface.elevate(giftFrame);
            surface.addView(giftFrame);
        }
        // Final placement waits for the pre-draw pass. That pass receives the first-render flag,
        // the bounds from the previous render and the own seat.
        surface.getViewTreeObserver().addOnPreDrawListener(new TableLayoutAnimator(surface, this, firstRender, previousBounds, ownSeat));
        // This snapshots every seat's seated flag, the own seat included, for comparison at the
        // next render. It must be taken after all comparisons above. Capacity never goes below 16.
        Iterable allSeats = this.state.actions;
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(allSeats));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap seatedNow = new LinkedHashMap<>(initialCapacity);
        for (TavoloPerson seat : (Iterable<TavoloPerson>) allSeats) {
            seatedNow.put(seat.personId, seat.present);
        }
        this.lastSeated = seatedNow;
        // The table id is stored with the snapshot so the next render can tell whether it shows
        // the same table.
        this.lastTableId = this.state.title;
        showTableGiftOffer(gift);
    }
    public ImageView imageView;
    public LinkedHashMap tablesById;
    public LinearLayout tablesLayout;
    public LinearLayout deckLayout;
    public boolean sheetOpen;
    public final LinkedHashMap<String, FrameLayout> cardSlots = new LinkedHashMap<>();
    public final HashSet seenKeys = new HashSet<>();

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
                this.nicknames != null ? this.nicknames : Empty2.INSTANCE;

        boolean firstFill = false;
        // The pile is created once and kept across calls, so firstFill is true only on the call
        // that creates it.
        if (this.activePile == null) {
            firstFill = true;  // first seat of this proposal: the pile grows
            // The second argument is half the card height converted from pixels to dp.
            final WoodView pile = new WoodView((ch / 2f) / getResources().getDisplayMetrics().density, this, true);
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
        for (SocialKnownContact contact : (List<SocialKnownContact>) this.cardsSnapshot) {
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
        int seatD = dpToPx(34);
        int ivPad = dpToPx(10) * 2;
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
            InitialAvatarView iv = (InitialAvatarView) this.optionViews.get(id);
            boolean created = iv == null;
            // Avatars are cached by id and reused across calls, so an existing seat moves instead
            // of being rebuilt.
            if (iv == null) {
                iv = new InitialAvatarView(this, 34f);
                this.optionViews.put(id, iv);
                // Pedina ben visibile: ombra addosso.
                iv.setElevation(5 * getResources().getDisplayMetrics().density);
                iv.transitionTo(id.equals("me") ? RenderMode.FULL : RenderMode.SET, false);
                overlay.addView(iv, new FrameLayout.LayoutParams(viewD, viewD));
            }
            iv.setInitial(me ? "Tu" : initialOf(name));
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
                ViewAnimations.animateStaggeredScaleInDefaults(ListFactory.listOf(iv),
                        firstFill ? idx * 90 + 200L : 0L, 0L, 4);
            }
            idx++;
        }
        // Remove the seats that are no longer in the order.
        Set<String> orderSet = new LinkedHashSet<>(order);
        // Iterates over a copy because entries are removed from optionViews inside the loop.
        for (String gone : new ArrayList<String>(this.optionViews.keySet())) {
            if (!orderSet.contains(gone)) {
                // The map entry goes at once, even while the view is still fading, so a later call
                // that re-adds this id builds a new view.
                InitialAvatarView iv = (InitialAvatarView) this.optionViews.remove(gone);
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
        TableCard card = (TableCard) tray.featured.get(index);
        FrameLayout slot = new FrameLayout(this);
        TavoloPerson owner = tray.person;
        boolean mine = owner.local;
        String ownerName = owner.displayName;
        slot.setTag("table-card-slot:" + owner.personId + ":" + index);
        slot.setClipChildren(false);
        slot.setClipToPadding(false);
        // Each slot leans at its own fixed angle.
        slot.setRotation(((Number) Lists.listOf(new Float[]{-3.5F, 3.0F, -2.0F}).get(index)).floatValue());
        ObjectDescription object = card.objectDescription;
        boolean restricted = card.restricted;
        View cardView = createCardLayout(this, object,
                !restricted && revealedKeys.contains(object.owner + ":" + object.id),
                mine ? "Tu" : initialOf(ownerName), card.restricted, null, 40);
        cardView.setTag("shared-object:" + object.id);
        cardView.setClickable(true);
        cardView.setFocusable(true);
        cardView.setContentDescription(restricted ? "Riservato, da " + ownerName
                : object.title + ", " + kindLabel(object.media) + ", da " + (mine ? "te" : ownerName)
                        + ". " + visibilityLabel(card) + ". Solleva e guarda");
        cardView.setOnClickListener(new ActionClickListener(this, card, 5));
        slot.addView(cardView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        attachPostIt(this, slot, card, null, 12);
        String key = object.owner + ":" + object.id;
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
    public LinearLayout footerContainer;

    public final void renderTablesScreen() {
        // Cleared on every render because the entrance animation splits bodyLayout at this view.
        // When it stays null, every child counts as "before the list", and the after-list group is
        // empty.
        footerContainer = null;
        // lastRefreshTime of 0 means unset. uptimeMillis is monotonic, so the notice shows only
        // within 8000 ms of that mark, and only on renders that fall inside the window.
        boolean justStoodUp = lastRefreshTime > 0L && SystemClock.uptimeMillis() - lastRefreshTime < 8000L;
        if (justStoodUp) {
            ViewGroup notice = TableProtocol.createCardLayout(this);
            notice.addView(TableProtocol.createDisplayText(this, "Ti sei alzato.", 18.0F));
            notice.addView(TableProtocol.createBodyTextSmall(this,
                    "Le tue cose sono tornate con te: gli altri non le vedono pi\u00f9. Ti alzi anche quando chiudi l\u2019app.",
                    12.5F), TableProtocol.createMarginParams(this, 4, 0, 0, 28));
            bodyLayout.addView(notice, TableProtocol.createMarginParams(this, 0, 18, 0, 26));
        }
        bodyLayout.addView(TableProtocol.createLabel(this, "Dove vi trovate", false));
        bodyLayout.addView(TableProtocol.createTitleTextWithDefaults(this, "I tavoli", null, 0.0F, 12),
                TableProtocol.createMarginParams(this, 10, 0, 0, 28));
        TavoloPage page = this.state;
        AccountSnapshot account = page.session;
        KitState accountStatus = account != null ? account.status : null;
        // A missing account counts as not READY, so setup is asked for before anything else.
        if (accountStatus != KitState.READY) {
            bodyLayout.addView(TableProtocol.createBodyText(this,
                    "Prima prepara il tuo account: il nome, le 12 parole e il file per ritrovarlo."),
                    TableProtocol.createMarginParams(this, 14, 0, 0, 28));
            bodyLayout.addView(TableProtocol.createActionButton(this, "Prepara il tuo account", ButtonStyle.PRIMARY,
                    "table-account", null, new TavoloHandler(this, 14), 48),
                    TableProtocol.createMarginParams(this, 22, 0, 0, 28));
        } else if (page.enabled) {
            LinearLayout tableList = new LinearLayout(this);
            tableList.setOrientation(1);
            tableList.setClipChildren(false);
            tableList.setClipToPadding(false);
            // Recorded so the animation below can tell which children come before and after the
            // list.
            footerContainer = tableList;
            bodyLayout.addView(tableList, TableProtocol.createMarginParams(this, 14, 0, 0, 28));

            // Keep only the newest snapshot of each table.
            Iterable tables = this.state.pinned;
            // LinkedHashMap keeps ids in first-seen order, so the list handed to the sort below is
            // deterministic.
            LinkedHashMap<String, List<SocialTableSnapshot>> versionsById = new LinkedHashMap<>();
            for (Object item : tables) {
                SocialTableSnapshot snapshot = (SocialTableSnapshot) item;
                List<SocialTableSnapshot> versions = versionsById.get(snapshot.tableId);
                if (versions == null) {
                    versions = new ArrayList<>();
                    versionsById.put(snapshot.tableId, versions);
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
                    long newestTime = newest.revision;
                    while (versionIterator.hasNext()) {
                        SocialTableSnapshot candidate = versionIterator.next();
                        if (newestTime < candidate.revision) {
                            newestTime = candidate.revision;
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
                if (snapshot.status != CircleState.SUPERSEDED && !snapshot.ended) {
                    visible.add(snapshot);
                }
            }

            for (Object item : CollectionExtensions.b2(visible, new KeyExtractor(21))) {
                SocialTableSnapshot table = (SocialTableSnapshot) item;
                AccountSnapshot me = this.state.session;
                String myKey = me != null ? me.detail : null;
                String creatorKey = table.administratorAccountId;
                List members = table.participants;
                String title = table.name;
                String tableId = table.tableId;
                CircleState tableState = table.status;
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
                TableProtocol.styleCard(card, 6.0F, 2.0F, 2);
                LinearLayout header = new LinearLayout(this);
                header.setOrientation(largeText ? 1 : 0);
                header.setGravity(16);
                header.setMinimumHeight(dp(72));
                header.setClipChildren(false);
                header.setClipToPadding(false);
                // Scale is relative to 112. For example, 3 members give 104/112 ≈ 0.93, and 10
                // members give 140/112 = 1.25.
                float ringScale = ringSize / 112.0F;
                AccountSnapshot currentAccount = this.state.session;
                String currentKey = currentAccount != null ? currentAccount.detail : null;
                Iterable sortedMembers = CollectionExtensions.b2(members, new SortKeyComparator(3, currentKey));
                ArrayList<ValuePair> seats = new ArrayList<>();
                for (Object member : sortedMembers) {
                    Entry entry = (Entry) member;
                    // memberKey must be non-null for every entry. A null currentKey makes every
                    // seat someone else's.
                    boolean isMe = entry.accountId.equals(currentKey);
                    String name = isMe ? "Tu" : shortName(table.aliasFor(entry.accountId));
                    // Only the current user's seat on a PROPOSED table is marked MINE. Every other
                    // seat is SET.
                    RenderMode slot = isMe && tableState == CircleState.PROPOSED ? RenderMode.MINE : RenderMode.SET;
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
                String memberNames = CollectionExtensions.O1(members, ", ", new SwitchTask2(myKey, table, 26), 30);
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
                        statusText = table.aliasFor(table.administratorAccountId) + " ti ha messo un posto.";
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
                        statusText = "in " + numberWord(members.size()) + " \u00b7 " + memberNames;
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
                    statusLine = TableProtocol.createItalicText(this, statusText, 17.0F, getPalette().warningText);
                } else {
                    statusLine = TableProtocol.createBodyTextSmall(this, statusText, 13.5F);
                }
                if (tableState == CircleState.PROPOSED) {
                    statusLine.setTextColor(getPalette().highlightColor);
                }
                titleBlock.addView(statusLine, TableProtocol.createMarginParams(this, 5, 0, 0, 28));
                titleRow.addView(titleBlock, new LinearLayout.LayoutParams(0, -2, 1.0F));
                // Only ACTIVE tables make the header clickable, with a tag carrying the table id
                // and a spoken description ending in "Siediti".
                if (tableState == CircleState.ACTIVE) {
                    titleRow.addView(TableProtocol.createIconView(this, "chev", getPalette().warningText, 16));
                    header.setTag("table-enter:".concat(tableId));
                    header.setClickable(true);
                    header.setFocusable(true);
                    String people = numberWord(members.size());
                    header.setContentDescription(title + ", in " + people + ". Siediti");
                    header.setBackground(new RippleDrawable(ColorStateList.valueOf(337782826), null,
                            TableProtocol.createSolidDrawable(-1, dp(16), null, 0)));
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
                    answerRow.addView(TableProtocol.createActionButton(this, "No, grazie", ButtonStyle.SOFT, null, null,
                            new TableMembershipClickListener(this, table, 0), 56),
                            new LinearLayout.LayoutParams(stackButtons ? -1 : -2, -2));
                    String acceptLabel = isMine ? "Conferma la tua partecipazione" : "Accetta l\u2019invito";
                    Button acceptButton = TableProtocol.createActionButton(this, acceptLabel, ButtonStyle.AMBER,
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
                if (isMine && ArrayOps.n1(new CircleState[]{CircleState.ACTIVE, CircleState.DECLINED, CircleState.NEEDS_REVISION})
                        .contains(tableState)) {
                    Button changeButton = TableProtocol.createActionButton(this, "Cambia chi c\u2019\u00e8", ButtonStyle.GHOST,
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
                if (!ArrayOps.n1(finishedStates).contains(tableState) && (isMine
                        || ArrayOps.n1(new CircleState[]{CircleState.ACTIVE, CircleState.ACCEPTED, CircleState.NEEDS_REVISION})
                        .contains(tableState))) {
                    Button endButton = TableProtocol.createActionButton(this, isMine ? "Chiudi il tavolo" : "Lascia il tavolo",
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
                    divider.setBackgroundColor(getPalette().border);
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, dp(1));
                    dividerParams.topMargin = dp(8);
                    actionsParent.addView(divider, dividerParams);
                    actionsParent.addView(actions, TableProtocol.createMarginParams(this, 2, 0, 0, 28));
                }
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.bottomMargin = dp(12);
                tableList.addView(card, cardParams);
            }

            RosterMessage relayInfo = this.state.style;
            boolean canCreate = false;
            if (relayInfo != null) {
                // Creating a table needs a non-empty ownRelays list. A missing relayInfo, or a
                // null or empty list, leaves canCreate false.
                Collection ownRelays = ((RelayCatalog) relayInfo.peer).selectable;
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
                String relayError = this.state.anchor;
                bodyLayout.addView(TableProtocol.createBodyTextSmall(this,
                        relayError == null ? "Leggiamo i tuoi relay\u2026" : relayError, 12.5F),
                        TableProtocol.createMarginParams(this, 22, 0, 0, 28));
                if (this.state.anchor != null) {
                    bodyLayout.addView(TableProtocol.createActionButton(this, "Riprova", ButtonStyle.GHOST,
                            "table-relay-retry", null, new TavoloHandler(this, 15), 48),
                            TableProtocol.createMarginParams(this, 8, 0, 0, 28));
                }
            } else if (!canCreate) {
                bodyLayout.addView(TableProtocol.createBodyTextSmall(this,
                        "Puoi partecipare ai tavoli ai quali sei invitato. Per crearne uno serve un tuo relay abilitato.",
                        12.5F), TableProtocol.createMarginParams(this, 22, 0, 0, 28));
                bodyLayout.addView(TableProtocol.createActionButton(this, "I tuoi relay", ButtonStyle.SOFT,
                        "table-own-relays", null, new TavoloHandler(this, 16), 48),
                        TableProtocol.createMarginParams(this, 10, 0, 0, 28));
            } else {
                bodyLayout.addView(TableProtocol.createActionButton(this, "Apparecchia un tavolo", ButtonStyle.SOFT,
                        "table-propose", "plus", new TavoloHandler(this, 17), 32),
                        TableProtocol.createMarginParams(this, 22, 0, 0, 28));
                TextView hint = TableProtocol.createBodyTextSmall(this,
                        "Un tavolo si apre solo se tutte le persone invitate dicono di s\u00ec.", 13.0F);
                hint.setGravity(17);
                bodyLayout.addView(hint, TableProtocol.createMarginParams(this, 10, 0, 0, 28));
            }
            bodyLayout.addView(TableProtocol.createActionButton(this, "I regali che hai tenuto", ButtonStyle.GHOST,
                    "table-gifts", "gift", new TavoloHandler(this, 18), 32),
                    TableProtocol.createMarginParams(this, 14, 0, 0, 28));
        } else {
            bodyLayout.addView(TableProtocol.createBodyText(this,
                    "Il tuo account \u00e8 pronto. Questa versione non \u00e8 ancora collegata ai servizi per incontrare persone e usare i tavoli."),
                    TableProtocol.createMarginParams(this, 14, 0, 0, 28));
        }

        View divider = new View(this);
        divider.setBackgroundColor(getPalette().border);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, dp(1));
        dividerParams.topMargin = dp(24);
        dividerParams.bottomMargin = dp(8);
        bodyLayout.addView(divider, dividerParams);
        bodyLayout.addView(TableProtocol.createActionButton(this, "Conosci qualcuno", ButtonStyle.GHOST,
                "table-meeting", "people", new TavoloHandler(this, 19), 32),
                TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        bodyLayout.addView(TableProtocol.createActionButton(this, "Le tue cose", ButtonStyle.GHOST,
                "table-private", "stack", new TavoloHandler(this, 20), 32),
                TableProtocol.createMarginParams(this, 4, 0, 0, 28));
        bodyLayout.addView(TableProtocol.createActionButton(this, "La chiave: se cambi telefono", ButtonStyle.GHOST,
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
            ViewAnimations.animateStaggeredSlideUpDefaults(beforeTables, 0L, 60L, 10);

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
                ViewAnimations.animateStaggeredSlideUp(Collections.singletonList(cardView), 180L + cardIndex * 55, 0L, 18.0F);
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
                    ViewAnimations.animateStaggeredScaleIn(seatViews == null ? Collections.<View>emptyList() : seatViews,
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
            List afterTables = CollectionExtensions.G1(fromTables, 1);
            // The rest starts after the last card's slide-in has begun: cards·55 + 240 ms. For
            // example, 3 cards give 405 ms, against 290 ms for the last card.
            ViewAnimations.animateStaggeredSlideUpDefaults(afterTables, tableCards.size() * 55 + 240L, 60L, 8);
        }
    }

    /** First word of a person's name, as seats and roster lines show it; a null name gives "". */
    public final String shortName(String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        int space = trimmed.indexOf(' ');
        return space > 0 ? trimmed.substring(0, space) : trimmed;
    }

    /** Shows an error banner as a floating message; null clears the one remembered. */
    public final void showBanner(String message) {
        this.errorMessage = message;
        if (message != null) {
            showMessage(message);
        }
    }

    /** A short status line for the person, shown like any other floating message. */
    public final void showStatus(String message) {
        showMessage(message);
    }

    /** Reads a change of the table aloud to accessibility services. */
    public final void announce(String message) {
        getWindow().getDecorView().announceForAccessibility(message);
    }

    /** Remembers where the tapped card sits, so the opening screen can start from there. */
    public final void markTapped(View view) {
        view.performHapticFeedback(6);
        this.cardMatrix = positionInFrame(view);
    }

    /** A withdrawn item shows a short notice in place of its content. */
    public final void showWithdrawn(LinearLayout layout) {
        layout.removeAllViews();
        layout.addView(TableProtocol.createBodyTextSmall(this, "Ritirato da chi l\u2019aveva appoggiato.", 12.5F));
    }

    /** A restricted card shows only that it is reserved, never its content. */
    public final void showHiddenNotice(LinearLayout layout) {
        layout.removeAllViews();
        layout.addView(TableProtocol.createBodyTextSmall(this, "Riservato", 12.5F));
    }

    /** The two-line option buttons of the audience and add-item choosers. */
    public final Button optionButton(String title, String subtitle, String icon, String tag, int iconColor, Task action) {
        return createChoiceButton(title, subtitle, icon, tag, iconColor, action);
    }

    /** Shows a card's current note count on its post-it. */
    public final void bindPostIt(PostItBinding binding) {
        binding.view.setCount(binding.slot.commentCount);
    }

}
