/*
 * Keeps the local member's side of a sharing session inside one roster group. It signs outgoing
 * envelopes, checks inbound ones against the roster, the session ids, the per-peer continuity
 * tokens and the expiry windows, and serves local objects to peers as views, copies and previews.
 * Per-peer state lives in linked maps that the synchronized entry points mutate through
 * unsynchronized helpers: presence, pending requests, offers, leases, preview parts and catalog
 * windows. currentTime is the one clock read; each call advances the ledger, can revoke peers
 * whose registry deadline passed, and closes the session for good if time goes backwards. The
 * constructor rejects bad protocol, lease and profile combinations and revalidates every stored
 * record before the session can be used.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShareSession {
   /**
    * Code points that normalizeTitle folds to a space along with ordinary whitespace and space
    * characters.
    */
   public static final Set BLANK_CODE_POINTS = ByteArrays.setOf(new Integer[]{4447, 4448, 12644, 65440, 10240});
   /**
    * Fields that every signed message carries. Key sets are compared for exact equality
    * throughout, so a message with one key too many fails just as one with a key missing.
    */
   public static final Set BASE_KEYS = ByteArrays.setOf(new String[]{"kind", "circle", "roster", "sender", "recipient"});
   /**
    * The base keys plus the per-message session binding. These nine keys form the untimed core of
    * allowedKeys.
    */
   public static final LinkedHashSet SESSION_KEYS = SetOps.plus(BASE_KEYS, ByteArrays.setOf(new String[]{"session", "peerSession", "id", "expires"}));
   /**
    * Added to every message's key set only when the protocol is timed, that is, anything but
    * LEGACY_V1.
    */
   public static final Set TIMING_KEYS = ByteArrays.setOf(new String[]{"timing", "continuity", "peerContinuity"});
   /**
    * Lowercase only. UUID.toString always yields lowercase hex, so newUuid output matches this
    * pattern.
    */
   public static final RegexPattern UUID_PATTERN = new RegexPattern("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
   /**
    * The six fields describeObject emits. checkObjectFields compares a message against a stored
    * record or an offer by exactly these keys.
    */
   public static final Set OBJECT_KEYS = ByteArrays.setOf(new String[]{"object", "revision", "title", "mime", "bytes", "digest"});
   /**
    * parseObject rejects these kinds unless the profile is PRODUCT_TEXT_PHOTO_PDF_V1.
    */
   public static final Set PAGED_TYPES = ByteArrays.setOf(new ObjectKind[]{ObjectKind.PDF, ObjectKind.PAGES});
   public static final Set PREVIEW_KEYS = ByteArrays.setOf(new String[]{"object", "part"});
   /**
    * Exact extra keys of a PREVIEW_GRANT: the object description, the request binding, the part
    * number, and the tier that the part is cut from.
    */
   public static final LinkedHashSet PREVIEW_GRANT_KEYS = SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"request", "purpose", "part", "tierMime", "tierBytes", "tierDigest", "pageBytes", "pageCount"}));
   public static final LinkedHashSet TIER_KEYS = SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"tierMime", "tierBytes", "tierDigest", "pageBytes", "pageCount"}));
   /**
    * Part 0 is the thumbnail tier, sent whole. Parts 1 to 4 are consecutive 16 KiB slices of the
    * detail tier.
    */
   public static final RegexPattern PART_PATTERN = new RegexPattern("[0-4]");
   public static final RegexPattern OBJECT_ID_PATTERN = new RegexPattern("[a-zA-Z0-9_-]{1,64}");
   public static final RegexPattern DIGEST_PATTERN = new RegexPattern("[0-9a-f]{64}");
   /**
    * Decimal without a leading zero, at most five digits, so 0 to 99999. parseInt therefore cannot
    * overflow.
    */
   public static final RegexPattern TIER_BYTES_PATTERN = new RegexPattern("0|[1-9][0-9]{0,4}");
   /**
    * Page counts from 0 to 999, again without leading zeros.
    */
   public static final RegexPattern PAGE_COUNT_PATTERN = new RegexPattern("0|[1-9][0-9]{0,2}");
   /**
    * One to four positive page sizes of up to six digits each, comma separated, for example
    * "1200,880". A tier with no pages sends "-" instead, and parseTier maps that to an empty list.
    */
   public static final RegexPattern PAGE_BYTES_PATTERN = new RegexPattern("[1-9][0-9]{0,5}(,[1-9][0-9]{0,5}){0,3}");
   /**
    * Exact key set of COPY_RECEIPT and COMMENT_RECEIPT, both inbound and as stored.
    */
   public static final LinkedHashSet RECEIPT_KEYS = SetOps.plus(BASE_KEYS, ByteArrays.setOf(new String[]{"subject", "authorization", "result"}));
   /**
    * Added to the PRESENCE reply's key set under long lease.
    */
   public static final Set PRESENCE_EXTRA_KEYS = ByteArrays.setOf(new String[]{"catalog", "features"});
   /**
    * Six dot-separated 16-digit hex groups: a zero head, the withdrawal count, then four root
    * tokens. The count's first digit is limited to 0 to 7 so that it parses as a non-negative
    * signed long.
    */
   public static final RegexPattern CATALOG_PATTERN = new RegexPattern("([0-9a-f]{16})\\.([0-7][0-9a-f]{15})\\.([0-9a-f]{16})\\.([0-9a-f]{16})\\.([0-9a-f]{16})\\.([0-9a-f]{16})");
   /**
    * answerPresence sends "0001" for a presence-bound session with the PDF profile and "0000"
    * otherwise.
    */
   public static final RegexPattern FEATURES_PATTERN = new RegexPattern("[0-9a-f]{4}");
   /**
    * Set by close and by currentTime when the clock or the ledger fails. It is never cleared, so
    * checkOpen fails with CLOSED from then on.
    */
   public boolean closed;
   /**
    * Counts withdrawals made while a session id existed. It is published as the catalog count, and
    * withdraw refuses with LIMIT once it reaches Long.MAX_VALUE.
    */
   public long withdrawCount;
   /**
    * Current local session id. Null means no session, and requireSession then fails with
    * NOT_PRESENT. An expired id is nulled by requireSession.
    */
   public String session;
   /**
    * Session end in the clock's milliseconds. Every lease and expiry that is computed is capped by
    * it.
    */
   public long sessionExpiry;
   public final RosterMessage group;
   public final CerchiaLedger codec;
   public final ThrowHelpers reporter;
   public final ShareStore store;
   public final DeadlineTracker ledger;
   public final SessionVersion protocol;
   public final boolean strictMode;
   public final ContentProfile profile;
   public final String localId;
   /**
    * True for every protocol but LEGACY_V1. It switches on continuity tokens, the timing fields,
    * and the per-peer refresh on expiry.
    */
   public final boolean timed;
   /**
    * True for any lease mode but SHORT_LEASE_V1. It adds the catalog to presence, lengthens view
    * leases to 10 s, and enables the per-peer view cap with eviction.
    */
   public final boolean longLease;
   /**
    * Chooses between two serving flows. Presence-bound sessions serve PREVIEW parts; the others
    * serve OPEN, VIEW_RENEW and VIEW_LEASE.
    */
   public final boolean presenceBound;
   /**
    * The ledger seen as a session authority, when it is one. The constructor requires this to be
    * non-null exactly for RPG_SESSION_V3.
    */
   public final SessionAuthority sessionAuth;
   /**
    * The ledger seen as per-peer group state, when it is one. The constructor requires this to be
    * non-null exactly for RPG_MEMBER_V4. Commit tickets, revocation and deadline reservations all
    * need it.
    */
   public final PeerGroupState registry;
   /**
    * The one outstanding CommitTicket per peer. A newer beginCommit replaces the older ticket, and
    * commit and releaseTicket act only on the ticket stored here.
    */
   public final LinkedHashMap leases;
   /**
    * Exact key set of a plain message before kind-specific extras. That is 9 keys untimed and 12
    * timed.
    */
   public final LinkedHashSet allowedKeys;
   /**
    * Key set of a PRESENCE reply: allowedKeys plus "request", plus catalog and features under long
    * lease. checkOutgoing takes the difference from allowedKeys as the PRESENCE extras.
    */
   public final LinkedHashSet requestKeys;
   /**
    * The local continuity token used toward each peer. continuityFor creates it lazily. Revocation
    * and refresh overwrite it with a fresh UUID, so later replies that echo the old one fail as
    * STALE.
    */
   public final LinkedHashMap continuities;
   /**
    * Last session and continuity accepted from each peer by trackPeerSession. checkOutgoing
    * compares PRESENCE replies against it.
    */
   public final LinkedHashMap peerSessions;
   /**
    * Continuities each peer has retired, at most 64 per peer. trackPeerSession rejects any of them
    * that reappears.
    */
   public final LinkedHashMap seenContinuities;
   /**
    * Peers whose counter saturated or whose continuity history filled up. checkNotExhausted fails
    * with LIMIT for them.
    */
   public final LinkedHashSet exhausted;
   /**
    * Last digest accepted by rotatePeer for each peer, so that the same digest cannot rotate twice
    * in a row.
    */
   public final LinkedHashMap digests;
   /**
    * One AtomicLong per roster member other than the local one. containsKey on this map doubles as
    * the peer-membership test. forgetPeer and reset bump the counter, and commit compares it with
    * the value a ticket captured.
    */
   public final LinkedHashMap counters;
   /**
    * Highest clock value handed out. It starts at -1 so that a first reading of 0 is accepted.
    */
   public long lastClock;
   /**
    * PeerPresence for each peer, holding the session, continuity and expiry that requirePeer
    * checks.
    */
   public final LinkedHashMap peerInfo;
   /**
    * Outgoing requests by id, waiting for a reply. sendRequest caps the map at 64 live entries.
    */
   public final LinkedHashMap requests;
   /**
    * COPY_OFFER envelopes keyed by their delivery id. acceptCopy consumes an entry only when it
    * succeeds.
    */
   public final LinkedHashMap copyGrants;
   /**
    * Issued views keyed by the OPEN request id, which renewView receives back as "view".
    */
   public final LinkedHashMap viewLeases;
   /**
    * Ids of OPEN requests already served, each mapped to that request's expiry, used for replay
    * refusal until sweepExpired drops them.
    */
   public final LinkedHashMap openRequests;
   /**
    * Received previews keyed by our PREVIEW request id. The stored bytes are zeroed when an entry
    * is dropped.
    */
   public final LinkedHashMap previews;
   /**
    * Served PREVIEW request ids mapped to their expiry, used for replay refusal and capped at 128
    * live entries.
    */
   public final LinkedHashMap previewRequests;
   /**
    * Detail tiers being assembled from parts, at most 8 at a time. Entries idle for 10 s are wiped
    * by sweepExpired.
    */
   public final LinkedHashMap partialTransfers;
   public final LinkedHashMap reserved;
   /**
    * Per-peer recent notices, insertion ordered, so the first entry is the oldest.
    */
   public final LinkedHashMap recentNotices;
   public final LinkedHashMap lastReceipts;
   /**
    * Pairs of peer and peer session that are refused, both on receipt and on send.
    */
   public final LinkedHashSet blockedPairs;
   /**
    * Withdrawn tokens, newest first, trimmed to four. They are published as the catalog roots.
    */
   public final RecentRoots recentRoots;
   /**
    * Object ids hidden at once on withdrawal, before the WITHDRAWN record is stored, so
    * visibleLocalObjects drops them straight away.
    */
   public final LinkedHashSet withdrawn;
   /**
    * Signed WITHDRAWN envelopes whose store write has not completed. The next withdraw call for
    * the same object persists the same envelope again.
    */
   public final LinkedHashMap pendingWithdrawals;
   /**
    * For each peer: the session its catalog belongs to, the withdrawn roots seen for that session
    * (at most 64), the catalog version, and the epoch from which previews count as valid.
    */
   public final LinkedHashMap peerWindows;
   /**
    * Epoch recorded for each outgoing request id. checkPeerWindow requires it to be at least the
    * peer window's validFrom. Entries are pruned to the keys of requests.
    */
   public final LinkedHashMap withdrawals;
   /**
    * Concurrent mirror of the keys of previews, kept in step by storePreview and the drop methods.
    */
   public final ConcurrentHashMap.KeySetView activeIds;
   /**
    * One reference per peer to the latest ChannelSnapshot applied from its catalog. It is set to
    * null whenever that peer's state is forgotten or reset.
    */
   public final LinkedHashMap latestChannels;
   /** The same collections under the names the share tasks use. */
   public final LinkedHashMap pendingRequests;
   public final LinkedHashMap peers;
   public final LinkedHashSet blocked;
   public final LinkedHashSet presenceKeys;
   public final LinkedHashSet grantKeys;
   public final LinkedHashMap windows;
   public final LinkedHashMap ordinals;
   /** Under long lease (the legacy live mode) PDFs stay out and withdrawals go through withdraw. */
   public final boolean legacyMode;
   /** The live endpoint's message count and the ids it has seen in the current session. */
   public long sequence;
   public final LinkedHashSet seen = new LinkedHashSet();

   public ShareSession(RosterMessage group, CerchiaLedger codec, ThrowHelpers reporter, ShareStore store, DeadlineTracker ledger, SessionVersion protocol, boolean strictMode, ContentProfile profile, LeaseMode leaseMode) {
      this.group = group;
      this.codec = codec;
      this.reporter = reporter;
      this.store = store;
      this.ledger = ledger;
      this.protocol = protocol;
      this.strictMode = strictMode;
      this.profile = profile;
      // The local member id is whatever the codec holds as its state. Every sender and recipient
      // check compares against it.
      this.localId = (String) codec.state;
      boolean timed = protocol != SessionVersion.LEGACY_V1;
      this.timed = timed;
      boolean longLease = leaseMode != LeaseMode.SHORT_LEASE_V1;
      this.longLease = longLease;
      this.presenceBound = leaseMode == LeaseMode.PRESENCE_BOUND_V3;
      this.sessionAuth = ledger instanceof SessionAuthority ? (SessionAuthority) ledger : null;
      this.registry = ledger instanceof PeerGroupState ? (PeerGroupState) ledger : null;
      this.leases = new LinkedHashMap<>();
      Set none = EmptySet.INSTANCE;
      // For example, a timed protocol gives 5 base keys, 4 session keys and 3 timing keys, 12 in
      // all.
      this.allowedKeys = SetOps.plus(SESSION_KEYS, timed ? TIMING_KEYS : none);
      this.requestKeys = SetOps.plus(SetOps.plusElement(this.allowedKeys, "request"), longLease ? PRESENCE_EXTRA_KEYS : none);
      this.continuities = new LinkedHashMap<>();
      this.peerSessions = new LinkedHashMap<>();
      this.seenContinuities = new LinkedHashMap<>();
      this.exhausted = new LinkedHashSet<>();
      this.digests = new LinkedHashMap<>();
      // Peers are the roster members other than the local id. If the roster holds only the local
      // id, counters stays empty and every peer operation fails with UNAUTHORIZED.
      ArrayList others = new ArrayList<>();
      for (Object member : (Set) group.memberIds) {
         if (!Compare.equal((String) member, this.localId)) {
            others.add(member);
         }
      }

      // The initial capacity never goes below 16.
      int capacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(others));
      LinkedHashMap counters = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
      for (Object member : others) {
         counters.put(member, new AtomicLong(0L));
      }

      this.counters = counters;
      this.lastClock = -1L;
      this.peerInfo = new LinkedHashMap<>();
      this.requests = new LinkedHashMap<>();
      this.copyGrants = new LinkedHashMap<>();
      this.viewLeases = new LinkedHashMap<>();
      this.openRequests = new LinkedHashMap<>();
      this.previews = new LinkedHashMap<>();
      this.previewRequests = new LinkedHashMap<>();
      this.partialTransfers = new LinkedHashMap<>();
      this.reserved = new LinkedHashMap<>();
      this.recentNotices = new LinkedHashMap<>();
      this.lastReceipts = new LinkedHashMap<>();
      this.blockedPairs = new LinkedHashSet<>();
      this.recentRoots = new RecentRoots();
      this.withdrawn = new LinkedHashSet<>();
      this.pendingWithdrawals = new LinkedHashMap<>();
      this.peerWindows = new LinkedHashMap<>();
      this.withdrawals = new LinkedHashMap<>();
      this.activeIds = ConcurrentHashMap.newKeySet();
      // A second pass over the same members gives latestChannels exactly the keys of counters,
      // each starting with no snapshot.
      ArrayList channelPeers = new ArrayList<>();
      for (Object member : (Set) this.group.memberIds) {
         if (!Compare.equal((String) member, this.localId)) {
            channelPeers.add(member);
         }
      }

      int channelCapacity = Capacities.mapCapacity(CollectionUtil.sizeOrDefault(channelPeers));
      LinkedHashMap channels = new LinkedHashMap<>(channelCapacity >= 16 ? channelCapacity : 16);
      for (Object member : channelPeers) {
         channels.put(member, new AtomicReference<>(null));
      }

      this.latestChannels = channels;
      // These alias fields point at the same collection objects, not copies, so a change through
      // either name is seen through both.
      this.pendingRequests = this.requests;
      this.peers = this.peerInfo;
      this.blocked = this.blockedPairs;
      this.presenceKeys = this.requestKeys;
      this.grantKeys = this.allowedKeys;
      this.windows = this.peerWindows;
      this.ordinals = this.withdrawals;
      this.legacyMode = this.longLease;
      // Any profile other than LEGACY_TEXT_PHOTO_V1, long lease, and strict mode are each allowed
      // only with RPG_MEMBER_V4. Each failing combination throws INVALID.
      if (this.profile != ContentProfile.LEGACY_TEXT_PHOTO_V1 && this.protocol != SessionVersion.RPG_MEMBER_V4) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      }

      if (this.longLease && this.protocol != SessionVersion.RPG_MEMBER_V4) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      }

      if (this.strictMode && this.protocol != SessionVersion.RPG_MEMBER_V4) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      }

      // The ledger's type must match the protocol. It must be a session authority for
      // RPG_SESSION_V3 and group state for RPG_MEMBER_V4, and protocols below these need neither.
      if ((this.protocol == SessionVersion.RPG_SESSION_V3) != (this.sessionAuth != null)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      }

      if ((this.protocol == SessionVersion.RPG_MEMBER_V4) != (this.registry != null)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      }

      // The roster goes to the codec before the membership check. A local id missing from the
      // roster then fails with UNAUTHORIZED.
      this.group.sendRoster(this.codec);
      if (!((Set) this.group.memberIds).contains(this.localId)) {
         ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
      }

      this.ledger.checkAuthorized(this.localId, (Set) this.group.memberIds);
      // Each stored record is fully revalidated: signature, keys, store key naming, and payload
      // digest for objects. One bad record throws STORAGE and the session is never built.
      Iterable records = this.store.entries();
      for (StoredRecord record : (Iterable<StoredRecord>) records) {
         this.validateEntry(record);
      }

      // Copy receipts need a second pass, because each must be matched against a different record,
      // the COPY_SENT grant.
      ArrayList copyReceipts = new ArrayList<>();
      for (Object item : records) {
         StoredRecord record = (StoredRecord) item;
         if (record.title.equals("RECEIPT") && Compare.equal(record.fields.get("kind"), "COPY_RECEIPT")) {
            copyReceipts.add(item);
         }
      }

      // every stored copy receipt must match the grant that was sent for it
      for (Object item : copyReceipts) {
         Map receipt = ((StoredRecord) item).fields;
         if (!Compare.equal(receipt.get("kind"), "COPY_RECEIPT")) {
            ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
         }

         // The grant is found through its store key "sent:" followed by the receipt's subject, the
         // delivery id. A missing grant is a storage inconsistency.
         StoredRecord sent = null;
         for (Object candidate : records) {
            StoredRecord record = (StoredRecord) candidate;
            if (record.title.equals("COPY_SENT") && Compare.equal(record.name, "sent:" + receipt.get("subject"))) {
               sent = record;
               break;
            }
         }

         if (sent == null) {
            ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
         }

         this.validateEntry(sent);
         // The receipt must come from the grant's recipient and carry the digest of the grant's
         // signature bytes, the same value buildReceipt puts in "authorization".
         if (!Compare.equal(sent.fields.get("recipient"), receipt.get("sender")) || !HashUtil.digestHex(parseSignedEntry(sent).signature()).equals(receipt.get("authorization"))) {
            ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
         }
      }
   }

   /**
    * Stores an envelope as a record whose fields are the signed fields plus "_sig" holding the
    * signature as text. parseSignedEntry reads "_sig" back and demands 128 lowercase hex digits,
    * so the formatter used here must produce that form.
    */
   public static StoredRecord toRecord(String key, String type, Envelope envelope, byte[] payload) {
      Map fields = envelope.fields;
      String signature = ByteArrays.joinToString(envelope.signature(), new ByteHexFormatter(10));
      Map map;
      if (fields.isEmpty()) {
         // An empty field map becomes an immutable singleton rather than a copied map.
         map = Collections.singletonMap("_sig", signature);
      } else {
         LinkedHashMap copy = new LinkedHashMap<>(fields);
         copy.put("_sig", signature);
         map = copy;
      }

      return new StoredRecord(key, type, map, payload);
   }

   /**
    * Inverse of parseObject for the six object keys. Numbers become decimal strings; revision 1
    * and size 2048 come out as "1" and "2048".
    */
   public static Map describeObject(ObjectDescription object) {
      ValuePair[] pairs = new ValuePair[6];
      pairs[0] = new ValuePair("object", object.id);
      pairs[1] = new ValuePair("revision", String.valueOf(object.revision));
      pairs[2] = new ValuePair("title", object.title);
      pairs[3] = new ValuePair("mime", object.media.mime);
      pairs[4] = new ValuePair("bytes", String.valueOf(object.size));
      pairs[5] = new ValuePair("digest", object.digest);
      return MapUtil.mapOf(pairs);
   }

   /**
    * Bit 4 of the mask sends the request with no extra fields. Long.MAX_VALUE as the limit leaves
    * the expiry to sendRequest's other bounds.
    */
   public static Envelope sendRequestWithDefaults(ShareSession session, String kind, String recipient, Map fields, int mask) {
      return session.sendRequest(kind, recipient, (mask & 4) != 0 ? Empty2.INSTANCE : fields, Long.MAX_VALUE);
   }

   /**
    * Reads and checks the tier fields of a PREVIEW_GRANT. Each text field passes its pattern
    * before it is parsed, so the integer parses cannot fail or overflow.
    */
   public static PreviewTier parseTier(Map fields, ObjectDescription object, ImageDetail detail) {
      String mime = (String) MapUtil.getValue(fields, "tierMime");
      String sizeText = (String) MapUtil.getValue(fields, "tierBytes");
      if (!TIER_BYTES_PATTERN.matches(sizeText)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      int size = Integer.parseInt(sizeText);
      String digest = (String) MapUtil.getValue(fields, "tierDigest");
      if (!DIGEST_PATTERN.matches(digest)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      String pageCountText = (String) MapUtil.getValue(fields, "pageCount");
      if (!PAGE_COUNT_PATTERN.matches(pageCountText)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      int pageCount = Integer.parseInt(pageCountText);
      String pageBytesText = (String) MapUtil.getValue(fields, "pageBytes");
      List pageBytes;
      // "-" marks a tier without pages and maps to an empty list. Otherwise the text is split at
      // commas, so "4096,2048" becomes [4096, 2048].
      if (Compare.equal(pageBytesText, "-")) {
         pageBytes = EmptyList.INSTANCE;
      } else {
         if (!PAGE_BYTES_PATTERN.matches(pageBytesText)) {
            ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
            return null;
         }

         Iterable parts = StringUtils.split(pageBytesText, new char[]{','}, 0, 6);
         ArrayList values = new ArrayList<>(CollectionUtil.sizeOrDefault(parts));
         for (String part : (Iterable<String>) parts) {
            values.add(Integer.valueOf(Integer.parseInt(part)));
         }

         pageBytes = values;
      }

      // Checks the tier against the object and the requested detail level before the digest rules
      // below are applied.
      PayloadValidator.checkPayloadShape(object, detail, mime, size, pageBytes, pageCount);
      // A "none" tier carries no bytes, so its digest must be the validator's fixed empty digest.
      if (mime.equals("none") && !digest.equals(PayloadValidator.EMPTY)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      // A plain-text tier is the object itself, so its digest must equal the object's digest.
      if (mime.equals("text/plain") && !digest.equals(object.digest)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      PreviewTier tier = new PreviewTier();
      tier.mime = mime;
      tier.size = size;
      tier.digest = digest;
      tier.pageBytes = pageBytes;
      tier.pageCount = pageCount;
      return tier;
   }

   /**
    * Runs a check while the session is open. Any exception from the check counts as false. The
    * session must still be open afterwards, because the check can close it, for example through
    * currentTime.
    */
   public static final boolean testGuarded(ShareSession session, Thunk check) {
      boolean result = false;
      if (!session.closed) {
         boolean passed = false;
         try {
            passed = (Boolean) check.invoke();
         } catch (Exception e) {
            // a failing check counts as not passed
         }

         if (passed && !session.closed) {
            result = true;
         }
      }

      return result;
   }

   /**
    * Lengths are counted in code points, so a surrogate pair counts once toward the 200 limit.
    */
   public static void checkTitle(String title) {
      if (title.codePointCount(0, title.length()) > 200) {
         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return;
      }

      // allMatch is true on an empty stream, so an empty title also fails here with LIMIT.
      if (title.codePoints().allMatch(new CodePointPredicate(0))) {
         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return;
      }

      if (title.codePoints().anyMatch(new CodePointPredicate(1))) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      }
   }

   public static String newUuid() {
      return UUID.randomUUID().toString();
   }

   /**
    * Accepts one of two exact key shapes. The untimed form is the session keys plus extra. The
    * timed form also has timing, naming one of the three timed protocols, and two UUID
    * continuities. A "-" peer continuity is never accepted here, unlike checkTiming's rule for
    * PRESENCE_REQUEST. The stored timing need not match this session's protocol.
    */
   public static boolean isWellFormed(Map fields, Set extra) {
      if (Compare.equal(fields.keySet(), SetOps.plus(SESSION_KEYS, extra))) {
         return true;
      }

      if (Compare.equal(fields.keySet(), SetOps.plus(SetOps.plus(SESSION_KEYS, TIMING_KEYS), extra)) && ListUtil.contains(ByteArrays.setOf(new String[]{"RPG_CONTINUITY_V2", "RPG_SESSION_V3", "RPG_MEMBER_V4"}), fields.get("timing"))) {
         String continuity = (String) fields.get("continuity");
         if (continuity != null && UUID_PATTERN.matches(continuity)) {
            String peerContinuity = (String) fields.get("peerContinuity");
            if (peerContinuity != null && UUID_PATTERN.matches(peerContinuity)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Check order for inbound requests: signature and roster addressing to us, then exact kind and
    * key set, then verifyIncoming with mask 2. That means no object id and a current peer, so the
    * sender must already have live presence.
    */
   public static Map receiveRequest(ShareSession session, Envelope envelope, String kind, Set extra) {
      LinkedHashSet keys = SetOps.plus(session.allowedKeys, extra);
      Map fields = session.verifyEnvelope(envelope, true);
      session.checkShape(fields, kind, keys);
      verifyIncomingDefaults(session, fields, null, true, 2);
      return fields;
   }

   /**
    * Derives a 16-hex-digit token from the session and object id. It hashes a fixed domain prefix,
    * the session and the object id with SHA-256, then keeps the first 8 bytes. The peer that knows
    * the same session and id derives the same token, and receivePreview recomputes it from the
    * peer's session field.
    */
   public static String withdrawnToken(String session, String objectId) {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         byte[] input = StringConcat.concat3("DraraNex/withdrawn/1\0", session, objectId).getBytes(CharsetConstants.UTF_8);
         byte[] hash = digest.digest(input);
         char[] chars = new char[16];
         for (int i = 0; i < 16; i++) {
            // Digit i comes from byte i/2: the high nibble for even i, the low nibble for odd i.
            // So a first byte of 0xa3 gives "a3". The mask with 0xf undoes the sign extension of
            // negative bytes.
            chars[i] = "0123456789abcdef".charAt(hash[i / 2] >> (i % 2 == 0 ? 4 : 0) & 0xf);
         }

         // The hash is cleared once the digits are taken.
         Arrays.fill(hash, 0, hash.length, (byte) 0);
         return new String(chars);
      } catch (Throwable thrown) {
         // Rethrows the exception unchanged, including the checked algorithm lookup failure,
         // without wrapping it.
         throw rethrow(thrown);
      }
   }

   /**
    * Rebuilds the envelope from a stored record. The signature must be exactly 128 lowercase hex
    * digits, giving 64 bytes; "ff" becomes byte -1. Anything else throws STORAGE. The returned
    * fields exclude "_sig".
    */
   public static Envelope parseSignedEntry(StoredRecord record) {
      Map fields = MapUtil.minus(record.fields, "_sig");
      String signature = (String) record.fields.get("_sig");
      if (signature != null && signature.length() == 128 && HashUtil.matchesRegex("[0-9a-f]+", signature)) {
         int length = signature.length() / 2;
         byte[] bytes = new byte[length];
         for (int i = 0; i < length; i++) {
            int start = i * 2;
            String pair = signature.substring(start, start + 2);
            RadixUtil.checkRadix(16);
            bytes[i] = (byte) Integer.parseInt(pair, 16);
         }

         return new Envelope(fields, bytes);
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
      return null;
   }

   /**
    * Every one of the six object keys must match, otherwise STALE is thrown. A missing key on both
    * sides compares as equal.
    */
   public static void checkObjectFields(Map first, Map second) {
      for (String key : (Set<String>) OBJECT_KEYS) {
         if (!Compare.equal(first.get(key), second.get(key))) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
            return;
         }
      }
   }

   /**
    * A looser match than checkObjectFields that binds only the identity of the content: object,
    * digest and revision.
    */
   public static void checkBindings(Map first, Map second) {
      List keys = Lists.listOf(new String[]{"object", "digest", "revision"});
      for (String key : (List<String>) keys) {
         if (!Compare.equal(first.get(key), second.get(key))) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
            return;
         }
      }
   }

   /**
    * Bit 2 of the mask drops the object id, so no object lookup runs. Bit 4 forces current to
    * true.
    */
   public static void verifyIncomingDefaults(ShareSession session, Map fields, String objectId, boolean current, int mask) {
      session.verifyIncoming(fields, (mask & 2) != 0 ? null : objectId, (mask & 4) != 0 ? true : current);
   }

   /**
    * Checks a peer's reply against our own pending request. Bit 4 of the mask means the peer must
    * be current. receivePreview and assemblePart pass 12, which sets that bit.
    */
   public static void verifyResponse(ShareSession session, Map response, Map request, int mask) {
      boolean current = (mask & 4) != 0;
      session.requireSession();
      // The request itself must still be live and within 5 s of its expiry.
      session.checkExpiry(5000L, request);
      boolean timed = session.timed;
      if (timed) {
         // When timed, the request must still be pending with identical fields and belong to our
         // current session. A request from a previous session therefore fails even if its id is
         // reused.
         if (!session.findPending((String) MapUtil.getValue(request, "id"), (String) MapUtil.getValue(request, "kind")).fields.equals(request) || !Compare.equal(request.get("session"), session.session)) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
            return;
         }

         session.checkContinuity(request, current);
      }

      // The reply must name our session as its peerSession and lie within the same 5 s window.
      session.checkPeerReply(response, current, 5000L);
      // The reply must come from the request's recipient and name the request's session. When
      // untimed, its expiry may not run past the request's; when timed, it must echo the request's
      // continuity instead.
      if (Compare.equal(response.get("sender"), request.get("recipient")) && Compare.equal(response.get("peerSession"), request.get("session")) && (timed || session.expiryOf(response) <= session.expiryOf(request))) {
         if (timed && !Compare.equal(response.get("peerContinuity"), request.get("continuity"))) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         }

         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STALE);
   }

   /**
    * Reads a peer's catalog, for example
    * "0000000000000000.0000000000000002.<r1>.<r2>.0000000000000000.0000000000000000", which gives
    * count 2 and roots r1 and r2. Index 0 of the group values is the whole match, so index 2 is
    * the count and indices 3 to 6 are the four roots.
    */
   public static CatalogState parseCatalog(Map fields) {
      CharSequence catalog = (CharSequence) MapUtil.getValue(fields, "catalog");
      Matcher matcher = ((Pattern) CATALOG_PATTERN.pattern).matcher(catalog);
      RegexMatch match = !matcher.matches() ? null : new RegexMatch(matcher, catalog);
      if (match != null) {
         List groups = match.groupValues();
         String features = (String) fields.get("features");
         if (features != null && FEATURES_PATTERN.matches(features)) {
            String countText = (String) ((ListWrapper) groups).get(2);
            RadixUtil.checkRadix(16);
            long count = Long.parseLong(countText, 16);
            SubListView roots = new SubListView((AbstractListView) groups, 3, 7);
            ArrayList present = new ArrayList<>();
            ListCursor cursor = new ListCursor(0, roots);
            while (cursor.hasNext()) {
               Object root = cursor.next();
               // All-zero root slots are padding and are skipped.
               if (!Compare.equal((String) root, "0000000000000000")) {
                  present.add(root);
               }
            }

            // The number of non-zero roots must equal the count capped at four, and the roots must
            // be distinct. A count of 7 therefore needs all four slots filled.
            if (present.size() == Math.min(count, 4L) && ListUtil.toSet(present).size() == present.size()) {
               return new CatalogState(count, present, 0);
            }
         }
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      return null;
   }

   /**
    * Returns 0 to 4. A missing or malformed part throws INVALID.
    */
   public static int parsePart(Map fields) {
      String part = (String) fields.get("part");
      if (part != null && PART_PATTERN.matches(part)) {
         return Integer.parseInt(part);
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      return 0;
   }

   /**
    * Expiry for a grant answering a request. Timed: the earlier of session end and now + 5 s.
    * Untimed: also capped by the request's expiry and the sender's presence expiry. For example,
    * with now 1000, request 4000, session 90000 and presence 3000, the result is 3000.
    */
   public final long leaseExpiry(Map fields) {
      if (this.timed) {
         return Math.min(this.sessionExpiry, Math.addExact(this.currentTime(), 5000L));
      }

      return Compare.minOf(this.expiryOf(fields), this.sessionExpiry, this.requirePeerInfo((String) MapUtil.getValue(fields, "sender")).expires, Math.addExact(this.currentTime(), 5000L));
   }

   /**
    * Answers a peer's COPY_ACCEPT by persisting a COPY_GRANT and returning it with the object's
    * bytes. The whole exchange runs under the session monitor, so the offer cannot be consumed
    * twice.
    */
   public final Pair acceptCopy(Envelope envelope) {
      synchronized (this) {
         Map fields = receiveRequest(this, envelope, "COPY_ACCEPT", SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"delivery", "offer", "purpose"})));
         if (!Compare.equal(fields.get("purpose"), "KEEP")) {
            throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
         }

         // Offers are keyed by delivery id. The accept must then name that offer's id, come from
         // its recipient, echo its sessions, and arrive before the offer expires.
         Envelope offer = (Envelope) this.copyGrants.get(fields.get("delivery"));
         if (offer == null) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         if (!Compare.equal(offer.fields.get("id"), fields.get("offer")) || !Compare.equal(offer.fields.get("recipient"), fields.get("sender")) || !Compare.equal(offer.fields.get("peerSession"), fields.get("session")) || !Compare.equal(offer.fields.get("session"), this.session) || this.currentTime() >= this.expiryOf(offer.fields)) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         // Continuities are checked crosswise: our continuity in the offer must be the peer's
         // peerContinuity, and the reverse.
         if (this.timed && (!Compare.equal(offer.fields.get("continuity"), fields.get("peerContinuity")) || !Compare.equal(offer.fields.get("peerContinuity"), fields.get("continuity")))) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         // The object must still be visible and not reserved for another member. Its fields must
         // match both the offer and the stored record. Under long lease the title is compared in
         // the normalized form that peers are shown.
         StoredRecord record = this.findObjectFor((String) MapUtil.getValue(fields, "object"), (String) MapUtil.getValue(fields, "sender"));
         checkObjectFields(fields, offer.fields);
         Map described = this.longLease ? this.describeForPeer(record) : null;
         checkObjectFields(fields, described == null ? record.fields : described);
         String delivery = (String) MapUtil.getValue(fields, "delivery");
         // A stored "sent:" record for this delivery means a grant was already issued, so REPLAY
         // is thrown.
         for (Object item : this.store.entries()) {
            if (Compare.equal(((StoredRecord) item).name, "sent:" + delivery)) {
               throw new RejectedOperationException(ErrorCode3.REPLAY);
            }
         }

         String sender = (String) MapUtil.getValue(fields, "sender");
         if (described == null) {
            described = describeObject(this.parseObject(record.fields));
         }

         ValuePair request = new ValuePair("request", MapUtil.getValue(fields, "id"));
         ValuePair deliveryPair = new ValuePair("delivery", delivery);
         ValuePair purpose = new ValuePair("purpose", "KEEP");
         ValuePair peerSession = new ValuePair("peerSession", MapUtil.getValue(fields, "session"));
         // The grant lives no longer than the offer.
         Envelope grant = this.createEnvelope("COPY_GRANT", sender, MapUtil.plus(described, MapUtil.mapOf(request, deliveryPair, purpose, peerSession)), Math.min(this.leaseExpiry(fields), this.expiryOf(offer.fields)));
         StoredRecord sent = toRecord("sent:" + delivery, "COPY_SENT", grant, new byte[0]);
         // The grant is written to the store before it is returned, so a later COPY_RECEIPT can be
         // matched against it.
         this.persist(sent, new CopySentCallback(this, fields, grant, 0));
         Pair result = new Pair(grant, record.getPayload());
         // Rechecks after the write that the peer is still current and the object still visible,
         // with bit 4 making current true.
         verifyIncomingDefaults(this, fields, (String) MapUtil.getValue(fields, "object"), false, 4);
         // The offer entry is removed only on success. If the grant expired during the write,
         // EXPIRED is thrown and the offer stays until sweepExpired drops it.
         if (this.currentTime() < this.expiryOf(grant.fields)) {
            this.copyGrants.remove(delivery);
            return result;
         }

         throw new RejectedOperationException(ErrorCode3.EXPIRED);
      }
   }

   /**
    * Extends a view issued by openObject. The view must be unexpired, issued to this sender for
    * this object and digest, and bound to both current sessions.
    */
   public final Envelope renewView(Envelope envelope) {
      Envelope lease;
      synchronized (this) {
         if (this.presenceBound) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
         }

         Map fields = receiveRequest(this, envelope, "VIEW_RENEW", ByteArrays.setOf(new String[]{"view", "object", "digest"}));
         IssuedView view = (IssuedView) this.viewLeases.get(fields.get("view"));
         if (view == null) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         Map issued = view.grant.fields;
         if (this.currentTime() >= view.expiresAt || !Compare.equal(issued.get("recipient"), fields.get("sender")) || !Compare.equal(issued.get("peerSession"), fields.get("session")) || !Compare.equal(issued.get("session"), this.session) || !Compare.equal(issued.get("object"), fields.get("object")) || !Compare.equal(issued.get("digest"), fields.get("digest"))) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         this.findObjectFor((String) MapUtil.getValue(fields, "object"), (String) MapUtil.getValue(fields, "sender"));
         // Continuities are checked crosswise, as in acceptCopy.
         if (this.timed && (!Compare.equal(issued.get("continuity"), fields.get("peerContinuity")) || !Compare.equal(issued.get("peerContinuity"), fields.get("continuity")))) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         String sender = (String) MapUtil.getValue(fields, "sender");
         ValuePair request = new ValuePair("request", MapUtil.getValue(fields, "id"));
         ValuePair viewPair = new ValuePair("view", MapUtil.getValue(fields, "view"));
         ValuePair object = new ValuePair("object", MapUtil.getValue(fields, "object"));
         ValuePair digest = new ValuePair("digest", MapUtil.getValue(fields, "digest"));
         ValuePair peerSession = new ValuePair("peerSession", MapUtil.getValue(fields, "session"));
         // Under long lease a renewal always gets up to 10 s, capped by session end. Otherwise it
         // gets leaseExpiry.
         lease = this.createEnvelope("VIEW_LEASE", sender, MapUtil.mapOf(request, viewPair, object, digest, peerSession), this.longLease ? Math.min(this.sessionExpiry, Math.addExact(this.currentTime(), 10000L)) : this.leaseExpiry(fields));
         view.expiresAt = this.expiryOf(lease.fields);
         if (this.longLease) {
            // usedAt is what evictViews ranks by, so a renewed view moves to the back of the
            // eviction order.
            view.usedAt = this.currentTime();
         }
      }

      return lease;
   }

   /**
    * Turns object fields into a description or throws INVALID. Every field must be present and
    * parse. The kind is the first ObjectKind whose mime equals the field.
    */
   public final ObjectDescription parseObject(Map fields) {
      String sizeText = (String) fields.get("bytes");
      if (sizeText == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      Integer size = StringsBase.toIntOrNull(10, sizeText);
      if (size == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      String revisionText = (String) fields.get("revision");
      Long revision = revisionText != null ? StringsBase.toLongOrNull(revisionText) : null;
      if (revision == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      String objectId = (String) fields.get("object");
      if (objectId == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      String title = (String) fields.get("title");
      if (title == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      String digest = (String) fields.get("digest");
      if (digest == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      ObjectKind kind = null;
      ListCursor cursor = new ListCursor(0, ObjectKind.entries);
      while (cursor.hasNext()) {
         ObjectKind candidate = (ObjectKind) cursor.next();
         if (candidate.mime.equals(fields.get("mime"))) {
            kind = candidate;
            break;
         }
      }

      if (kind == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      if (PAGED_TYPES.contains(kind) && this.profile != ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      int sizeValue = size;
      long revisionValue = revision;
      // Size must be 1 to 262144 bytes and revision exactly 1. The id must match the object-id
      // pattern, the title must be non-blank and at most 120 code points, and the digest must be
      // 64 lowercase hex digits. So "0" bytes fails and "262144" passes.
      if (1 <= sizeValue && sizeValue < 262145 && revisionValue == 1L && HashUtil.matchesRegex("[a-zA-Z0-9_-]{1,64}", objectId) && !StringUtils.isBlank(title) && title.codePointCount(0, title.length()) <= 120 && HashUtil.matchesRegex("[0-9a-f]{64}", digest)) {
         return new ObjectDescription(objectId, (String) MapUtil.getValue(fields, "sender"), revisionValue, title, kind, sizeValue, digest);
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      return null;
   }

   /**
    * Strict mode only, and only for a counted peer with a 64-hex digest; anything else throws
    * UNAUTHORIZED. Rotation drops all state for the peer and starts it over with a new local
    * continuity.
    */
   public final synchronized void rotatePeer(String peer, String digest) {
      this.checkOpen();
      if (this.strictMode && this.counters.containsKey(peer)) {
         Pattern pattern = Pattern.compile("[0-9a-f]{64}");
         if (pattern.matcher(digest).matches()) {
            // Repeating the last accepted digest is a replay.
            if (Compare.equal(this.digests.get(peer), digest)) {
               throw new RejectedOperationException(ErrorCode3.REPLAY);
            }

            // forgetPeer bumps the counter first. If that saturates the counter, the peer stays
            // marked exhausted and LIMIT is thrown before the cleanup below.
            this.forgetPeer(peer);
            if (((AtomicLong) MapUtil.getValue(this.counters, peer)).get() == Long.MAX_VALUE) {
               throw new RejectedOperationException(ErrorCode3.LIMIT);
            }

            this.peerSessions.remove(peer);
            this.seenContinuities.remove(peer);
            this.exhausted.remove(peer);
            this.continuities.put(peer, newUuid());
            PeerGroupState registry = this.registry;
            if (registry == null) {
               throw new IllegalStateException("Required value was null.");
            }

            // The registry is always present here, because strict mode is allowed only with
            // RPG_MEMBER_V4.
            registry.reset(peer);
            this.digests.put(peer, digest);
            return;
         }
      }

      throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
   }

   /**
    * Sends a request to another member and records it as pending. PRESENCE_REQUEST is the only
    * kind allowed before the peer's presence is known.
    */
   public final Envelope sendRequest(String kind, String recipient, Map fields, long limit) {
      this.requireSession();
      if (!Compare.equal(recipient, this.localId) && ((Set) this.group.memberIds).contains(recipient)) {
         boolean timed = this.timed;
         if (timed) {
            this.refreshPeer(this.currentTime(), recipient);
            this.checkNotExhausted(recipient);
         }

         if (!kind.equals("PRESENCE_REQUEST")) {
            this.requirePeer(recipient);
         }

         // Expired requests are swept first, so the 64 cap counts only live ones.
         this.sweepExpired();
         LinkedHashMap requests = this.requests;
         if (requests.size() < 64) {
            // Timed requests live 5 s. Untimed ones are also capped by session end, the caller's
            // limit, and, except for PRESENCE_REQUEST, the peer's presence expiry.
            Envelope envelope = this.createEnvelope(kind, recipient, fields, timed ? Math.addExact(this.currentTime(), 5000L) : Compare.minOf(this.sessionExpiry, Math.addExact(this.currentTime(), 5000L), limit, kind.equals("PRESENCE_REQUEST") ? Long.MAX_VALUE : this.requirePeerInfo(recipient).expires));
            requests.put(MapUtil.getValue(envelope.fields, "id"), envelope);
            return envelope;
         }

         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return null;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
      return null;
   }

   /**
    * The filter decides. Each removed transfer is wiped after it leaves the map.
    */
   public final void dropPartials(Transform filter) {
      Iterator iterator = this.partialTransfers.values().iterator();
      while (iterator.hasNext()) {
         PartialTransfer transfer = (PartialTransfer) iterator.next();
         if ((Boolean) filter.invoke(transfer)) {
            iterator.remove();
            transfer.wipe();
         }
      }
   }

   /**
    * The entry leaves both previews and activeIds, and its bytes are zeroed. An unknown id is a
    * no-op.
    */
   public final void dropPreview(String id) {
      PreviewEntry entry = (PreviewEntry) this.previews.remove(id);
      this.activeIds.remove(id);
      if (entry != null) {
         byte[] data = entry.data;
         Arrays.fill(data, 0, data.length, (byte) 0);
      }
   }

   /**
    * Exact key set for an outgoing request kind. OPEN and VIEW_RENEW are allowed only when not
    * presence-bound, and PREVIEW only when presence-bound. An unknown kind throws INVALID. For
    * example, a timed COMMENT has 12 + 4 = 16 keys.
    */
   public final LinkedHashSet requestKeysFor(String kind) {
      boolean presenceBound = this.presenceBound;
      Set extra;
      switch (kind) {
         case "TABLE_LINE":
            extra = SetFactories.setOf("text");
            break;
         case "PRESENCE_REQUEST":
            extra = EmptySet.INSTANCE;
            break;
         case "COPY_ACCEPT":
            extra = SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"delivery", "offer", "purpose"}));
            break;
         case "VIEW_RENEW":
            if (presenceBound) {
               ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
               return null;
            }

            extra = ByteArrays.setOf(new String[]{"view", "object", "digest"});
            break;
         case "OPEN":
            if (presenceBound) {
               ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
               return null;
            }

            extra = SetFactories.setOf("object");
            break;
         case "COMMENTS":
            extra = SetFactories.setOf("object");
            break;
         case "PREVIEW":
            if (!presenceBound) {
               ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
               return null;
            }

            extra = PREVIEW_KEYS;
            break;
         case "CATALOG":
            extra = EmptySet.INSTANCE;
            break;
         case "COMMENT":
            extra = ByteArrays.setOf(new String[]{"object", "digest", "revision", "text"});
            break;
         default:
            ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
            return null;
      }

      return SetOps.plus(this.allowedKeys, extra);
   }

   /**
    * Like dropPartials for previews. It also keeps activeIds in step and zeroes each removed
    * entry's bytes.
    */
   public final void dropPreviews(Transform filter) {
      Iterator iterator = this.previews.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         Object value = entry.getValue();
         if ((Boolean) filter.invoke(value)) {
            iterator.remove();
            this.activeIds.remove(entry.getKey());
            byte[] data = ((PreviewEntry) entry.getValue()).data;
            Arrays.fill(data, 0, data.length, (byte) 0);
         }
      }
   }

   /**
    * Adds a retired continuity to the peer's history. A known one is a no-op. The 65th distinct
    * continuity is not stored; instead the peer is marked exhausted and LIMIT is thrown.
    */
   public final void rememberContinuity(String peer, String continuity) {
      LinkedHashMap seen = this.seenContinuities;
      Object known = seen.get(peer);
      if (known == null) {
         known = new LinkedHashSet<>();
         seen.put(peer, known);
      }

      Set continuities = (Set) known;
      if (continuities.contains(continuity)) {
         return;
      }

      if (continuities.size() < 64) {
         continuities.add(continuity);
         return;
      }

      this.exhausted.add(peer);
      ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
   }

   public final void checkOpen() {
      if (this.closed) {
         ThrowHelpers.throwWrapped(ErrorCode3.CLOSED);
      }
   }

   /** Drops one stored record; the outcomes fail as in persist. */
   public final void removeEntry(StoredRecord record) {
      EncryptedStore writer = ((StoreBackend) this.store.backend).writer;
      Supplier open = new DispatchTask4(this, null, null, 29);
      int outcome = writer.removeEntries(ByteArrays.setOf(new String[]{record.name}), open).ordinal();
      if (outcome == 2) {
         ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
      } else if (outcome == 3) {
         ThrowHelpers.throwWrapped(ErrorCode3.UNCERTAIN);
      }
   }

   /**
    * The kind and the exact key set must match. Timing values are checked only when the set
    * includes "timing".
    */
   public final void checkShape(Map fields, String kind, Set keys) {
      if (Compare.equal(fields.get("kind"), kind) && Compare.equal(fields.keySet(), keys)) {
         if (keys.contains("timing")) {
            this.checkTiming(fields);
         }

         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
   }

   /**
    * A non-member throws UNAUTHORIZED and an exhausted member throws LIMIT.
    */
   public final void checkNotExhausted(String peer) {
      if (this.counters.containsKey(peer)) {
         if (this.exhausted.contains(peer)) {
            ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         }

         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
   }

   /**
    * Local objects in store order, minus those that already have a stored WITHDRAWN record. Ids
    * withdrawn only in memory are filtered later by visibleLocalObjects.
    */
   public final ArrayList liveLocalObjects() {
      Iterable records = this.store.entries();
      ArrayList withdrawnRecords = new ArrayList<>();
      for (Object item : records) {
         if (((StoredRecord) item).title.equals("WITHDRAWN")) {
            withdrawnRecords.add(item);
         }
      }

      ArrayList withdrawnIds = new ArrayList<>(CollectionUtil.sizeOrDefault(withdrawnRecords));
      for (Object item : withdrawnRecords) {
         withdrawnIds.add((String) ((StoredRecord) item).fields.get("object"));
      }

      Set gone = ListUtil.toSet(withdrawnIds);
      ArrayList live = new ArrayList<>();
      for (Object item : records) {
         StoredRecord record = (StoredRecord) item;
         if (record.title.equals("LOCAL_OBJECT") && !gone.contains(record.fields.get("object"))) {
            live.add(item);
         }
      }

      return live;
   }

   /**
    * The expires field must be a non-negative decimal long, so "-5" or "abc" throws INVALID. The
    * value then goes through reserveBudget, which may shorten it and, with a registry, records a
    * pending deadline.
    */
   public final long expiryOf(Map fields) {
      String text = (String) fields.get("expires");
      if (text != null) {
         Long expires = StringsBase.toLongOrNull(text);
         if (expires != null && expires.longValue() >= 0L) {
            return this.reserveBudget(fields, expires, this.currentTime());
         }
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      return 0L;
   }

   /**
    * Signs a message to a member. expires must lie in the future, otherwise EXPIRED is thrown.
    */
   public final Envelope createEnvelope(String kind, String recipient, Map fields, long expires) {
      String session = this.requireSession();
      if (expires > this.currentTime()) {
         LinkedHashMap peerInfo = this.peerInfo;
         Map timing;
         if (this.timed) {
            this.refreshPeer(this.currentTime(), recipient);
            this.checkNotExhausted(recipient);
            if (!ByteArrays.setOf(new String[]{"PRESENCE_REQUEST", "PRESENCE"}).contains(kind)) {
               this.requirePeer(recipient);
            }

            ValuePair timingPair = new ValuePair("timing", this.protocol.name());
            ValuePair continuityPair = new ValuePair("continuity", this.continuityFor(recipient));
            String peerContinuity;
            PeerPresence known;
            // "-" stands for an unknown peer continuity. A PRESENCE_REQUEST always sends it,
            // matching the rule in checkTiming.
            if (kind.equals("PRESENCE_REQUEST") || (known = (PeerPresence) peerInfo.get(recipient)) == null || (peerContinuity = known.continuity) == null) {
               peerContinuity = "-";
            }

            timing = MapUtil.mapOf(timingPair, continuityPair, new ValuePair("peerContinuity", peerContinuity));
         } else {
            timing = Empty2.INSTANCE;
         }

         Map base = this.baseFields(kind, recipient);
         ValuePair sessionPair = new ValuePair("session", session);
         // "-" also stands for an unknown peer session.
         String peerSession = "-";
         PeerPresence presence = (PeerPresence) peerInfo.get(recipient);
         if (presence != null && presence.session != null) {
            peerSession = presence.session;
         }

         ValuePair[] pairs = new ValuePair[4];
         pairs[0] = sessionPair;
         pairs[1] = new ValuePair("peerSession", peerSession);
         pairs[2] = new ValuePair("id", newUuid());
         pairs[3] = new ValuePair("expires", String.valueOf(expires));
         // The base fields, the session binding, the timing and the caller's fields are merged
         // into one map and signed together.
         LinkedHashMap all = MapUtil.plus(MapUtil.plus(MapUtil.plus(base, MapUtil.mapOf(pairs)), timing), fields);
         Envelope envelope = this.codec.signMessage(all);
         // With a session authority or a registry, the signed expiry is also passed through
         // expiryOf. That registers the deadline and can reject the envelope before it is handed
         // out.
         if (this.sessionAuth == null && this.registry == null) {
            return envelope;
         }

         this.expiryOf(envelope.fields);
         return envelope;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.EXPIRED);
      return null;
   }

   /**
    * Drops our pending PREVIEW request and its epoch. Ids of other kinds are left alone.
    */
   public final synchronized void cancelPreviewRequest(Envelope envelope) {
      String id = (String) envelope.fields.get("id");
      if (id == null) {
         return;
      }

      Envelope pending = (Envelope) this.requests.get(id);
      if (Compare.equal(pending != null ? (String) pending.fields.get("kind") : null, "PREVIEW")) {
         this.requests.remove(id);
         this.withdrawals.remove(id);
      }
   }

   /**
    * The payload must have exactly the declared size and digest. PDF and PAGES payloads get extra
    * format checks.
    */
   public final LocalObject acceptObject(Map fields, byte[] payload, boolean strict) {
      ObjectDescription object = this.parseObject(fields);
      ObjectKind kind = object.media;
      if (payload.length == object.size && HashUtil.digestHex(payload).equals(object.digest)) {
         this.checkPreviewBytes(kind, payload);
         this.forwardPages(kind, payload, strict);
         return new LocalObject(object, payload);
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      return null;
   }

   public final synchronized void cancelTableLine(Envelope envelope) {
      String id = (String) envelope.fields.get("id");
      if (id == null) {
         return;
      }

      Envelope pending = (Envelope) this.requests.get(id);
      if (Compare.equal(pending != null ? (String) pending.fields.get("kind") : null, "TABLE_LINE")) {
         this.requests.remove(id);
      }
   }

   /**
    * Returns a received preview only while it is still valid. Each failure drops the entry before
    * throwing, so a stale preview does not survive a failed lookup.
    */
   public final PreviewEntry requirePreview(String id) {
      this.requireSession();
      LinkedHashMap previews = this.previews;
      PreviewEntry entry = (PreviewEntry) previews.get(id);
      if (entry == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         return null;
      }

      Map fields = entry.envelope.fields;
      // FULL previews never age out. Other variants last 10 s from loadedAt; loaded at 1000, the
      // entry fails at 11000.
      if (!(this.currentTime() < Long.MAX_VALUE && (entry.variant == ImageDetail.FULL || this.currentTime() - entry.loadedAt < 10000L))) {
         this.dropPreview(id);
         ThrowHelpers.throwWrapped(ErrorCode3.EXPIRED);
         return null;
      }

      if (!this.peerInfo.containsKey(MapUtil.getValue(fields, "sender"))) {
         this.dropPreview(id);
         ThrowHelpers.throwWrapped(ErrorCode3.NOT_PRESENT);
         return null;
      }

      if (!Compare.equal(fields.get("peerSession"), this.session) || !Compare.equal(this.requirePeer((String) MapUtil.getValue(fields, "sender")).session, fields.get("session"))) {
         this.dropPreview(id);
         ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         return null;
      }

      // The map is read again because the calls above go through currentTime. That can revoke the
      // peer and drop its previews, leaving this entry detached.
      if (this.timed && (previews.get(id) != entry || !Compare.equal(fields.get("continuity"), this.requirePeer((String) MapUtil.getValue(fields, "sender")).continuity) || !Compare.equal(fields.get("peerContinuity"), this.continuityFor((String) MapUtil.getValue(fields, "sender"))))) {
         this.dropPreview(id);
         ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         return null;
      }

      // Under long lease, a root token the peer has listed for its current session marks the
      // preview as withdrawn. The window is ignored if it belongs to another peer session.
      if (this.longLease) {
         RecipientGroup peerWindow = (RecipientGroup) this.peerWindows.get(MapUtil.getValue(fields, "sender"));
         if (peerWindow != null) {
            if (!Compare.equal(peerWindow.name, fields.get("session"))) {
               peerWindow = null;
            }

            // a preview whose root was withdrawn by the peer is no longer valid
            if (peerWindow != null && peerWindow.members.contains(entry.token)) {
               this.dropPreview(id);
               ThrowHelpers.throwWrapped(ErrorCode3.STALE);
               return null;
            }
         }
      }

      return entry;
   }

   /**
    * Accepts two shapes. One is a well-formed COMMENT message. The other, under the PDF profile
    * only, is a self-addressed OWNER_COMMENT with its exact key set, the current profile name, and
    * UUID id and session.
    */
   public final boolean isOwnerComment(Map fields) {
      if (Compare.equal(fields.get("kind"), "COMMENT") && isWellFormed(fields, ByteArrays.setOf(new String[]{"object", "digest", "revision", "text"}))) {
         return true;
      }

      ContentProfile profile = this.profile;
      if (profile == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1 && Compare.equal(fields.get("kind"), "OWNER_COMMENT")) {
         Set keys = fields.keySet();
         Set extra = ByteArrays.setOf(new String[]{"object", "digest", "revision", "text", "id", "session", "contentProfile"});
         if (Compare.equal(keys, SetOps.plus(BASE_KEYS, extra)) && Compare.equal(fields.get("sender"), fields.get("recipient")) && Compare.equal(fields.get("contentProfile"), profile.name())) {
            String id = (String) fields.get("id");
            if (id != null && UUID_PATTERN.matches(id)) {
               String session = (String) fields.get("session");
               if (session != null && UUID_PATTERN.matches(session)) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Only PAGES objects are checked here, and only the PDF profile may hold them. The bytes go to
    * the PNG codec's parser together with the strict flag.
    */
   public final void forwardPages(ObjectKind kind, byte[] data, boolean strict) {
      if (kind != ObjectKind.PAGES) {
         return;
      }

      if (this.profile == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
         PngCodec.parseSafe(strict, data);
         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
   }

   /**
    * Only PDF objects are checked here, and only under the PDF profile. They must be 10 to 262144
    * bytes, start with "%PDF-", and end with "%%EOF" once trailing whitespace is ignored. For
    * example, "%PDF-1.7 … %%EOF\n" passes.
    */
   public final void checkPreviewBytes(ObjectKind kind, byte[] data) {
      if (kind != ObjectKind.PDF) {
         return;
      }

      if (this.profile == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
         int length = data.length;
         if (10 <= length && length < 262145) {
            byte[] header = "%PDF-".getBytes(CharsetConstants.ASCII);
            for (int index = 0; index < header.length; index++) {
               if (data[index] != header[index]) {
                  ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
                  return;
               }
            }

            // ignore trailing whitespace before the end marker
            int end = data.length;
            // Tab, line feed, form feed, carriage return and space are stripped from the end.
            // Bytes are signed, so a byte of 0x80 or above never matches this set.
            while (end > 0 && ByteArrays.setOf(new Integer[]{9, 10, 12, 13, 32}).contains((int) data[end - 1])) {
               end--;
            }

            byte[] trailer = "%%EOF".getBytes(CharsetConstants.ASCII);
            if (end >= trailer.length) {
               for (int index = 0; index < trailer.length; index++) {
                  if (data[end - trailer.length + index] != trailer[index]) {
                     ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
                     return;
                  }
               }

               return;
            }
         }
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
   }

   /**
    * Each peer keeps at most 16 notices, and the peer's oldest is dropped when it already has 16.
    * The map keeps fewer than 64 before the insert, dropping the oldest overall.
    */
   public final void rememberNotice(Notice notice, String text) {
      LinkedHashMap notices = this.recentNotices;
      ArrayList fromPeer = new ArrayList<>();
      for (Object entry : notices.entrySet()) {
         if (Compare.equal(((RecentNotice) ((Map.Entry) entry).getValue()).notice.peer, notice.peer)) {
            fromPeer.add(entry);
         }
      }

      if (fromPeer.size() >= 16) {
         notices.remove(((Map.Entry) ListUtil.first(fromPeer)).getKey());
      }

      while (notices.size() >= 64) {
         notices.remove(ListUtil.first(notices.keySet()));
      }

      notices.put(notice.id, new RecentNotice(notice, text));
   }

   /**
    * Checks one stored record against the rules for its type: signature and roster addressing,
    * exact keys, addressing to ourselves, the store key derived from its fields, and the payload.
    * Any mismatch throws STORAGE.
    */
   public final void validateEntry(StoredRecord record) {
      Envelope envelope = parseSignedEntry(record);
      String key = record.name;
      Map fields = this.verifyEnvelope(envelope, false);
      String type = record.title;
      Set base = BASE_KEYS;
      Set objectKeys = OBJECT_KEYS;
      String localId = this.localId;
      boolean grant = false;
      switch (type) {
         case "LOCAL_OBJECT":
            // A local object is self-addressed under "object:" plus its id. An optional
            // reservedFor must name another roster member.
            if (!(Compare.equal(fields.get("kind"), "LOCAL_OBJECT") && (Compare.equal(fields.keySet(), SetOps.plus(base, objectKeys)) || Compare.equal(fields.keySet(), SetOps.plusElement(SetOps.plus(base, objectKeys), "reservedFor"))) && (!fields.containsKey("reservedFor") || !Compare.equal(fields.get("reservedFor"), localId) && ListUtil.contains((Set) this.group.memberIds, fields.get("reservedFor"))) && Compare.equal(fields.get("sender"), localId) && Compare.equal(fields.get("recipient"), localId) && Compare.equal(key, "object:" + fields.get("object")))) {
               ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
               return;
            }
            break;
         case "WITHDRAWN":
            // A withdrawal is self-addressed under "withdraw:" plus the object id, with only
            // "object" beyond the base keys.
            if (!(Compare.equal(fields.get("kind"), "WITHDRAWN") && Compare.equal(fields.keySet(), SetOps.plusElement(base, "object")) && Compare.equal(fields.get("sender"), localId) && Compare.equal(fields.get("recipient"), localId) && Compare.equal(key, "withdraw:" + fields.get("object")))) {
               ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
               return;
            }
            break;
         case "COPY":
         case "GONE":
         case "COPY_SENT":
            grant = true;
            break;
         case "COMMENT":
            // A stored comment is an owner comment addressed to us under "comment:" plus its id.
            if (!(this.isOwnerComment(fields) && Compare.equal(fields.get("recipient"), localId) && Compare.equal(key, "comment:" + fields.get("id")))) {
               ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
               return;
            }
            break;
         case "RECEIPT":
            // A receipt of either kind addressed to us must report COMMITTED and is stored under
            // "receipt:" plus its subject.
            if (!(ListUtil.contains(ByteArrays.setOf(new String[]{"COPY_RECEIPT", "COMMENT_RECEIPT"}), fields.get("kind")) && Compare.equal(fields.keySet(), RECEIPT_KEYS) && Compare.equal(fields.get("recipient"), localId) && Compare.equal(fields.get("result"), "COMMITTED") && Compare.equal(key, "receipt:" + fields.get("subject")))) {
               ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
               return;
            }
            break;
         default:
            ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
            return;
      }

      // copies, gone markers and sent copies all carry a copy grant
      if (grant && (!Compare.equal(fields.get("kind"), "COPY_GRANT") || !Compare.equal(fields.get("purpose"), "KEEP") || !isWellFormed(fields, SetOps.plus(objectKeys, ByteArrays.setOf(new String[]{"request", "delivery", "purpose"}))) || (!type.equals("COPY_SENT") ? !Compare.equal(fields.get("recipient"), localId) || !Compare.equal(key, "copy:" + fields.get("delivery")) : !Compare.equal(fields.get("sender"), localId) || !Compare.equal(key, "sent:" + fields.get("delivery"))))) {
         ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
         return;
      }

      // GONE keeps the object description but no bytes, so only the fields are checked.
      if (type.equals("GONE")) {
         this.parseObject(fields);
      }

      if (ByteArrays.setOf(new String[]{"LOCAL_OBJECT", "COPY"}).contains(type)) {
         this.acceptObject(fields, record.getPayload(), false);
         return;
      }

      // Every type other than LOCAL_OBJECT and COPY must have an empty payload.
      if (record.getPayload().length == 0) {
         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
   }

   /**
    * At most 64 previews are kept; another one throws LIMIT instead of evicting an older entry.
    */
   public final void storePreview(String id, Envelope envelope, ObjectDescription object, byte[] data, String token, ImageDetail detail, PreviewTier tier, long createdAt) {
      LinkedHashMap previews = this.previews;
      if (previews.size() < 64) {
         previews.put(id, new PreviewEntry(envelope, object, data, token, detail, tier, createdAt));
         this.activeIds.add(id);
         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
   }

   /**
    * Verifies the signature through the codec, which signals a bad one with
    * IllegalArgumentException; that becomes UNAUTHORIZED. The fields must then name our circle and
    * roster id, with sender and recipient both members and, if toLocal, the recipient being us.
    */
   public final Map verifyEnvelope(Envelope envelope, boolean toLocal) {
      Map fields;
      try {
         fields = this.codec.verifyInbound(envelope);
      } catch (IllegalArgumentException e) {
         ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
         return null;
      }

      Object circle = fields.get("circle");
      RosterMessage group = this.group;
      String groupCircle = (String) group.circle;
      Set members = (Set) group.memberIds;
      if (Compare.equal(circle, groupCircle) && Compare.equal(fields.get("roster"), String.valueOf(group.rosterId)) && ListUtil.contains(members, fields.get("sender")) && ListUtil.contains(members, fields.get("recipient")) && (!toLocal || Compare.equal(fields.get("recipient"), this.localId))) {
         return fields;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
      return null;
   }

   /**
    * Hides a local object, revokes the views and offers that name it, and stores a signed
    * WITHDRAWN record.
    */
   public final void withdraw(String objectId) {
      LinkedHashMap pending = this.pendingWithdrawals;
      Envelope queued = (Envelope) pending.get(objectId);
      // An envelope still queued from an earlier failed write is written again as it stands,
      // without re-signing or re-counting.
      if (queued != null) {
         this.persist(toRecord(TextUtil.concat("withdraw:", objectId), "WITHDRAWN", queued, new byte[0]), new StoreCallback(this, 0));
         pending.remove(objectId);
         return;
      }

      this.findLocalObject(objectId);
      Map base = this.baseFields("WITHDRAWN", this.localId);
      Map object = Collections.singletonMap("object", objectId);
      LinkedHashMap all = MapUtil.plus(base, object);
      Envelope envelope = this.codec.signMessage(all);
      String session = this.session;
      // The catalog token and count change only while a session exists.
      String token = session != null ? withdrawnToken(session, objectId) : null;
      if (token != null && this.withdrawCount == Long.MAX_VALUE) {
         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return;
      }

      // The object is hidden and the envelope queued before the write. If persist throws, the
      // object stays hidden and the next call retries the write.
      this.withdrawn.add(objectId);
      pending.put(objectId, envelope);
      if (token != null) {
         this.withdrawCount += 1L;
         RecentRoots roots = this.recentRoots;
         // The newest token goes first and only four are kept, matching the four root slots in
         // computeCatalog.
         roots.addFirst(token);
         while (roots.count > 4) {
            roots.removeLast();
         }
      }

      Iterator views = this.viewLeases.entrySet().iterator();
      while (views.hasNext()) {
         Map.Entry entry = (Map.Entry) views.next();
         if (Compare.equal(((IssuedView) entry.getValue()).grant.fields.get("object"), objectId)) {
            views.remove();
         }
      }

      Iterator grants = this.copyGrants.entrySet().iterator();
      while (grants.hasNext()) {
         Map.Entry entry = (Map.Entry) grants.next();
         if (Compare.equal(((Envelope) entry.getValue()).fields.get("object"), objectId)) {
            grants.remove();
         }
      }

      this.persist(toRecord(TextUtil.concat("withdraw:", objectId), "WITHDRAWN", envelope, new byte[0]), new StoreCallback(this, 1));
      pending.remove(objectId);
   }

   /**
    * Checks a COPY_OFFER received from a peer. The peer must be current, the offer must expire
    * within 60 s, its purpose must be KEEP, and the object must be well formed. A PDF is refused
    * under long lease. A stored "copy:" record for the same delivery means the copy was already
    * received.
    */
   public final synchronized void checkCopyOffer(Envelope envelope) {
      LinkedHashSet keys = SetOps.plus(SetOps.plus(this.allowedKeys, OBJECT_KEYS), ByteArrays.setOf(new String[]{"delivery", "purpose"}));
      Map fields = this.verifyEnvelope(envelope, true);
      this.checkShape(fields, "COPY_OFFER", keys);
      this.requirePeer((String) MapUtil.getValue(fields, "sender"));
      this.checkPeerReply(fields, true, 60000L);
      if (!Compare.equal(fields.get("purpose"), "KEEP")) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }

      ObjectDescription object = this.parseObject(fields);
      if (this.longLease && object.media == ObjectKind.PDF) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      for (Object item : this.store.entries()) {
         if (Compare.equal(((StoredRecord) item).name, "copy:" + MapUtil.getValue(fields, "delivery"))) {
            throw new RejectedOperationException(ErrorCode3.REPLAY);
         }
      }
   }

   /**
    * Drops all live state tied to a peer and bumps its counter, which stales any commit ticket.
    * Continuity history, peerSessions and the local continuity are left to the caller.
    */
   public final void forgetPeer(String peer) {
      this.leases.remove(peer);
      this.bumpCounter(peer);
      this.peerInfo.remove(peer);
      LinkedHashMap requests = this.requests;
      Iterator pending = requests.entrySet().iterator();
      while (pending.hasNext()) {
         Map.Entry entry = (Map.Entry) pending.next();
         if (Compare.equal(((Envelope) entry.getValue()).fields.get("recipient"), peer)) {
            pending.remove();
         }
      }

      // Epochs are kept only for requests that are still pending.
      this.withdrawals.keySet().retainAll(requests.keySet());
      this.dropPreviews(new PeerPreviewFilter(0, peer));
      Iterator transfers = this.partialTransfers.values().iterator();
      while (transfers.hasNext()) {
         PartialTransfer transfer = (PartialTransfer) transfers.next();
         if (Compare.equal(transfer.key.owner, peer)) {
            transfers.remove();
            transfer.wipe();
         }
      }

      this.peerWindows.remove(peer);
      AtomicReference channel = (AtomicReference) this.latestChannels.get(peer);
      if (channel != null) {
         channel.set(null);
      }

      Iterator views = this.viewLeases.entrySet().iterator();
      while (views.hasNext()) {
         Map.Entry entry = (Map.Entry) views.next();
         if (Compare.equal(((IssuedView) entry.getValue()).grant.fields.get("recipient"), peer)) {
            views.remove();
         }
      }

      Iterator grants = this.copyGrants.entrySet().iterator();
      while (grants.hasNext()) {
         Map.Entry entry = (Map.Entry) grants.next();
         if (Compare.equal(((Envelope) entry.getValue()).fields.get("recipient"), peer)) {
            grants.remove();
         }
      }

      Iterator notices = this.recentNotices.entrySet().iterator();
      while (notices.hasNext()) {
         Map.Entry entry = (Map.Entry) notices.next();
         if (Compare.equal(((RecentNotice) entry.getValue()).notice.peer, peer)) {
            notices.remove();
         }
      }

      this.lastReceipts.remove(peer);
   }

   /**
    * Accepts a peer's reply only if the request's recorded epoch is at least the window's
    * validFrom. The peer's catalog window must belong to the reply's session and must not list
    * this object's token as withdrawn. For example, with validFrom 9 an epoch of 7 throws STALE.
    */
   public final void checkPeerWindow(Map response, Map request, String token) {
      Object recipient = MapUtil.getValue(request, "recipient");
      RecipientGroup peerWindow = (RecipientGroup) this.peerWindows.get(recipient);
      if (peerWindow == null || !Compare.equal(peerWindow.name, response.get("session"))) {
         peerWindow = null;
      }

      Object id = MapUtil.getValue(request, "id");
      Long epoch = (Long) this.withdrawals.get(id);
      if (peerWindow != null && epoch != null && !peerWindow.members.contains(token) && epoch >= peerWindow.validFrom) {
         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STALE);
   }

   /**
    * Needs a registry and a counted peer. A fresh local continuity makes replies bound to the old
    * one fail.
    */
   public final synchronized void revokePeer(String peer) {
      PeerGroupState registry = this.registry;
      if (registry == null) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      if (!this.counters.containsKey(peer)) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }

      this.forgetPeer(peer);
      this.continuities.put(peer, newUuid());
      registry.expire(peer);
   }

   /**
    * Builds the catalog string that parseCatalog reads. For example, withdrawCount 2 with two
    * roots gives "0000000000000000.0000000000000002.<r1>.<r2>.0000000000000000.0000000000000000".
    * Empty root slots are zero-filled.
    */
   public final String computeCatalog() {
      List head = Lists.listOf(new String[]{"0000000000000000", String.format("%016x", Arrays.copyOf(new Object[]{Long.valueOf(this.withdrawCount)}, 1))});
      ArrayList roots = new ArrayList<>(4);
      for (int i = 0; i < 4; i++) {
         String root = (String) ListUtil.getOrNull(this.recentRoots, i);
         if (root == null) {
            root = "0000000000000000";
         }

         roots.add(root);
      }

      return ListUtil.joinToString(ListUtil.plus(head, roots), ".", null, 62);
   }

   /**
    * Reading the clock here has the same side effects as any currentTime call.
    */
   public final synchronized boolean isActive() {
      return !this.closed && this.session != null && this.currentTime() < this.sessionExpiry;
   }

   /**
    * Enforced only under long lease. Counts the UTF-8 bytes of each code point: "a" is 1, "é" is
    * 2, "€" is 3, and a supplementary character is 4. So "aé" counts 3.
    */
   public final void checkUtf8Length(int limit, String text) {
      if (this.longLease) {
         int bytes = 0;
         int codePoint;
         for (int index = 0; index < text.length(); index += Character.charCount(codePoint)) {
            codePoint = text.codePointAt(index);
            bytes += codePoint < 128 ? 1 : codePoint < 2048 ? 2 : codePoint < 65536 ? 3 : 4;
         }

         if (bytes > limit) {
            ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         }
      }
   }

   /**
    * Linear scan of the views issued to one peer.
    */
   public final int countViews(String peer) {
      Collection views = this.viewLeases.values();
      int count = 0;
      for (Object view : views) {
         if (Compare.equal(((IssuedView) view).grant.fields.get("recipient"), peer)) {
            count++;
         }
      }

      return count;
   }

   /**
    * Returns the live session id. An expired one resets all peer state and is nulled before
    * EXPIRED is thrown. With no session at all, NOT_PRESENT is thrown.
    */
   public final String requireSession() {
      this.checkOpen();
      String session = this.session;
      if (session != null) {
         if (this.currentTime() < this.sessionExpiry) {
            return session;
         }

         this.reset();
         this.session = null;
         ThrowHelpers.throwWrapped(ErrorCode3.EXPIRED);
         return null;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.NOT_PRESENT);
      return null;
   }

   /**
    * Returns the peer's live presence. Expired presence throws EXPIRED; when timed, the peer's
    * state is first forgotten and a new continuity made.
    */
   public final PeerPresence requirePeer(String peer) {
      this.requireSession();
      boolean timed = this.timed;
      if (timed) {
         this.checkNotExhausted(peer);
      }

      PeerPresence presence = this.requirePeerInfo(peer);
      if (this.currentTime() >= presence.expires) {
         if (timed) {
            this.refreshPeer(this.currentTime(), peer);
         }

         ThrowHelpers.throwWrapped(ErrorCode3.EXPIRED);
         return null;
      }

      return presence;
   }

   /**
    * Applies only to our own outgoing PREVIEW. It cancels the request and discards the partial
    * parts the filter picks out.
    */
   public final synchronized void abandonPreview(Envelope envelope) {
      Map fields = envelope.fields;
      if (Compare.equal(fields.get("kind"), "PREVIEW") && Compare.equal(fields.get("sender"), this.localId)) {
         this.cancelPreviewRequest(envelope);
         this.dropPartials(new RecipientObjectFilter(fields, 0));
      }
   }

   /**
    * Checks a message a peer sent in reply to us. It must name our session and expire within the
    * window. With current set, it must also carry the peer's known session and, when timed, its
    * known continuity. Timed replies must always echo our continuity for the sender.
    */
   public final void checkPeerReply(Map fields, boolean current, long window) {
      if (!Compare.equal(fields.get("peerSession"), this.requireSession())) {
         ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         return;
      }

      this.checkExpiry(window, fields);
      if (current && !Compare.equal(fields.get("session"), this.requirePeer((String) MapUtil.getValue(fields, "sender")).session)) {
         ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         return;
      }

      if (this.timed) {
         String sender = (String) MapUtil.getValue(fields, "sender");
         this.refreshPeer(this.currentTime(), sender);
         this.checkNotExhausted(sender);
         if (!Compare.equal(fields.get("peerContinuity"), this.continuityFor(sender)) || current && !Compare.equal(fields.get("continuity"), this.requirePeer(sender).continuity)) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         }
      }
   }

   /** A PREVIEW_REPLY body (the grant as authorization and the part's bytes as payload), handed to receivePreview. */
   public final PreviewResult decodePreview(DecodedReply reply) {
      DualHolder decoded = RpcCodec.decodePayloadEnvelope(reply.body);
      return this.receivePreview(new Pair(decoded.first, (PayloadBytes) decoded.second));
   }

   /**
    * Takes a PREVIEW_GRANT and its bytes for one part. It either stores a finished preview or
    * keeps the part for assembly, and throws on any mismatch.
    */
   public final synchronized PreviewResult receivePreview(Pair payload) {
      if (!this.presenceBound) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      // The pending request is looked up leniently, without throwing. That way the finally block
      // can always retire it, so each request is answered at most once whatever happens.
      this.sweepExpired();
      Map fields = this.verifyEnvelope((Envelope) payload.first, true);
      String requestId = (String) fields.get("request");
      Envelope pending;
      if (requestId == null || (pending = (Envelope) this.requests.get(requestId)) == null || !Compare.equal(pending.fields.get("kind"), "PREVIEW") || !Compare.equal(pending.fields.get("recipient"), fields.get("sender"))) {
         pending = null;
      }

      try {
         byte[] data = null;
         try {
            this.checkShape(fields, "PREVIEW_GRANT", SetOps.plus(this.allowedKeys, PREVIEW_GRANT_KEYS));
            if (!Compare.equal(fields.get("purpose"), "PREVIEW")) {
               throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
            }

            Envelope request = this.findPending((String) MapUtil.getValue(fields, "request"), "PREVIEW");
            String objectId = (String) MapUtil.getValue(request.fields, "object");
            // Mask 12 includes bit 4, so the peer must be current.
            verifyResponse(this, fields, request.fields, 12);
            if (!Compare.equal(fields.get("object"), objectId)) {
               throw new RejectedOperationException(ErrorCode3.STALE);
            }

            int part = parsePart(fields);
            if (!Compare.equal(fields.get("part"), request.fields.get("part"))) {
               throw new RejectedOperationException(ErrorCode3.INVALID);
            }

            // Rebuilding the description and comparing it with the fields rejects non-canonical
            // numbers. A revision of "01" parses as 1 but rebuilds as "1", so it fails.
            ObjectDescription object = this.parseObject(fields);
            Map described = describeObject(object);
            for (Object item : described.entrySet()) {
               Map.Entry entry = (Map.Entry) item;
               String key = (String) entry.getKey();
               String value = (String) entry.getValue();
               if (!Compare.equal(fields.get(key), value)) {
                  throw new RejectedOperationException(ErrorCode3.INVALID);
               }
            }

            ImageDetail detail = part == 0 ? ImageDetail.THUMB : ImageDetail.DETAIL;
            PreviewTier tier = parseTier(fields, object, detail);
            data = ((PayloadBytes) payload.second).bytes();
            // detail parts are fixed 16 KiB slices of the tier
            int expected = tier.size;
            if (part != 0) {
               expected = Ranges.coerceIn(expected - (part - 1) * 16384, 0, 16384);
            }

            if (data.length != expected) {
               throw new RejectedOperationException(ErrorCode3.INVALID);
            }

            // The token is derived from the peer's session, so it matches roots the peer lists in
            // its catalog for that session.
            String token = withdrawnToken((String) MapUtil.getValue(fields, "session"), objectId);
            this.checkPeerWindow(fields, request.fields, token);
            if (detail == ImageDetail.THUMB) {
               if (!HashUtil.digestHex(data).equals((String) tier.digest)) {
                  throw new RejectedOperationException(ErrorCode3.INVALID);
               }

               PayloadValidator.verifyPayload(object, detail, (String) tier.mime, data, (List) tier.pageBytes, tier.pageCount);
               // A "none" tier finishes without storing anything.
               if (((String) tier.mime).equals("none")) {
                  return new PreviewResult(detail, part, null, true);
               }

               Map requestFields = request.fields;
               // Checked again just before storing, so the preview is stored only if the reply
               // still holds after the payload checks.
               verifyResponse(this, fields, requestFields, 12);
               this.checkPeerWindow(fields, requestFields, token);
               long clock = this.lastClock;
               String id = (String) MapUtil.getValue(request.fields, "id");
               this.storePreview(id, (Envelope) payload.first, object, data, token, detail, tier, clock);
               return new PreviewResult(detail, part, id, true);
            }

            return this.assemblePart(fields, request.fields, (Envelope) payload.first, object, part, data, token, tier);
         } catch (RejectedOperationException e) {
            if (data != null) {
               Arrays.fill(data, 0, data.length, (byte) 0);
            }

            if (pending != null) {
               Map pendingFields = pending.fields;
               this.dropPartials(new RecipientObjectFilter(pendingFields, 1));
            }

            throw e;
         }
      } finally {
         if (pending != null) {
            String id = (String) MapUtil.getValue(pending.fields, "id");
            if (id != null) {
               this.requests.remove(id);
               this.withdrawals.remove(id);
            }
         }
      }
   }

   /**
    * Creates the local continuity for a peer on first use. Exhausted or unknown peers fail before
    * one is made.
    */
   public final String continuityFor(String peer) {
      this.checkNotExhausted(peer);
      LinkedHashMap continuities = this.continuities;
      Object continuity = continuities.get(peer);
      if (continuity == null) {
         continuity = newUuid();
         continuities.put(peer, continuity);
      }

      return (String) continuity;
   }

   /**
    * Accepts a receipt from a peer and stores it. The receipt must name a subject we sent to that
    * peer and carry the digest of that subject's signature.
    */
   public final synchronized void acceptReceipt(Envelope envelope) {
      this.checkOpen();
      Map fields = this.verifyEnvelope(envelope, true);
      String kind = (String) fields.get("kind");
      if (!ListUtil.contains(ByteArrays.setOf(new String[]{"COPY_RECEIPT", "COMMENT_RECEIPT"}), kind) || !Compare.equal(fields.keySet(), RECEIPT_KEYS) || !Compare.equal(fields.get("result"), "COMMITTED")) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      Envelope subject;
      if (!Compare.equal(kind, "COPY_RECEIPT")) {
         // A comment receipt must name a pending COMMENT request.
         subject = (Envelope) this.requests.get(fields.get("subject"));
         if (subject == null || !Compare.equal(subject.fields.get("kind"), "COMMENT")) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }
      } else {
         // A copy receipt must name a stored COPY_SENT grant, which is revalidated before it is
         // used.
         StoredRecord sent = null;
         for (Object item : this.store.entries()) {
            if (Compare.equal(((StoredRecord) item).name, "sent:" + MapUtil.getValue(fields, "subject"))) {
               sent = (StoredRecord) item;
               break;
            }
         }

         if (sent == null) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         this.validateEntry(sent);
         subject = parseSignedEntry(sent);
      }

      if (!Compare.equal(subject.fields.get("recipient"), fields.get("sender")) || !HashUtil.digestHex(subject.signature()).equals(fields.get("authorization"))) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }

      // A comment request is retired only after its receipt has been written.
      this.persist(toRecord("receipt:" + MapUtil.getValue(fields, "subject"), "RECEIPT", envelope, new byte[0]), new StoreCallback(this, 3));
      if (Compare.equal(kind, "COMMENT_RECEIPT")) {
         this.requests.remove(fields.get("subject"));
      }
   }

   /**
    * Called before a view is added. It removes the peer's views with the smallest usedAt until
    * fewer than 64 remain, so the new view brings the count back to 64.
    */
   public final void evictViews(String peer) {
      while (this.countViews(peer) >= 64) {
         LinkedHashMap views = this.viewLeases;
         ArrayList own = new ArrayList<>();
         for (Object entry : views.entrySet()) {
            if (Compare.equal(((IssuedView) ((Map.Entry) entry).getValue()).grant.fields.get("recipient"), peer)) {
               own.add(entry);
            }
         }

         // drop the view that was issued first
         Iterator iterator = own.iterator();
         Map.Entry oldest = null;
         if (iterator.hasNext()) {
            oldest = (Map.Entry) iterator.next();
            long oldestIssued = ((IssuedView) oldest.getValue()).usedAt;
            while (iterator.hasNext()) {
               Map.Entry candidate = (Map.Entry) iterator.next();
               long issued = ((IssuedView) candidate.getValue()).usedAt;
               // A strict comparison, so of equal usedAt values the first in insertion order is
               // removed.
               if (oldestIssued > issued) {
                  oldest = candidate;
                  oldestIssued = issued;
               }
            }
         }

         if (oldest == null) {
            break;
         }

         views.remove(oldest.getKey());
      }
   }

   /**
    * Expired ids are swept first, so they free room. A seen id throws REPLAY, and a full table of
    * 128 live ids throws LIMIT.
    */
   public final void checkPreviewReplay(Map fields) {
      this.sweepExpired();
      Object id = MapUtil.getValue(fields, "id");
      LinkedHashMap seen = this.previewRequests;
      if (!seen.containsKey(id)) {
         if (seen.size() < 128) {
            return;
         }

         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.REPLAY);
   }

   /**
    * The counter saturates at Long.MAX_VALUE, and reaching it marks the peer exhausted for good.
    */
   public final void bumpCounter(String peer) {
      AtomicLong counter = (AtomicLong) MapUtil.getValue(this.counters, peer);
      long value = counter.get();
      if (value < Long.MAX_VALUE) {
         counter.set(value + 1L);
      }

      if (counter.get() == Long.MAX_VALUE) {
         this.exhausted.add(peer);
      }
   }

   public final long currentTime() {
      long now = this.reporter.now();
      // the clock must never run backwards or reach the reserved top range
      if (now >= 0L && now >= this.lastClock && now <= 9223372036854765807L) {
         try {
            this.ledger.advance(now);
         } catch (Exception e) {
            // A ledger failure or an out-of-range clock closes the session permanently and clears
            // all state.
            this.reset();
            this.session = null;
            this.closed = true;
            ThrowHelpers.throwWrapped(ErrorCode3.CLOSED);
            return 0L;
         }

         this.lastClock = now;
         PeerGroupState registry = this.registry;
         // Each clock read revokes every peer whose registry deadline has passed. A deadline of 0
         // means none.
         if (registry != null) {
            for (String peer : (Set<String>) this.counters.keySet()) {
               long deadline = registry.lookupEntry(peer).until;
               if (deadline > 0L && now >= deadline) {
                  this.revokePeer(peer);
               }
            }
         }

         return now;
      }

      this.reset();
      this.session = null;
      this.closed = true;
      ThrowHelpers.throwWrapped(ErrorCode3.CLOSED);
      return 0L;
   }

   /**
    * Answers a PRESENCE_REQUEST. Mask 2 checks the sender without requiring it to be current. When
    * timed, that records the sender's session and continuity through trackPeerSession.
    */
   public final Envelope answerPresence(Envelope envelope) {
      Envelope reply;
      synchronized (this) {
         LinkedHashSet keys = SetOps.plus(this.allowedKeys, EmptySet.INSTANCE);
         Map fields = this.verifyEnvelope(envelope, true);
         this.checkShape(fields, "PRESENCE_REQUEST", keys);
         verifyIncomingDefaults(this, fields, null, false, 2);
         String sender = (String) MapUtil.getValue(fields, "sender");
         ValuePair request = new ValuePair("request", MapUtil.getValue(fields, "id"));
         Map base = MapUtil.mapOf(request, new ValuePair("peerSession", MapUtil.getValue(fields, "session")));
         Map continuity;
         if (this.timed) {
            // The request's continuity is echoed as peerContinuity. checkOutgoing later compares
            // it with what trackPeerSession stored.
            continuity = Collections.singletonMap("peerContinuity", MapUtil.getValue(fields, "continuity"));
         } else {
            continuity = Empty2.INSTANCE;
         }

         LinkedHashMap merged = MapUtil.plus(base, continuity);
         Map catalog;
         if (this.longLease) {
            ValuePair catalogPair = new ValuePair("catalog", this.computeCatalog());
            String features = this.presenceBound && this.profile == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1 ? "0001" : "0000";
            catalog = MapUtil.mapOf(catalogPair, new ValuePair("features", features));
         } else {
            catalog = Empty2.INSTANCE;
         }

         // Timed replies live up to 5 s, capped by session end. Untimed replies are also capped by
         // the request's expiry.
         reply = this.createEnvelope("PRESENCE", sender, MapUtil.plus(merged, catalog), this.timed ? Math.min(this.sessionExpiry, Math.addExact(this.currentTime(), 5000L)) : Math.min(this.expiryOf(fields), Math.min(this.sessionExpiry, Math.addExact(this.currentTime(), 5000L))));
      }

      return reply;
   }

   /**
    * Null when the record has no reservation. A reservation naming ourselves or a non-member
    * throws STORAGE.
    */
   public final String reservedRecipient(StoredRecord record) {
      if (!record.fields.containsKey("reservedFor")) {
         return null;
      }

      String reserved = (String) MapUtil.getValue(record.fields, "reservedFor");
      if (!Compare.equal(reserved, this.localId) && ((Set) this.group.memberIds).contains(reserved)) {
         return reserved;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
      return null;
   }

   /**
    * Collects detail parts 1 to 4 of one tier. The parts are keyed by peer, peer session,
    * continuity, object, revision and tier digest. The preview is verified and stored when the
    * last part arrives.
    */
   public final PreviewResult assemblePart(Map fields, Map requestFields, Envelope envelope, ObjectDescription object, int part, byte[] data, String token, PreviewTier tier) {
      String mime = (String) tier.mime;
      String sender = (String) MapUtil.getValue(fields, "sender");
      String session = (String) MapUtil.getValue(fields, "session");
      String continuity = (String) MapUtil.getValue(fields, "continuity");
      String objectId = (String) MapUtil.getValue(fields, "object");
      String revision = (String) MapUtil.getValue(fields, "revision");
      String digest = (String) tier.digest;
      int size = tier.size;
      AssemblyKey key = new AssemblyKey(sender, session, continuity, objectId, revision, digest);
      LinkedHashMap tierFields = new LinkedHashMap<>();
      // Every part of one transfer must carry identical object and tier fields.
      for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
         String name = (String) entry.getKey();
         if (TIER_KEYS.contains(name)) {
            tierFields.put(entry.getKey(), entry.getValue());
         }
      }

      LinkedHashMap transfers = this.partialTransfers;
      PartialTransfer transfer = (PartialTransfer) transfers.get(key);
      if (transfer == null) {
         // only one tier of an object may be assembled per peer session at a time
         for (AssemblyKey other : (Set<AssemblyKey>) transfers.keySet()) {
            if (Compare.equal(other.owner, key.owner) && Compare.equal(other.session, key.session) && Compare.equal(other.continuity, key.continuity) && Compare.equal(other.objectId, key.objectId)) {
               ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
               return null;
            }
         }
      }

      // A part that was already received, or tier fields that differ, throw INVALID.
      if (transfer != null && (!transfer.tierFields.equals(tierFields) || transfer.parts[part - 1] != null)) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return null;
      }

      if (transfer == null && transfers.size() >= 8) {
         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return null;
      }

      // Missing slots are counted before this part is placed; a new transfer counts all four. More
      // than one missing means this part is not the last.
      int missing;
      if (transfer != null) {
         missing = 0;
         for (byte[] existing : transfer.parts) {
            if (existing == null) {
               missing++;
            }
         }
      } else {
         missing = 4;
      }

      ImageDetail detail = ImageDetail.DETAIL;
      if (missing > 1) {
         verifyResponse(this, fields, requestFields, 12);
         this.checkPeerWindow(fields, requestFields, token);
         long clock = this.lastClock;
         if (transfer == null) {
            transfer = new PartialTransfer(key, tierFields, token, clock);
            transfers.put(key, transfer);
         }

         transfer.parts[part - 1] = data;
         transfer.touchedAt = clock;
         return new PreviewResult(detail, part, null, false);
      }

      // When only one slot was missing, it must be this part, because duplicates were rejected
      // above. For example, parts arriving 2, 1, 4, 3 complete on part 3.
      if (transfer != null) {
         transfers.remove(key);
         byte[][] parts = transfer.parts;
         parts[part - 1] = data;
         byte[] whole = new byte[size];
         int offset = 0;
         for (byte[] piece : parts) {
            if (piece == null) {
               ThrowHelpers.throwIllegalState("Required value was null.");
               return null;
            }

            ByteArrays.copyInto(offset, 12, piece, whole);
            offset += piece.length;
         }

         transfer.wipe();
         try {
            // The joined length and digest must match the tier before the payload checks run. If
            // anything fails, the joined copy is zeroed.
            if (offset == size && HashUtil.digestHex(whole).equals(digest)) {
               PayloadValidator.verifyPayload(object, detail, mime, whole, (List) tier.pageBytes, tier.pageCount);
               if (mime.equals("none")) {
                  return new PreviewResult(detail, part, null, true);
               }

               verifyResponse(this, fields, requestFields, 12);
               this.checkPeerWindow(fields, requestFields, token);
               long clock = this.lastClock;
               String id = (String) MapUtil.getValue(requestFields, "id");
               this.storePreview(id, envelope, object, whole, token, detail, tier, clock);
               return new PreviewResult(detail, part, id, true);
            }

            throw new RejectedOperationException(ErrorCode3.INVALID);
         } catch (RejectedOperationException e) {
            Arrays.fill(whole, 0, size, (byte) 0);
            throw e;
         }
      }

      ThrowHelpers.throwIllegalState("Required value was null.");
      return null;
   }

   /**
    * Records the session and continuity a peer presents. A continuity the peer already retired
    * throws STALE.
    */
   public final AccountEntry trackPeerSession(Map fields) {
      String sender = (String) MapUtil.getValue(fields, "sender");
      String session = (String) MapUtil.getValue(fields, "session");
      String continuity = (String) MapUtil.getValue(fields, "continuity");
      AccountEntry entry = new AccountEntry(session, continuity);
      LinkedHashMap seen = this.seenContinuities;
      Set known = (Set) seen.get(sender);
      Set none = EmptySet.INSTANCE;
      // a continuity that was already retired may never be reused
      if (!(known == null ? none : known).contains(continuity)) {
         LinkedHashMap sessions = this.peerSessions;
         AccountEntry previous = (AccountEntry) sessions.get(sender);
         // A changed pair starts the peer over. Its state is forgotten and the old continuity
         // retired, which can exhaust the peer. The new continuity must then differ from the
         // retired ones. For example, with (s1, c1) known, (s2, c1) fails and (s2, c2) is
         // accepted.
         if (previous != null && !previous.equals(entry)) {
            this.forgetPeer(sender);
            this.rememberContinuity(sender, previous.continuity);
            this.checkNotExhausted(sender);
            Set knownNow = (Set) seen.get(sender);
            if ((knownNow != null ? knownNow : none).contains(continuity)) {
               ThrowHelpers.throwWrapped(ErrorCode3.STALE);
               return null;
            }
         }

         sessions.put(sender, entry);
         return entry;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STALE);
      return null;
   }

   /**
    * Checks an inbound message. The session must be live, the message must expire within 5 s and
    * must not come from us. When timed, it must carry valid timing and not come from a blocked
    * peer session.
    */
   public final void verifyIncoming(Map fields, String objectId, boolean current) {
      String session = this.requireSession();
      this.checkExpiry(5000L, fields);
      if (Compare.equal(fields.get("sender"), this.localId)) {
         ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
         return;
      }

      boolean timed = this.timed;
      if (timed) {
         this.checkTiming(fields);
         String sender = (String) MapUtil.getValue(fields, "sender");
         this.refreshPeer(this.currentTime(), sender);
         this.checkNotExhausted(sender);
         ValuePair pair = new ValuePair(sender, MapUtil.getValue(fields, "session"));
         if (this.blockedPairs.contains(pair)) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
            return;
         }

         // A non-current message, such as a PRESENCE_REQUEST, is how a peer's new session is
         // learned.
         if (!current) {
            this.trackPeerSession(fields);
         }
      }

      if (current) {
         PeerPresence presence = this.requirePeer((String) MapUtil.getValue(fields, "sender"));
         if (!Compare.equal(fields.get("peerSession"), session) || !Compare.equal(fields.get("session"), presence.session)) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
            return;
         }

         if (timed && (!Compare.equal(fields.get("continuity"), presence.continuity) || !Compare.equal(fields.get("peerContinuity"), this.continuityFor((String) MapUtil.getValue(fields, "sender"))))) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
            return;
         }
      }

      // When an object is named, it must still be visible and not reserved for another member.
      if (objectId != null) {
         this.findObjectFor(objectId, (String) MapUtil.getValue(fields, "sender"));
      }
   }

   /**
    * Applies a peer's catalog. Only a higher count for the same session changes anything. A new
    * session starts from an empty window with version 0.
    */
   public final void applyCatalog(String peer, String session, CatalogState catalog) {
      long count = catalog.count;
      LinkedHashMap windows = this.peerWindows;
      RecipientGroup peerWindow = (RecipientGroup) windows.get(peer);
      if (peerWindow == null || !Compare.equal(peerWindow.name, session)) {
         peerWindow = null;
      }

      if (peerWindow == null || count > peerWindow.version) {
         long previous = peerWindow != null ? peerWindow.version : 0L;
         if (peerWindow == null) {
            peerWindow = new RecipientGroup(session, new LinkedHashSet<>());
         }

         AbstractCollection roots = peerWindow.members;
         ArrayList latest = (ArrayList) catalog.roots;
         // Each root is moved to the end of the set, so the most recent stay. The set is capped at
         // 64, dropping the oldest.
         for (Object item : latest) {
            String root = (String) item;
            roots.remove(root);
            roots.add(root);
            while (roots.size() > 64) {
               roots.remove(ListUtil.first(roots));
            }
         }

         // too many withdrawals were missed to tell which previews are affected
         if (count - previous > 4L) {
            peerWindow.validFrom = count;
            this.dropPreviews(new PeerPreviewFilter(1, peer));
            Iterator transfers = this.partialTransfers.values().iterator();
            while (transfers.hasNext()) {
               PartialTransfer transfer = (PartialTransfer) transfers.next();
               if (Compare.equal(transfer.key.owner, peer)) {
                  transfers.remove();
                  transfer.wipe();
               }
            }
         } else {
            // Otherwise only the previews and parts the catalog's roots affect are dropped.
            this.dropPreviews(new CatalogFilter(peer, catalog, 0));
            this.dropPartials(new CatalogFilter(peer, catalog, 1));
         }

         peerWindow.version = count;
         windows.put(peer, peerWindow);
         AtomicReference channel = (AtomicReference) this.latestChannels.get(peer);
         if (channel != null) {
            // The snapshot is built from the window's roots as a set.
            channel.set(new ChannelSnapshot(session, ListUtil.toSet(roots)));
         }
      }
   }

   /**
    * Under long lease peers are shown the normalized title.
    */
   public final Map describeForPeer(StoredRecord record) {
      ObjectDescription object = this.parseObject(record.fields);
      return describeObject(this.longLease ? ObjectDescription.copy(object, normalizeTitle(object.title), null, 119) : object);
   }

   /**
    * A title as peers are shown it: the invisible blank code points become spaces, runs of
    * whitespace become one space, and the ends are trimmed.
    */
   public static String normalizeTitle(String title) {
      // A blank sets space only when something has already been written. Leading blanks therefore
      // vanish, and trailing ones are never emitted. For example, "  a \t b  " becomes "a b".
      StringBuilder out = new StringBuilder();
      boolean space = false;
      for (int i = 0; i < title.length(); i = title.offsetByCodePoints(i, 1)) {
         int codePoint = title.codePointAt(i);
         if (BLANK_CODE_POINTS.contains(codePoint) || Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) {
            space = out.length() > 0;
         } else {
            if (space) {
               out.append(' ');
               space = false;
            }
            out.appendCodePoint(codePoint);
         }
      }
      return out.toString();
   }

   /**
    * Returns the visible object. A reservation for another member throws UNAUTHORIZED.
    */
   public final StoredRecord findObjectFor(String objectId, String requester) {
      StoredRecord record = this.findLocalObject(objectId);
      String reserved = this.reservedRecipient(record);
      if (reserved != null && !reserved.equals(requester)) {
         ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
         return null;
      }

      return record;
   }

   /**
    * Answers an OPEN request, outside presence-bound mode, with an OPEN_GRANT and the object's
    * bytes, and records the view it issues.
    */
   public final Pair openObject(Envelope envelope) {
      synchronized (this) {
         if (this.presenceBound) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
         }

         Map fields = receiveRequest(this, envelope, "OPEN", SetFactories.setOf("object"));
         this.sweepExpired();
         String sender = (String) MapUtil.getValue(fields, "sender");
         if (this.longLease) {
            if (this.openRequests.size() >= 64) {
               throw new RejectedOperationException(ErrorCode3.LIMIT);
            }

            // Under long lease, 704 views in total are allowed. A sender that already holds 64 may
            // still open, since evictViews then replaces one of its own views.
            if (this.viewLeases.size() >= 704 && this.countViews(sender) < 64) {
               throw new RejectedOperationException(ErrorCode3.LIMIT);
            }
         } else if (this.viewLeases.size() >= 64 || this.openRequests.size() >= 64) {
            throw new RejectedOperationException(ErrorCode3.LIMIT);
         }

         // Request ids already served are refused until sweepExpired drops them.
         if (this.openRequests.containsKey(MapUtil.getValue(fields, "id"))) {
            throw new RejectedOperationException(ErrorCode3.REPLAY);
         }

         StoredRecord record = this.findObjectFor((String) MapUtil.getValue(fields, "object"), sender);
         Map described = describeObject(this.parseObject(record.fields));
         ValuePair request = new ValuePair("request", MapUtil.getValue(fields, "id"));
         ValuePair purpose = new ValuePair("purpose", "VIEW");
         ValuePair peerSession = new ValuePair("peerSession", MapUtil.getValue(fields, "session"));
         LinkedHashMap grantFields = MapUtil.plus(described, MapUtil.mapOf(request, purpose, peerSession));
         Envelope grant = this.createEnvelope("OPEN_GRANT", sender, grantFields, this.longLease ? Math.min(this.sessionExpiry, Math.addExact(this.currentTime(), 10000L)) : this.leaseExpiry(fields));
         Pair result = new Pair(grant, record.getPayload());
         // The peer must be current and the object still visible after the grant is built.
         verifyIncomingDefaults(this, fields, (String) MapUtil.getValue(record.fields, "object"), false, 4);
         long now = this.currentTime();
         if (now < this.expiryOf(grant.fields)) {
            this.openRequests.put(MapUtil.getValue(fields, "id"), this.expiryOf(fields));
            if (this.longLease) {
               this.evictViews(sender);
            }

            // The view is keyed by the OPEN request id. That id is what the peer later sends as
            // "view" in VIEW_RENEW.
            this.viewLeases.put(MapUtil.getValue(fields, "id"), new IssuedView(grant, this.expiryOf(grant.fields), now));
            return result;
         }

         throw new RejectedOperationException(ErrorCode3.EXPIRED);
      }
   }

   /**
    * The recipient may be the local id itself, as for WITHDRAWN records. Any non-member throws
    * UNAUTHORIZED.
    */
   public final Map baseFields(String kind, String recipient) {
      this.checkOpen();
      RosterMessage group = this.group;
      if (((Set) group.memberIds).contains(recipient)) {
         ValuePair[] pairs = new ValuePair[5];
         pairs[0] = new ValuePair("kind", kind);
         pairs[1] = new ValuePair("circle", (String) group.circle);
         pairs[2] = new ValuePair("roster", String.valueOf(group.rosterId));
         pairs[3] = new ValuePair("sender", this.localId);
         pairs[4] = new ValuePair("recipient", recipient);
         return MapUtil.mapOf(pairs);
      }

      ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
      return null;
   }

   /**
    * Returns the first visible record with this id; none throws STALE.
    */
   public final StoredRecord findLocalObject(String objectId) {
      ArrayList records = this.visibleLocalObjects();
      for (Object item : records) {
         if (Compare.equal(((StoredRecord) item).fields.get("object"), objectId)) {
            return (StoredRecord) item;
         }
      }

      ThrowHelpers.throwWrapped(ErrorCode3.STALE);
      return null;
   }

   /**
    * Starts a registry commit for a peer. The peer is present only if its registry deadline and
    * its presence are both live. Otherwise its state is reset first with a fresh continuity.
    */
   public final CommitTicket beginCommit(String peer) {
      CommitTicket ticket;
      synchronized (this) {
         PeerGroupState registry = this.registry;
         if (registry == null) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
         }

         this.checkNotExhausted(peer);
         String session = this.requireSession();
         this.sweepExpired();
         long now = this.currentTime();
         boolean present;
         PeerPresence presence;
         if (registry.lookupEntry(peer).until > now && (presence = (PeerPresence) this.peerInfo.get(peer)) != null && now < presence.expires) {
            present = true;
         } else {
            present = false;
         }

         if (!present) {
            this.forgetPeer(peer);
            this.continuities.put(peer, newUuid());
         }

         this.checkNotExhausted(peer);
         long counter = ((AtomicLong) MapUtil.getValue(this.counters, peer)).get();
         long sequence = registry.lookupEntry(peer).generation;
         // The ticket captures the counter and the registry generation. Any forgetPeer before
         // commit bumps the counter and makes the ticket stale.
         ticket = new CommitTicket(this, session, peer, counter, sequence, now, present);
         this.leases.put(peer, ticket);
      }

      return ticket;
   }

   /**
    * Also hides objects withdrawn in memory whose WITHDRAWN record is not yet stored.
    */
   public final ArrayList visibleLocalObjects() {
      Set hidden = this.withdrawn;
      boolean nothingHidden = hidden.isEmpty();
      ArrayList records = this.liveLocalObjects();
      if (nothingHidden) {
         return records;
      }

      ArrayList visible = new ArrayList<>();
      for (Object item : records) {
         if (!ListUtil.contains(hidden, ((StoredRecord) item).fields.get("object"))) {
            visible.add(item);
         }
      }

      return visible;
   }

   /**
    * Lists visible objects with comment counts, counted only under the PDF profile. The first
    * three entries in the iteration order get the flag set.
    */
   public final synchronized ArrayList listCatalog() {
      this.checkOpen();
      Map commentCounts;
      if (this.profile == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
         ArrayList comments = new ArrayList<>();
         for (Object item : this.store.entries()) {
            if (((StoredRecord) item).title.equals("COMMENT")) {
               comments.add(item);
            }
         }

         commentCounts = CborCodec.countGroups(new FieldExtractingIterable(0, comments));
      } else {
         commentCounts = Empty2.INSTANCE;
      }

      ArrayList records = this.visibleLocalObjects();
      ListWrapper newestFirst = new ListWrapper(1, records);
      ArrayList entries = new ArrayList<>(CollectionUtil.sizeOrDefault(newestFirst));
      Iterator iterator = newestFirst.iterator();
      int index = 0;
      while (iterator.hasNext()) {
         Object item = iterator.next();
         int next = index + 1;
         StoredRecord record = (StoredRecord) item;
         ObjectDescription object = this.parseObject(record.fields);
         Integer count;
         entries.add(new CatalogEntry(object, index < 3, (count = (Integer) commentCounts.get(object.id)) != null ? count.intValue() : 0, this.reservedRecipient(record), 8));
         index = next;
      }

      return entries;
   }

   /**
    * Removes the ticket only if it is still the peer's current one. An outdated ticket is ignored.
    */
   public final synchronized void releaseTicket(CommitTicket ticket) {
      if (this.registry == null) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      if ((ShareSession) ticket.owner == this && this.leases.get((String) ticket.peer) == ticket) {
         this.leases.remove((String) ticket.peer);
      }
   }

   /**
    * The time left must be in (0, window]. For example, with a 5 s window, a message due 6 s ahead
    * throws INVALID as too far out, and one due now throws EXPIRED.
    */
   public final void checkExpiry(long window, Map fields) {
      long remaining = this.expiryOf(fields) - this.currentTime();
      if (remaining > 0L) {
         if (remaining <= window) {
            return;
         }

         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.EXPIRED);
   }

   public final PeerPresence requirePeerInfo(String peer) {
      PeerPresence presence = (PeerPresence) this.peerInfo.get(peer);
      if (presence != null) {
         return presence;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.NOT_PRESENT);
      return null;
   }

   /**
    * Checks our own outgoing request. Its continuity must be ours for the recipient, and its
    * peerContinuity must be the peer's known continuity when current, or "-" otherwise.
    */
   public final void checkContinuity(Map fields, boolean current) {
      if (this.timed) {
         String recipient = (String) MapUtil.getValue(fields, "recipient");
         this.refreshPeer(this.currentTime(), recipient);
         this.checkNotExhausted(recipient);
         if (!Compare.equal(fields.get("continuity"), this.continuityFor(recipient)) || !Compare.equal(fields.get("peerContinuity"), current ? this.requirePeer(recipient).continuity : "-")) {
            ThrowHelpers.throwWrapped(ErrorCode3.STALE);
         }
      }
   }

   /**
    * Returns a member's counter. A saturated counter throws LIMIT and a non-member throws INVALID.
    */
   public final long counterFor(String peer) {
      AtomicLong counter = (AtomicLong) this.counters.get(peer);
      if (counter != null) {
         long value = counter.get();
         if (value != Long.MAX_VALUE) {
            return value;
         }

         ThrowHelpers.throwWrapped(ErrorCode3.LIMIT);
         return 0L;
      }

      ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
      return 0L;
   }

   /**
    * Checks an envelope we are about to send. It needs the exact key set for its kind, must come
    * from us to another member, and must carry the current session. It must expire within the
    * kind's window and stay bound to the peer's known session, continuity and object.
    */
   public final synchronized void checkOutgoing(Envelope envelope) {
      Map fields = this.verifyEnvelope(envelope, false);
      String kind = (String) MapUtil.getValue(fields, "kind");
      Set extra;
      switch (kind) {
         case "PRESENCE":
            extra = SetOps.minus(this.requestKeys, this.allowedKeys);
            break;
         case "VIEW_LEASE":
            if (this.presenceBound) {
               throw new RejectedOperationException(ErrorCode3.INVALID);
            }

            extra = ByteArrays.setOf(new String[]{"request", "view", "object", "digest"});
            break;
         case "PREVIEW_GRANT":
            if (!this.presenceBound) {
               throw new RejectedOperationException(ErrorCode3.INVALID);
            }

            extra = PREVIEW_GRANT_KEYS;
            break;
         case "COPY_GRANT":
            extra = SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"request", "delivery", "purpose"}));
            break;
         case "COPY_OFFER":
            extra = SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"delivery", "purpose"}));
            break;
         case "OPEN_GRANT":
            if (this.presenceBound) {
               throw new RejectedOperationException(ErrorCode3.INVALID);
            }

            extra = SetOps.plus(OBJECT_KEYS, ByteArrays.setOf(new String[]{"request", "purpose"}));
            break;
         default:
            throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      if (!Compare.equal(fields.keySet(), SetOps.plus(this.allowedKeys, extra)) || !Compare.equal(fields.get("sender"), this.localId) || Compare.equal(fields.get("recipient"), this.localId)) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }

      this.checkTiming(fields);
      if (!Compare.equal(fields.get("session"), this.requireSession())) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }

      // The window is 5 s by default, 60 s for copy offers, and 10 s for view leases and open
      // grants under long lease.
      long window = 5000L;
      if (kind.equals("COPY_OFFER")) {
         window = 60000L;
      } else if ((kind.equals("VIEW_LEASE") || kind.equals("OPEN_GRANT")) && this.longLease) {
         window = 10000L;
      }

      this.checkExpiry(window, fields);
      String recipient = (String) MapUtil.getValue(fields, "recipient");
      if (this.timed) {
         this.refreshPeer(this.currentTime(), recipient);
         this.checkNotExhausted(recipient);
         if (!Compare.equal(fields.get("continuity"), this.continuityFor(recipient)) || this.blockedPairs.contains(new ValuePair(recipient, MapUtil.getValue(fields, "peerSession")))) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         // A PRESENCE reply must echo the session and continuity the peer presented in its
         // request.
         if (kind.equals("PRESENCE")) {
            AccountEntry peer = (AccountEntry) this.peerSessions.get(recipient);
            if (peer == null) {
               throw new RejectedOperationException(ErrorCode3.STALE);
            }

            if (!Compare.equal(fields.get("peerSession"), peer.session) || !Compare.equal(fields.get("peerContinuity"), peer.continuity)) {
               throw new RejectedOperationException(ErrorCode3.STALE);
            }
         }
      }

      if (!kind.equals("PRESENCE")) {
         PeerPresence presence = this.requirePeer(recipient);
         if (!Compare.equal(fields.get("peerSession"), presence.session) || this.timed && !Compare.equal(fields.get("peerContinuity"), presence.continuity)) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         this.findObjectFor((String) MapUtil.getValue(fields, "object"), recipient);
      }
   }

   /**
    * Non-members throw UNAUTHORIZED. Otherwise the result is true only for an active session and a
    * peer with live presence that is not exhausted.
    */
   public final synchronized boolean isPeerReady(String peer) {
      if (!this.counters.containsKey(peer)) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }

      if (!this.isActive()) {
         return false;
      }

      this.sweepExpired();
      if (!this.exhausted.contains(peer)) {
         PeerPresence presence = (PeerPresence) this.peerInfo.get(peer);
         if (presence != null && this.currentTime() < presence.expires) {
            return true;
         }
      }

      return false;
   }

   /**
    * Confirms that an outgoing request went out unchanged. The pending copy must have identical
    * fields and signature bytes, with the session, expiry, peer session and continuities still
    * valid.
    */
   public final synchronized void confirmSent(Envelope envelope, boolean complete) {
      Map fields = this.verifyEnvelope(envelope, false);
      String kind = (String) MapUtil.getValue(fields, "kind");
      if (!Compare.equal(fields.keySet(), this.requestKeysFor(kind)) || !Compare.equal(fields.get("sender"), this.localId) || Compare.equal(fields.get("recipient"), this.localId)) {
         throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
      }

      this.checkTiming(fields);
      Envelope pending = this.findPending((String) MapUtil.getValue(fields, "id"), kind);
      if (!pending.fields.equals(fields) || !Arrays.equals(pending.signature(), envelope.signature())) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }

      if (!Compare.equal(fields.get("session"), this.requireSession())) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }

      this.checkExpiry(5000L, fields);
      if (!kind.equals("PRESENCE_REQUEST") && !Compare.equal(fields.get("peerSession"), this.requirePeer((String) MapUtil.getValue(fields, "recipient")).session)) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }

      this.checkContinuity(fields, !kind.equals("PRESENCE_REQUEST"));
      // Only CATALOG, COMMENTS and TABLE_LINE may be completed here, which retires the request.
      if (complete) {
         if (!ByteArrays.setOf(new String[]{"CATALOG", "COMMENTS", "TABLE_LINE"}).contains(kind)) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
         }

         this.requests.remove(MapUtil.getValue(fields, "id"));
      }
   }

   /**
    * A timed refresh can forget the recipient and remove the request, so the map is read again. A
    * missing request or wrong kind throws REPLAY.
    */
   public final Envelope findPending(String id, String kind) {
      LinkedHashMap requests = this.requests;
      Envelope pending = (Envelope) requests.get(id);
      if (pending != null) {
         if (this.timed) {
            String recipient = (String) MapUtil.getValue(pending.fields, "recipient");
            this.refreshPeer(this.currentTime(), recipient);
         }

         Envelope current = (Envelope) requests.get(id);
         if (current != null && Compare.equal(current.fields.get("kind"), kind)) {
            return current;
         }
      }

      ThrowHelpers.throwWrapped(ErrorCode3.REPLAY);
      return null;
   }

   /**
    * Generic inbound check for request kinds. Only a PRESENCE_REQUEST may come from a peer that is
    * not yet current.
    */
   public final synchronized void checkIncoming(Envelope envelope) {
      Map fields = this.verifyEnvelope(envelope, true);
      String kind = (String) MapUtil.getValue(fields, "kind");
      if (!Compare.equal(fields.keySet(), this.requestKeysFor(kind))) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      if (kind.equals("PREVIEW")) {
         parsePart(fields);
      }

      this.checkTiming(fields);
      this.verifyIncoming(fields, (String) fields.get("object"), !kind.equals("PRESENCE_REQUEST"));
   }

   /**
    * Serves one PREVIEW part. The source must be at the detail level the part needs, made from
    * this object's digest, and in a mime allowed for the kind.
    */
   public final synchronized Pair grantPreview(Envelope envelope, PreviewSource source) {
      if (!this.presenceBound) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      Map fields = receiveRequest(this, envelope, "PREVIEW", PREVIEW_KEYS);
      int part = parsePart(fields);
      this.checkPreviewReplay(fields);
      ObjectDescription object = this.parseObject(this.findObjectFor((String) MapUtil.getValue(fields, "object"), (String) MapUtil.getValue(fields, "sender")).fields);
      if (source.detail == (part == 0 ? ImageDetail.THUMB : ImageDetail.DETAIL) && Compare.equal(source.sourceDigest, object.digest) && PayloadValidator.isMimeAllowed(object.media, source.detail, source.mime)) {
         byte[] data = source.part(part);
         Pair result;
         try {
            String sender = (String) MapUtil.getValue(fields, "sender");
            Map described = describeObject(object);
            ValuePair[] pairs = new ValuePair[9];
            pairs[0] = new ValuePair("request", MapUtil.getValue(fields, "id"));
            pairs[1] = new ValuePair("purpose", "PREVIEW");
            pairs[2] = new ValuePair("peerSession", MapUtil.getValue(fields, "session"));
            pairs[3] = new ValuePair("part", String.valueOf(part));
            pairs[4] = new ValuePair("tierMime", source.mime);
            pairs[5] = new ValuePair("tierBytes", String.valueOf(source.size));
            pairs[6] = new ValuePair("tierDigest", source.digest);
            pairs[7] = new ValuePair("pageCount", String.valueOf(source.pageCount));
            String pageBytes;
            if (source.pageBytes.isEmpty()) {
               pageBytes = "-";
            } else {
               pageBytes = ListUtil.joinToString(source.pageBytes, ",", null, 62);
            }

            pairs[8] = new ValuePair("pageBytes", pageBytes);
            Envelope grant = this.createEnvelope("PREVIEW_GRANT", sender, MapUtil.plus(described, MapUtil.mapOf(pairs)), this.leaseExpiry(fields));
            // The caller gets a copy of the bytes. The source's array is zeroed in finally on
            // every path.
            result = new Pair(grant, Arrays.copyOf(data, data.length));
            verifyIncomingDefaults(this, fields, (String) MapUtil.getValue(fields, "object"), false, 4);
            if (this.currentTime() >= this.expiryOf(grant.fields)) {
               throw new RejectedOperationException(ErrorCode3.EXPIRED);
            }

            // The request id is recorded only after the grant is known to be live, so a failed
            // grant can be requested again.
            this.previewRequests.put(MapUtil.getValue(fields, "id"), this.expiryOf(fields));
         } finally {
            Arrays.fill(data, 0, data.length, (byte) 0);
         }

         return result;
      }

      throw new RejectedOperationException(ErrorCode3.INVALID);
   }

   /**
    * Serves a peer's PREVIEW request from the tier the limiter granted: a closed grant fails with
    * LIMIT; otherwise the grant envelope and the part's bytes are made as grantPreview makes them
    * and come back as the result's reply, with the part's detail level and the request id.
    */
   public final synchronized PreviewResult renderPreview(Envelope request, PreviewGrant grant) {
      // The grant's monitor is held only for the closed check. It is taken inside the session
      // monitor, which fixes the lock order.
      synchronized (grant) {
         if (grant.closed) {
            throw new RejectedOperationException(ErrorCode3.LIMIT);
         }
      }
      PreviewSource source = grant.source;
      Pair reply = this.grantPreview(request, source);
      Map granted = ((Envelope) reply.first).fields;
      return new PreviewResult(source.detail, parsePart(granted), (String) MapUtil.getValue(granted, "request"), false, reply);
   }

   /**
    * When timed, the timing field must name our protocol. END needs nothing more. PRESENCE_REQUEST
    * needs a UUID continuity and "-" as peerContinuity. Every other kind needs two UUIDs.
    */
   public final void checkTiming(Map fields) {
      if (this.timed) {
         boolean isEnd = Compare.equal(fields.get("kind"), "END");
         boolean valid = false;
         if (Compare.equal(fields.get("timing"), this.protocol.name())) {
            if (!isEnd) {
               String continuity = (String) fields.get("continuity");
               if (continuity != null && UUID_PATTERN.matches(continuity)) {
                  if (Compare.equal(fields.get("kind"), "PRESENCE_REQUEST")) {
                     valid = Compare.equal(fields.get("peerContinuity"), "-");
                  } else {
                     String peerContinuity = (String) fields.get("peerContinuity");
                     if (peerContinuity != null && UUID_PATTERN.matches(peerContinuity)) {
                        valid = true;
                     }
                  }
               }
            } else {
               valid = true;
            }
         }

         if (!valid) {
            ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         }
      }
   }

   /**
    * Clears all per-session peer state. Bumping every counter stales any outstanding commit
    * tickets. Continuity history, peerSessions, exhausted peers and withdrawn ids survive.
    */
   public final void reset() {
      this.leases.clear();
      for (Object peer : this.counters.keySet()) {
         this.bumpCounter((String) peer);
      }

      this.continuities.clear();
      this.peerInfo.clear();
      this.requests.clear();
      this.copyGrants.clear();
      this.viewLeases.clear();
      this.openRequests.clear();
      this.dropPreviews(new CommonFunctions(12));
      this.previewRequests.clear();
      Iterator transfers = this.partialTransfers.values().iterator();
      while (transfers.hasNext()) {
         PartialTransfer transfer = (PartialTransfer) transfers.next();
         transfers.remove();
         transfer.wipe();
      }

      this.recentNotices.clear();
      this.lastReceipts.clear();
      this.withdrawals.clear();
      this.peerWindows.clear();
      this.activeIds.clear();
      for (Object channel : this.latestChannels.values()) {
         ((AtomicReference) channel).set(null);
      }
   }

   /**
    * Turns a message's expiry into the deadline the ledger accepts. Without a registry, the
    * ledger's reserve decides.
    */
   public final long reserveBudget(Map fields, long expires, long now) {
      String sender = (String) fields.get("sender");
      if (sender == null) {
         ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
         return 0L;
      }

      PeerGroupState registry = this.registry;
      if (registry == null) {
         return this.ledger.reserve(expires, now, sender);
      }

      String peer;
      // The peer is the counterparty, the recipient of our own messages and the sender of theirs.
      if (sender.equals(this.localId)) {
         peer = (String) fields.get("recipient");
         if (peer == null) {
            ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
            return 0L;
         }
      } else {
         peer = sender;
      }

      long expiry;
      synchronized (registry) {
         registry.advance(now);
         PeerRecord grant = registry.lookupEntry(peer);
         if (grant.until <= now || grant.sample == null) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         if (!sender.equals(registry.localId) && !sender.equals(peer)) {
            throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
         }

         // A peer's own messages may not expire more than 120 s after the clock sample its grant
         // holds.
         if (expires < 0L || sender.equals(peer) && expires - grant.sample.sentAt > 120000L) {
            throw new RejectedOperationException(ErrorCode3.INVALID);
         }

         LinkedHashMap pending = (LinkedHashMap) MapUtil.getValue(registry.pendingByPeer, peer);
         Iterator iterator = pending.entrySet().iterator();
         // Deadlines that have already resolved are pruned first, so the cap of 512 counts only
         // live ones.
         while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (registry.resolveDeadline((Key3) entry.getKey(), grant) <= now) {
               iterator.remove();
            }
         }

         Key3 key = new Key3(expires, sender);
         expiry = registry.resolveDeadline(key, grant);
         if (expiry > now) {
            // The same expiry from the same sender shares one holder, which keeps the smallest
            // deadline. A new holder is capped at the grant's end.
            ExpiryHolder holder = (ExpiryHolder) pending.get(key);
            if (holder != null) {
               holder.value = Math.min(holder.value, expiry);
               return holder.value;
            }

            if (pending.size() >= 512) {
               throw new RejectedOperationException(ErrorCode3.LIMIT);
            }

            long min = Math.min(expiry, grant.until);
            ExpiryHolder created = new ExpiryHolder();
            created.value = min;
            pending.put(key, created);
            return min;
         }
      }

      // A deadline already past is returned unrecorded, and callers then see it as expired.
      return expiry;
   }

   /**
    * Closing is permanent: checkOpen fails from then on.
    */
   public final synchronized void close() {
      this.reset();
      this.session = null;
      this.sessionExpiry = 0L;
      this.closed = true;
   }

   public final void sweepExpired() {
      long now = this.currentTime();
      if (this.timed) {
         // A copy of the keys is iterated, because refreshPeer can remove entries from peerInfo.
         for (Object peer : ListUtil.toList(this.peerInfo.keySet())) {
            this.refreshPeer(now, (String) peer);
         }
      }

      PeerGroupState registry = this.registry;
      LinkedHashMap grants = this.copyGrants;
      LinkedHashMap requests = this.requests;
      if (registry != null) {
         ListUtil.removeMatching(requests.entrySet(), new ExpiredEntryFilter(this, now, 0), true);
         ListUtil.removeMatching(grants.entrySet(), new ExpiredEntryFilter(this, now, 1), true);
      } else {
         Iterator pending = requests.entrySet().iterator();
         while (pending.hasNext()) {
            Map.Entry entry = (Map.Entry) pending.next();
            if (this.expiryOf(((Envelope) entry.getValue()).fields) <= now) {
               pending.remove();
            }
         }

         Iterator offered = grants.entrySet().iterator();
         while (offered.hasNext()) {
            Map.Entry entry = (Map.Entry) offered.next();
            if (this.expiryOf(((Envelope) entry.getValue()).fields) <= now) {
               offered.remove();
            }
         }
      }

      this.dropPreviews(new ExpiryFilter(0, now));
      Iterator transfers = this.partialTransfers.values().iterator();
      while (transfers.hasNext()) {
         PartialTransfer transfer = (PartialTransfer) transfers.next();
         // Partial transfers idle for 10 s or more are wiped.
         if (now - transfer.touchedAt >= 10000L) {
            transfers.remove();
            transfer.wipe();
         }
      }

      Iterator views = this.viewLeases.entrySet().iterator();
      while (views.hasNext()) {
         Map.Entry entry = (Map.Entry) views.next();
         if (((IssuedView) entry.getValue()).expiresAt <= now) {
            views.remove();
         }
      }

      Iterator opens = this.openRequests.entrySet().iterator();
      while (opens.hasNext()) {
         Map.Entry entry = (Map.Entry) opens.next();
         if (((Number) entry.getValue()).longValue() <= now) {
            opens.remove();
         }
      }

      Iterator previewed = this.previewRequests.entrySet().iterator();
      while (previewed.hasNext()) {
         Map.Entry entry = (Map.Entry) previewed.next();
         if (((Number) entry.getValue()).longValue() <= now) {
            previewed.remove();
         }
      }

      this.withdrawals.keySet().retainAll(requests.keySet());
   }

   public final ArrayList commentsFor(String objectId) {
      ArrayList comments = new ArrayList<>();
      for (Object item : this.store.entries()) {
         StoredRecord record = (StoredRecord) item;
         if (record.title.equals("COMMENT") && Compare.equal(record.fields.get("object"), objectId)) {
            comments.add(item);
         }
      }

      return comments;
   }

   /**
    * Reloads a stored local object by id, revalidating the record and its bytes. No match throws
    * STALE.
    */
   public final synchronized LocalObject loadLocalObject(String objectId) {
      this.checkOpen();
      StoredRecord found = null;
      for (Object item : this.store.entries()) {
         StoredRecord record = (StoredRecord) item;
         if (record.title.equals("LOCAL_OBJECT") && Compare.equal(record.fields.get("object"), objectId)) {
            found = record;
            break;
         }
      }

      if (found == null) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }

      this.validateEntry(found);
      return this.acceptObject(found.fields, found.getPayload(), false);
   }

   /**
    * Appends a record. The callback gets a snapshot of the backend's pending keys and start time.
    * Comments, copies and sent grants are flagged durable. Outcome 0 or 1 succeeds, 2 throws
    * STORAGE, and 3 throws UNCERTAIN.
    */
   public final void persist(StoredRecord record, Supplier done) {
      StoreBackend backend = (StoreBackend) this.store.backend;
      Long since = (Long) backend.pendingSince.get();
      List keys = (List) backend.pendingKeys.get();
      List copy = keys != null ? ListUtil.toList(keys) : null;
      List snapshot = copy == null ? EmptyList.INSTANCE : copy;
      boolean durable = ByteArrays.setOf(new String[]{"COMMENT", "COPY", "COPY_SENT"}).contains(record.title);
      int outcome = backend.writer.appendEntry(record, new WriteCallback(done, backend, snapshot, durable, since, 0)).ordinal();
      if (outcome != 0 && outcome != 1) {
         if (outcome != 2) {
            if (outcome != 3) {
               ThrowHelpers.noWhenBranch();
               return;
            }

            ThrowHelpers.throwWrapped(ErrorCode3.UNCERTAIN);
            return;
         }

         ThrowHelpers.throwWrapped(ErrorCode3.STORAGE);
      }
   }

   /**
    * When timed, expired presence forgets the peer and gives it a fresh continuity.
    */
   public final void refreshPeer(long now, String peer) {
      if (this.timed) {
         PeerPresence presence = (PeerPresence) this.peerInfo.get(peer);
         if (presence != null && now >= presence.expires) {
            this.forgetPeer(peer);
            this.continuities.put(peer, newUuid());
         }
      }
   }

   /**
    * Completes a ticket from beginCommit. The ticket is removed first, so it can be used once. It
    * must match the session and the unchanged counter, and a present peer must still be present.
    * Any rejection revokes the peer.
    */
   public final synchronized long commit(CommitTicket ticket, PeerClockSample payload) {
      PeerGroupState registry = this.registry;
      if (registry == null) {
         throw new RejectedOperationException(ErrorCode3.INVALID);
      }

      if ((ShareSession) ticket.owner != this || this.leases.get((String) ticket.peer) != ticket) {
         throw new RejectedOperationException(ErrorCode3.STALE);
      }

      this.leases.remove((String) ticket.peer);
      try {
         if (!this.requireSession().equals((String) ticket.session)) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         this.sweepExpired();
         this.checkNotExhausted((String) ticket.peer);
         if (((AtomicLong) MapUtil.getValue(this.counters, (String) ticket.peer)).get() != ticket.counter) {
            throw new RejectedOperationException(ErrorCode3.STALE);
         }

         if (ticket.present) {
            this.requirePeer((String) ticket.peer);
         }

         return registry.extendLease((String) ticket.peer, ticket.sequence, ticket.issuedAt, payload, this.currentTime(), ticket.present);
      } catch (RejectedOperationException e) {
         this.revokePeer((String) ticket.peer);
         throw e;
      }
   }

   /**
    * Builds a receipt. Its subject is the delivery id for copies and the message id otherwise, and
    * its authorization is the digest of the envelope's signature, which acceptReceipt checks.
    */
   public final Envelope buildReceipt(String kind, Envelope envelope) {
      Map fields = envelope.fields;
      Map base = this.baseFields(kind, (String) MapUtil.getValue(fields, "sender"));
      String subjectKey = kind.equals("COPY_RECEIPT") ? "delivery" : "id";
      ValuePair[] pairs = new ValuePair[3];
      pairs[0] = new ValuePair("subject", MapUtil.getValue(fields, subjectKey));
      pairs[1] = new ValuePair("authorization", HashUtil.digestHex(envelope.signature()));
      pairs[2] = new ValuePair("result", "COMMITTED");
      LinkedHashMap all = MapUtil.plus(base, MapUtil.mapOf(pairs));
      return this.codec.signMessage(all);
   }

   // The share tasks and the live endpoint reach this session under the names below; each hands
   // on to the member that does the work.

   public static Envelope issuePeerMessage(ShareSession session, String kind, String recipient, Map fields, int mask) {
      return sendRequestWithDefaults(session, kind, recipient, fields, mask);
   }

   public static Envelope newRequest(ShareSession session, String kind, String recipient, Map fields, int mask) {
      return sendRequestWithDefaults(session, kind, recipient, fields, mask);
   }

   public static void checkRequest(ShareSession session, Map response, Map request, int mask) {
      verifyResponse(session, response, request, mask);
   }

   public static void checkNoticeText(String text) {
      checkTitle(text);
   }

   public static CatalogState readPresenceKey(Map fields) {
      return parseCatalog(fields);
   }

   public final Map accept(Envelope envelope, boolean toLocal) {
      return this.verifyEnvelope(envelope, toLocal);
   }

   public final void verifyFields(Map fields, String kind, Set keys) {
      this.checkShape(fields, kind, keys);
   }

   public final void settle(Envelope envelope, boolean complete) {
      this.confirmSent(envelope, complete);
   }

   public final Envelope issueReceipt(String kind, Envelope envelope) {
      return this.buildReceipt(kind, envelope);
   }

   public final Envelope issueMessage(String kind, String recipient, Map fields, long expires) {
      return this.createEnvelope(kind, recipient, fields, expires);
   }

   public final void checkQuota(int limit, String text) {
      this.checkUtf8Length(limit, text);
   }

   public final long messageTime(Map fields) {
      return this.expiryOf(fields);
   }

   public final void checkPending(Envelope offer) {
      this.checkCopyOffer(offer);
   }

   public final boolean isTrusted(Map fields) {
      return this.isOwnerComment(fields);
   }

   public final AccountEntry readSession(Map fields) {
      return this.trackPeerSession(fields);
   }

   public final void storePresenceKey(String peer, String session, CatalogState catalog) {
      this.applyCatalog(peer, session, catalog);
   }

   public final PeerPresence peer(String peer) {
      return this.requirePeer(peer);
   }

   public final void cancel(Envelope envelope) {
      this.cancelPreviewRequest(envelope);
   }

   public final void markInvalid(Envelope envelope) {
      this.abandonPreview(envelope);
   }

   public final synchronized PreviewEntry lookup(String id) {
      return this.requirePreview(id);
   }

   public final String contentOf(StoredRecord record) {
      return this.reservedRecipient(record);
   }

   public final void publish(Envelope envelope) {
      this.confirmSent(envelope, false);
   }

   public final void withdrawRemote(String objectId) {
      this.withdraw(objectId);
   }

   /**
    * Hides a local object at once and revokes its views; the caller then stores the signed
    * WITHDRAWN record and drops the offers and requests that name the object.
    */
   public final void withdrawLocal(String objectId) {
      this.findLocalObject(objectId);
      this.withdrawn.add(objectId);
      Iterator views = this.viewLeases.entrySet().iterator();
      while (views.hasNext()) {
         Map.Entry entry = (Map.Entry) views.next();
         if (Compare.equal(((IssuedView) entry.getValue()).grant.fields.get("object"), objectId)) {
            views.remove();
         }
      }
   }

   public final void append(StoredRecord record, Supplier done) {
      this.persist(record, done);
   }

   public final CommitTicket beginFence(String peer) {
      return this.beginCommit(peer);
   }

   public final boolean checkPeer(String peer) {
      return this.isPeerReady(peer);
   }

   public final long applyFence(CommitTicket ticket, PeerClockSample sample) {
      return this.commit(ticket, sample);
   }

   public final void endFence(CommitTicket ticket) {
      this.releaseTicket(ticket);
   }

   /**
    * Throws any Throwable unchecked, so the checked algorithm lookup failure in withdrawnToken
    * passes through unwrapped.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
