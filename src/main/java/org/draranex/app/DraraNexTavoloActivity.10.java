package org.draranex.app;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import unnamed.InitialAvatarView;
import unnamed.PreparedDocument;
import unnamed.SeatLabel;
import unnamed.TableSeatRequest;
import unnamed.NavBarView;
import unnamed.CollectionOps;
import unnamed.Capacities;
import unnamed.ErrorState;
import unnamed.NullableLists;
import unnamed.Launcher;
import unnamed.ScrollRestoreListener;
import unnamed.CollectionSize;
import unnamed.HashUtils;
import unnamed.Coder;
import unnamed.RecoveryFileEntry;
import unnamed.AeadCipher;
import unnamed.ListUtil;
import unnamed.CardInfo;
import unnamed.PileCache;
import unnamed.SpeakerHintView;
import unnamed.TableFrame;
import unnamed.GiftRevealView;
import unnamed.ViewUtils;
import unnamed.TextOps;
import unnamed.Setter;
import unnamed.TavoloHandler;
import unnamed.DefaultServerNames;
import unnamed.PileInfo;
import unnamed.LayoutSnapshot;
import unnamed.EmptyMapHolder;
import unnamed.TableView;
import unnamed.LengthLimitFilter;
import unnamed.TableSession;
import unnamed.DocumentHandle;
import unnamed.VisibleMedia;
import unnamed.CardKey;
import unnamed.CborCodec;
import unnamed.ObjectType;
import unnamed.OutputSink;
import unnamed.GiftUnwrapClickListener;
import unnamed.ButtonStyle;
import unnamed.TextPrefixes;
import unnamed.MediaKind;
import unnamed.BackDispatcher;
import unnamed.CancelToken;
import unnamed.ErrorMapper;
import unnamed.Objects2;

/** Root tavolo: owns top state and swaps the current screen into the stable frame. */
public final class DraraNexTavoloActivity extends Activity {
	public boolean giftsRequestPending;
	public TableSeatRequest currentTable;
	public long lastRefreshTime;
	public AlertDialog dialog;
	public boolean resumed;
	public Boolean lastEmptyState;
	public boolean animating;
	public View currentOverlay;
	public byte[] imageBytes;
	public BackDispatcher backCallback;
	public Bitmap photoBitmap;
	public String lastScreenState;
	public OutputSink cardStore;
	public long activeGiftId;
	public EditText inputField;
	public LinearLayout mediaImportForm;
	public PreparedDocument preparedDocument;
	public AlertDialog confirmDialog;
	public LinearLayout contactsContainer;
	public LinkedHashSet dirtyItems;
	public LinearLayout root;
	public LinkedHashMap orderedLayouts;
	public LinkedHashMap nicknames;
	public LinearLayout body;
	public FrameLayout overlayFrame;
	public ScrollView contentScroll;
	public boolean backToHome;
	public LinearLayout tableFooter;
	public long editCounter;
	public TextView documentContext;
	public TableView bottomSheet;
	public String currentTableId;
	public Button actionButton;
	public TextView subtitleView;
	public LinearLayout relayContainer;
	public TextView counterView;
	public Button actionButton2;
	public TextView hintView;
	/**
	 * Table scroll offset, saved when leaving the table and restored on return.
	 */
	public int animationStep;
	public NavBarView bottomBar;
	public long currentAccountId;
	public String currentPlaceId;
	public CardKey cardFormat;
	public float[] cardMatrix;
	public RecoveryFileEntry giftState;
	public GiftRevealView contactPicker;
	/**
	 * Screen that was last rendered; compared with screen to detect a transition.
	 */
	public String currentScreen;
	public TableFrame frame;
	public Button primaryButton;
	public boolean giftUnlockShown;
	public SpeakerHintView activeRequest;
	public EditText searchField;
	public CancelToken cardHost;
	public boolean isRevealing;
	public FrameLayout container;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public ErrorState state = new ErrorState();
	/**
	 * Screen to render next; the list of tables at start.
	 */
	public String screen = "tables";
	public MediaKind mediaKind = MediaKind.PHOTO;
	public String draftText = "";
	public final Coder cardLayout;
	public final AeadCipher flowBuffer;
	public final HashSet dirtyCards;
	public final HashSet disabledViews;
	public final ArrayList cachedImages;
	public final HashMap imageCache;
	/**
	 * At most 8 card keys.
	 */
	public Set highlightSet;
	public final HashSet hiddenCardKeys;
	public final LinkedHashMap cardLayouts;
	public final LinkedHashMap borderDescriptors;
	public final LinkedHashMap animationCache;
	public final HashMap animStartFrames;
	public final HashSet seenIds;
	public List lastGuestList;
	public final HashMap colorMap;
	public Map lastStateById;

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
					renderMediaPreview();
					refreshOperationNotice();
					refreshFooter();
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
		ErrorState current = this.state;
		ArrayList groups = ErrorMapper.groupNotesByTable(current.actions, current.extras);
		if (Objects2.areEqual(this.screen, "table")) {
			TableSession session = scheduleDispatch();
			List heroOrder;
			// Without a live, active connection there are no lane keys and only local piles feed
			// the highlights.
			if (session.connection != null && session.active) {
				PileCache cache = session.laneManager;
				// The key list is copied while holding the cache's monitor, so the snapshot stays
				// consistent with writers that lock the same cache.
				synchronized (cache) {
					heroOrder = CollectionOps.toList(cache.keys);
				}
			} else {
				heroOrder = DefaultServerNames.EMPTY;
			}
			// Highlights are built from up to 4 lane keys first, then each local pile's featured
			// cards and top card, capped at 8 distinct keys. With 4 lane keys and 6 sampled cards,
			// the last 2 sampled keys are dropped.
			List first4 = CollectionOps.take(heroOrder, 4);
			ArrayList hero = new ArrayList();
			for (Object obj : groups) {
				if (((PileInfo) obj).person.local) {
					hero.add(obj);
				}
			}
			ArrayList sampledCards = new ArrayList();
			for (Object obj : hero) {
				PileInfo pile = (PileInfo) obj;
				ListUtil.addAllTo(CollectionOps.plus(pile.featured, CollectionOps.take(pile.pile, 1)), sampledCards);
			}
			ArrayList sampledKeys = new ArrayList(CollectionSize.sizeOrDefault(sampledCards));
			for (Object obj : sampledCards) {
				sampledKeys.add(ErrorMapper.keyOf((CardInfo) obj));
			}
			// highlightSet is recomputed only on the table screen; other screens reuse the last
			// value.
			Set highlights = highlightSet = CollectionOps.toSet(CollectionOps.take(CollectionOps.plus(first4, sampledKeys), 8));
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
			ArrayList mediaKeys = new ArrayList(CollectionSize.sizeOrDefault(usableMedia));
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
			ArrayList candidateKeys = CollectionOps.plus(mediaKeys, usableCached.keySet());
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
		CardKey sel = this.cardFormat;
		// Same "owner:id" shape as the other card keys, so the selected card can be matched
		// against them.
		String selKey = sel != null ? sel.owner + ":" + sel.id : null;
		Set highlights2 = highlightSet;
		PileInfo heroPile = null;
		for (Object obj : groups) {
			if (((PileInfo) obj).person.personId.equals(currentPlaceId)) {
				heroPile = (PileInfo) obj;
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
				tableTitles = CollectionOps.distinct(CollectionOps.plus(NullableLists.listOfNotNull(selKey), visible));
				break;
			case "pile":
				{
					ArrayList shownCards = new ArrayList();
					for (Object card : pileCards) {
						if (!((CardInfo) card).hidden) {
							shownCards.add(card);
						}
					}
					Iterable firstShown = CollectionOps.take(shownCards, 4);
					ArrayList shownKeys = new ArrayList(CollectionSize.sizeOrDefault(firstShown));
					for (Object card : firstShown) {
						CardKey key = ((CardInfo) card).key;
						shownKeys.add(key.owner + ":" + key.id);
					}
					tableTitles = shownKeys;
					break;
				}
			case "talk":
				tableTitles = CollectionOps.distinct(visible);
				break;
			case "table":
				tableTitles = CollectionOps.toList(highlights2);
				break;
			default:
				tableTitles = DefaultServerNames.EMPTY;
				break;
		}
		Set relayKeys = CollectionOps.toSet(CollectionOps.take(tableTitles, 8));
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
				map = EmptyMapHolder.EMPTY;
			}
		} else {
			map = EmptyMapHolder.EMPTY;
		}
		// Views leaving the table either fly to the local seat or are hidden at once.
		if (animate2) {
			TableView table = bottomSheet;
			if (table != null) {
				boolean enabled = ValueAnimator.areAnimatorsEnabled();
				Iterator actions = this.state.actions.iterator();
				Launcher localPerson = null;
				while (actions.hasNext()) {
					Launcher action = (Launcher) actions.next();
					if (action.local) {
						localPerson = action;
						break;
					}
				}
				String localId = localPerson != null ? localPerson.personId : null;
				ArrayList active = new ArrayList();
				for (Object obj : groups) {
					PileInfo group = (PileInfo) obj;
					Iterable featured = group.featured;
					ArrayList featuredKeys = new ArrayList(CollectionSize.sizeOrDefault(featured));
					for (Object card : featured) {
						CardKey key = ((CardInfo) card).key;
						featuredKeys.add(key.owner + ":" + key.id);
					}
					// Active keys are every featured card as "owner:id", plus "pile:<person>" for
					// each non-empty pile; any other view key is treated as leaving.
					ListUtil.addAllTo(CollectionOps.plus(featuredKeys, NullableLists.listOfNotNull(!group.pile.isEmpty() ? "pile:".concat(group.person.personId) : null)), active);
				}
				Set activeSet = CollectionOps.toSet(active);
				for (Object obj : table.viewsByKey().entrySet()) {
					Map.Entry entry = (Map.Entry) obj;
					String key2 = (String) entry.getKey();
					View view2 = (View) entry.getValue();
					String person;
					// Keys are read as "pile:<person>" or "<person>:<id>"; keys without a colon,
					// and seat or gift labels, are not owned cards and are skipped.
					if (TextPrefixes.hasPrefix(key2, "pile:")) {
						person = TextOps.removePrefix(key2, "pile:");
					} else {
						if (!TextOps.containsChar(key2, ':') || key2.startsWith("seat:") || key2.startsWith("gift:")) {
							continue;
						}
						person = TextOps.substringBefore(key2, ':');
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
										DocumentHandle visual = asset.visual;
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
										PathInterpolator flyEase = ViewUtils.DECELERATE_INTERPOLATOR;
										TableFrame parent2 = this.frame;
										if (parent2 == null) {
											Objects2.throwUninitialized("frame");
											throw null;
										}
										ViewUtils.animateFlyToView(parent2, view2, seat, -30.0f, 6.0f, 800L, 0.0f, 0L, new Setter(7), 448);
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
			leaveTableMode(true);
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
			CardKey k = cardFormat;
			if (k != null) {
				String cardOwner = k.owner;
				Iterator actions = this.state.actions.iterator();
				Launcher localPerson = null;
				while (actions.hasNext()) {
					Launcher action = (Launcher) actions.next();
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
		int paperColor = detailTheme ? getPalette().detailBackground : getPalette().background;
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
			Button putButton2 = CborCodec.button(this, "Metti sul tavolo", ButtonStyle.PRIMARY, "table-put", compactTable2 ? null : "plus", new TavoloHandler(this, 7), 32);
			l6.addView(putButton2, new LinearLayout.LayoutParams(0, -2, 1.0f));
			FrameLayout speakFrame = new FrameLayout(this);
			speakFrame.setClipChildren(false);
			Button speakButton = CborCodec.iconButton(this, "Parla", "speak", "table-talk", new TavoloHandler(this, 8));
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
			Button leaveButton2 = CborCodec.iconButton(this, "Alzati", "stand", "table-leave", new TavoloHandler(this, 9));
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
		CardKey detailCard = cardFormat;
		String detailSubtitle;
		if (detailCard != null) {
			if (!Objects2.areEqual(this.screen, "detail")) {
				detailCard = null;
			}
			if (detailCard != null) {
				detailSubtitle = HashUtils.concat3(cardTypeLabel(detailCard.media), " · ", detailCard.title);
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
				this.showSelectedCard();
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
					renderMediaPreview();
					LinearLayout body4 = body;
					if (body4 == null) {
						Objects2.throwUninitialized("body");
						throw null;
					}
					body4.addView(CborCodec.label(this, "Come la chiami", 13.0f, 500, getPalette().labelColor), CborCodec.marginParams(this, 18, 0, 0, 28));
					EditText input = this.createTextField(60, "Un titolo breve");
					input.setTag("import-title");
					input.setSingleLine(true);
					// Keep the field's own filters and cap the title length.
					InputFilter[] filters = input.getFilters();
					// Caps the title at 128 characters on top of any filters the field already
					// has.
					LengthLimitFilter lengthLimit = new LengthLimitFilter(128);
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
					actionsRow2.addView(CborCodec.button(this, "Metti sul tavolo", ButtonStyle.PRIMARY, "table-media-confirm", "plus", new TavoloHandler(this, 22), 32), new LinearLayout.LayoutParams(-1, -2));
					LinearLayout dc2 = tableFooter;
					if (dc2 == null) {
						Objects2.throwUninitialized("tableFooter");
						throw null;
					}
					dc2.addView(CborCodec.button(this, "Annulla", ButtonStyle.GHOST, "table-media-cancel", null, new TavoloHandler(this, 23), 48), CborCodec.marginParams(this, 4, 0, 0, 28));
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
					CardKey giftCard = gift.card;
					String giftTitle = giftCard.title;
					ObjectType giftMedia = giftCard.media;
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
					cardContent2.setBackground(CborCodec.roundedBackground(getPalette().cardBackground, dp(8), null, 0));
					cardContent2.setElevation(dp(10));
					LinearLayout art = new LinearLayout(this);
					art.setOrientation(1);
					cardContent2.addView(art, new LinearLayout.LayoutParams(-1, -2));
					if (giftMedia != ObjectType.TEXT) {
						TextView knownTitle = CborCodec.label(this, giftTitle, 16.0f, 450, getPalette().cardText);
						knownTitle.setTypeface(CborCodec.typeface(this, 450));
						knownTitle.setFontVariationSettings("'opsz' 20, 'wght' 450");
						cardContent2.addView(knownTitle, CborCodec.marginParams(this, 8, 0, 0, 28));
					}
					cardContent2.addView(CborCodec.label(this, "un regalo, tuo", 11.5f, 400, getPalette().mutedText), CborCodec.marginParams(this, 3, 0, 0, 28));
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
					if (giftMedia.mimeType.equals("application/pdf")) {
						art.addView(CborCodec.statusText(this, "Non riusciamo ad aprire questa copia.", 12.5f));
					} else {
						View loading2 = CborCodec.statusText(this, "Carichiamo i regali…", 14.0f);
						loading2.setTag("gift-detail-loading");
						art.addView(loading2);
						scheduleGiftCard(this, gift, gid, art);
					}
					// A gift already seen skips the seal and shows the ownership notice.
					if (seenIds.contains(gift.giftId)) {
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
						if (!((Launcher) obj).local) {
							guestListForScreen.add(obj);
						}
					}
					int capacity4 = Capacities.mapCapacity(CollectionSize.sizeOrDefault(guestListForScreen));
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
						Launcher guest = (Launcher) obj;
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
						talkView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(600L).setInterpolator(ViewUtils.DECELERATE_INTERPOLATOR).start();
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
		refreshFooter();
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
}
