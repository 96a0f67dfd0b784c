/*
 * Runs one of eleven session operations, chosen by the integer kind; each one works against the
 * Dispatcher's ShareSession. Most network branches follow the same order: build a request envelope
 * while holding the session monitor, send it through the dispatcher outside that monitor, then
 * lock again to validate the reply and update session state. Shared state lives in the session,
 * for example peers, pendingRequests and recentNotices. The dispatcher's envelopes map is guarded
 * by its own monitor instead. Kinds 5, 6 and 7 form a chain: kind 5 schedules kind 6, which runs
 * kind 7 exclusively with the same key.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class ContentTask implements Task {
    /**
     * Selects the branch in run; 0 to 9 have their own cases and any other value, including
     * negatives, falls to the default branch.
     */
    public final int kind;
    public final Dispatcher host;
    /**
     * Its meaning depends on kind: a peer id (0, 3, 5, 6), a preview id (1, 2, 4, default), a
     * delivery key into the dispatcher's envelopes (7), notice text (8) or a notice id (9).
     */
    public final String key;

    /**
     * The argument order is dispatcher, key, kind, which differs from the field order; kinds 5 and
     * 6 use it to build the next task with the same key.
     */
    public ContentTask(Dispatcher channel, String str, int i) {
        this.kind = i;
        this.host = channel;
        this.key = str;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0: {
                Dispatcher channel = this.host;
                String peer = this.key;
                ShareSession session = channel.session();
                Envelope request;
                synchronized (session) {
                    // The request is built under the session monitor because issuing it records
                    // session state; the round trip below then runs without holding that monitor.
                    request = ShareSession.issuePeerMessage(session, "PRESENCE_REQUEST", peer, null, 12);
                }
                // The session monitor is released during this call, so the session may change
                // before the reply is processed below.
                Envelope reply = channel.call(peer, request);
                synchronized (session) {
                    // The allowed field set is read after relocking, so the reply is checked
                    // against the session's current presence keys.
                    LinkedHashSet presenceKeys = session.presenceKeys;
                    Map map = session.accept(reply, true);
                    session.verifyFields(map, "PRESENCE", presenceKeys);
                    CatalogState presenceKey;
                    // A presence key is read from the reply only in long-lease sessions; otherwise
                    // presenceKey stays null and nothing is stored below.
                    if (session.longLease) {
                        presenceKey = ShareSession.readPresenceKey(map);
                    } else {
                        presenceKey = null;
                    }
                    session.requireSession();
                    // The reply's "request" field must name a pending PRESENCE_REQUEST;
                    // checkRequest then compares the reply with that pending request's fields.
                    Envelope pending = session.findPending((String) MapUtil.getValue(map, "request"), "PRESENCE_REQUEST");
                    ShareSession.checkRequest(session, map, pending.fields, 8);
                    AbstractCollection blocked = session.blocked;
                    Object sender = MapUtil.getValue(map, "sender");
                    Object sessionId = MapUtil.getValue(map, "session");
                    // A sender and session pair found in the blocked collection is refused as
                    // STALE, before any peer record is written.
                    if (blocked.contains(new ValuePair(sender, sessionId))) {
                        throw new RejectedOperationException(ErrorCode3.STALE);
                    }
                    String senderId = (String) MapUtil.getValue(map, "sender");
                    if (session.timed) {
                        AccountEntry info = session.readSession(map);
                        if (presenceKey != null) {
                            session.storePresenceKey(senderId, info.session, presenceKey);
                        }
                        PeerPresence record = (PeerPresence) session.peers.get(senderId);
                        long lastTime;
                        // The previous expiry is carried over only when the stored record has the
                        // same session and the same continuity key as this reply; in every other
                        // case lastTime starts at 0.
                        if (record != null) {
                            // A record from another session or key does not carry its time over
                            if (!Compare.equal(record.session, info.session) || !Compare.equal(record.continuity, info.continuity)) {
                                record = null;
                            }
                            if (record != null) {
                                lastTime = record.expires;
                            } else {
                                lastTime = 0L;
                            }
                        } else {
                            lastTime = 0L;
                        }
                        Map peers = session.peers;
                        String infoId = info.session;
                        // Taking the maximum keeps the expiry from moving backwards within one
                        // session. For example, a stored expiry of 500 and a message time of 400
                        // gives 500, while a fresh record with lastTime 0 gives 400.
                        long latest = Math.max(lastTime, session.messageTime(map));
                        String infoKey = info.continuity;
                        String features = (String) map.get("features");
                        int flags;
                        Integer parsed;
                        // The features text is parsed with radix 16, and bit 0 becomes the
                        // presence flag: "3" gives true, "2" gives false, and a missing or
                        // unparsable value gives 0 and so false.
                        if (features != null && (parsed = Numbers.parseIntOrNull(16, features)) != null) {
                            flags = parsed;
                        } else {
                            flags = 0;
                        }
                        peers.put(senderId, new PeerPresence(infoId, latest, infoKey, (flags & 1) != 0));
                        // The pending request is removed only after the peer record has been
                        // replaced, so any earlier exception leaves it pending.
                        session.pendingRequests.remove(MapUtil.getValue(pending.fields, "id"));
                    } else {
                        // Without timed sessions there is no continuity key or feature flag. A
                        // changed session id drops the old peer through forgetPeer before the new
                        // record is stored with the message time as its expiry.
                        session.pendingRequests.remove(MapUtil.getValue(pending.fields, "id"));
                        PeerPresence record = (PeerPresence) session.peers.get(senderId);
                        if (record != null && !Compare.equal(record.session, MapUtil.getValue(map, "session"))) {
                            session.forgetPeer(senderId);
                        }
                        Map peers = session.peers;
                        String newSession = (String) MapUtil.getValue(map, "session");
                        long time = session.messageTime(map);
                        peers.put(senderId, new PeerPresence(newSession, time, null, false));
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Dispatcher channel = this.host;
                String id = this.key;
                // Delegates straight to the session lookup, without taking the session monitor
                // here.
                return channel.session().lookup(id);
            }
            case 2: {
                Dispatcher channel = this.host;
                String id = this.key;
                ShareSession session = channel.session();
                ObjectDescription object;
                synchronized (session) {
                    // Only the object description is captured under the lock; owner and id are
                    // then taken from this snapshot to address the request.
                    object = session.requirePreview(id).object;
                }
                String owner = object.owner;
                String objectId = object.id;
                Envelope request;
                synchronized (session) {
                    Map params = Collections.singletonMap("object", objectId);
                    request = ShareSession.issuePeerMessage(session, "COMMENTS", owner, params, 8);
                }
                // The request goes to the object's owner, and the reply must be tagged
                // COMMENTS_REPLY before its payload is read.
                LivePacket reply = channel.exchange(object.owner, request);
                Dispatcher.expectReply(reply, "COMMENTS_REPLY");
                CborValue body = (CborValue) reply.payload;
                CborArray array;
                // A payload that is not a CBOR array ends in "Invalid comments", and an array of
                // more than 32 items fails the requirement, before anything is decoded.
                if (body instanceof CborArray) {
                    array = (CborArray) body;
                } else {
                    array = null;
                }
                if (array != null) {
                    List items = array.items;
                    if (items.size() <= 32) {
                        CborOptions config = RpcCodec.LIMITS;
                        int itemCount = Sizes.sizeOf(items);
                        ArrayList envelopes = new ArrayList<>(itemCount);
                        Iterator iterator = items.iterator();
                        while (iterator.hasNext()) {
                            // Envelopes are decoded before the session is locked again, so
                            // decoding does not run under the session monitor.
                            envelopes.add(RpcCodec.decodeEnvelope((CborValue) iterator.next(), false));
                        }
                        synchronized (session) {
                            session.settle(request, false);
                            Map fields = request.fields;
                            if (!Compare.equal(fields.get("kind"), "COMMENTS")) {
                                throw new RejectedOperationException(ErrorCode3.INVALID);
                            }
                            // The preview is fetched again because it may have changed during the
                            // exchange. If its owner or id no longer matches what the request
                            // named, the reply is STALE.
                            ObjectDescription current = session.requirePreview(id).object;
                            if (!Compare.equal(fields.get("recipient"), current.owner)
                                    || !Compare.equal(fields.get("object"), current.id)) {
                                throw new RejectedOperationException(ErrorCode3.STALE);
                            }
                            if (envelopes.size() > 32) {
                                throw new RejectedOperationException(ErrorCode3.LIMIT);
                            }
                            Set seen = new LinkedHashSet<>();
                            int commentCount = Sizes.sizeOf(envelopes);
                            ArrayList comments = new ArrayList<>(commentCount);
                            int size = envelopes.size();
                            int i = 0;
                            while (i < size) {
                                Object o = envelopes.get(i);
                                i++;
                                Map map = session.accept((Envelope) o, false);
                                // Each comment must be trusted and must name the current owner,
                                // object, digest and revision. The revision is compared as decimal
                                // text, so revision 1 must appear as "1"; any mismatch rejects the
                                // whole batch as UNAUTHORIZED.
                                if (!session.isTrusted(map) || !Compare.equal(map.get("recipient"), current.owner)
                                        || !Compare.equal(map.get("object"), current.id)
                                        || !Compare.equal(map.get("digest"), current.digest)
                                        || !Compare.equal(map.get("revision"), String.valueOf(current.revision))) {
                                    throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
                                }
                                String commentId = (String) MapUtil.getValue(map, "id");
                                String text = (String) MapUtil.getValue(map, "text");
                                Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{1,64}");
                                // Ids must be 1 to 64 characters from letters, digits, underscore
                                // and hyphen. The seen set rejects a repeated id, so two comments
                                // with id "a" make the batch INVALID.
                                if (!pattern.matcher(commentId).matches() || !seen.add(commentId)) {
                                    throw new RejectedOperationException(ErrorCode3.INVALID);
                                }
                                // Length is counted in code points, so a surrogate-pair character
                                // counts once. Text that is blank or longer than 90 code points is
                                // rejected with LIMIT.
                                if (Text.isBlank(text) || text.codePointCount(0, text.length()) > 90) {
                                    throw new RejectedOperationException(ErrorCode3.LIMIT);
                                }
                                String sender = (String) MapUtil.getValue(map, "sender");
                                comments.add(new ObjectComment(commentId, sender, text));
                            }
                            // The preview lookup is repeated right before settle(request, true),
                            // so the request is settled as successful only after that lookup
                            // returns normally.
                            session.requirePreview(id);
                            session.settle(request, true);
                            return comments;
                        }
                    }
                    Requirements.failed("Failed requirement.");
                } else {
                    Errors.state("Invalid comments");
                }
                return null;
            }
            case 3: {
                Dispatcher channel = this.host;
                String peer = this.key;
                ShareSession session = channel.session();
                Envelope request;
                synchronized (session) {
                    // A catalog request is addressed to the peer itself; the owner check below
                    // requires every entry's owner to equal this peer.
                    request = ShareSession.issuePeerMessage(session, "CATALOG", peer, null, 12);
                }
                LivePacket reply = channel.exchange(peer, request);
                Dispatcher.expectReply(reply, "CATALOG_REPLY");
                CborOptions config = RpcCodec.LIMITS;
                CborValue body = (CborValue) reply.payload;
                // The content profile decides which optional keys are allowed, whether PDF and
                // PAGES media are accepted, and whether a comment count is read. The local id
                // supplies the audience for entries that carry reserved set to false.
                ContentProfile product = channel.payloadKind;
                String audience = channel.localId;
                EmptySet noKeys = EmptySet.INSTANCE;
                CborArray array;
                if (body instanceof CborArray) {
                    array = (CborArray) body;
                } else {
                    array = null;
                }
                if (array != null) {
                    List items = array.items;
                    // A catalog of more than 16 entries fails the requirement before any entry is
                    // parsed.
                    if (items.size() <= 16) {
                        int itemCount = Sizes.sizeOf(items);
                        ArrayList entries = new ArrayList<>(itemCount);
                        for (CborValue item : (List<CborValue>) items) {
                            CborMap itemMap;
                            if (item instanceof CborMap) {
                                itemMap = (CborMap) item;
                            } else {
                                itemMap = null;
                            }
                            // Whether the entry carries a "reserved" key
                            boolean reserved = false;
                            if (itemMap != null) {
                                List itemEntries = itemMap.entries;
                                if (!itemEntries.isEmpty()) {
                                    Iterator iterator = itemEntries.iterator();
                                    while (iterator.hasNext()) {
                                        if (Compare.equal(((CborMapEntry) iterator.next()).key.text, "reserved")) {
                                            reserved = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // A "reserved" key is allowed only under PRODUCT_TEXT_PHOTO_PDF_V1; in
                            // any other profile its presence fails the whole catalog.
                            if (reserved && product != ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
                                Requirements.failed("Failed requirement.");
                                return null;
                            }
                            // Each entry may hold "object" and "show", plus "commentCount" only
                            // under PRODUCT_TEXT_PHOTO_PDF_V1, plus "reserved" only when it was
                            // found above.
                            LinkedHashMap map = RpcCodec.toFieldMap(item,
                                    SetOps.plus(SetOps.plus(ByteArrays.setOf(new String[]{"object", "show"}),
                                    product == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1 ? SetFactories.setOf("commentCount") : noKeys),
                                    reserved ? SetFactories.setOf("reserved") : noKeys));
                            LinkedHashMap objectMap = RpcCodec.toFieldMap((CborValue) MapUtil.getValue(map, "object"), RpcCodec.OBJECT_KEYS);
                            String id = RpcCodec.getText("id", objectMap);
                            String owner = RpcCodec.getText("owner", objectMap);
                            String title = RpcCodec.getText("title", objectMap);
                            String digest = RpcCodec.getText("digest", objectMap);
                            long revision = RpcCodec.getInteger("revision", objectMap);
                            long size = RpcCodec.getInteger("size", objectMap);
                            // This is a linear search over ObjectKind entries for one whose mime
                            // equals the entry's mime; when none matches, found is null and the
                            // catalog fails with "Invalid media".
                            ImmutableEnumList kinds = ObjectKind.ENTRIES;
                            IndexedIterator kindIterator = new IndexedIterator(0, kinds);
                            Object found;
                            Object next;
                            do {
                                if (!kindIterator.hasNext()) {
                                    found = null;
                                    break;
                                }
                                found = next = kindIterator.next();
                            } while (!((ObjectKind) next).mime.equals(RpcCodec.getText("mime", objectMap)));
                            ObjectKind objectKind = (ObjectKind) found;
                            if (objectKind != null) {
                                // The id uses the same 1 to 64 character pattern as comment ids.
                                // Owner and digest must be 64 lowercase hex characters, and
                                // revision must be exactly 1.
                                if (HashUtil.matchesRegex("[A-Za-z0-9_-]{1,64}", id) && HashUtil.matchesRegex("[0-9a-f]{64}", owner) && revision == 1L) {
                                    // The title must be non-blank and at most 120 code points.
                                    if (!Text.isBlank(title) && title.codePointCount(0, title.length()) <= 120
                                            && HashUtil.matchesRegex("[0-9a-f]{64}", digest)) {
                                        // Accepted sizes run from 1 to 262144 inclusive, which
                                        // also keeps the int cast below within range.
                                        if (1L <= size && size < 262145L) {
                                            ObjectDescription object = new ObjectDescription(id, owner, revision, title, objectKind, (int) size, digest);
                                            // PDF and PAGES objects are accepted only under
                                            // PRODUCT_TEXT_PHOTO_PDF_V1; other media kinds pass in
                                            // any profile.
                                            if (objectKind != ObjectKind.PDF && objectKind != ObjectKind.PAGES
                                                    || product == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
                                                if (owner.equals(peer)) {
                                                    int commentCount;
                                                    if (product == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1) {
                                                        long count = RpcCodec.getInteger("commentCount", map);
                                                        // A comment count from 0 to 32 inclusive is
                                                        // accepted, the same cap that kind 2 applies to
                                                        // returned comments; 33 or a negative value fails.
                                                        if (0L > count || count >= 33L) {
                                                            Requirements.failed("Failed requirement.");
                                                            return null;
                                                        }
                                                        commentCount = (int) count;
                                                    } else {
                                                        commentCount = 0;
                                                    }
                                                    boolean reservedValue;
                                                    if (reserved) {
                                                        Object reservedField = map.get("reserved");
                                                        CborBool reservedBool;
                                                        if (reservedField instanceof CborBool) {
                                                            reservedBool = (CborBool) reservedField;
                                                        } else {
                                                            reservedBool = null;
                                                        }
                                                        // When "reserved" is present it must be a CBOR
                                                        // boolean; any other CBOR type ends in "Invalid
                                                        // audience".
                                                        if (reservedBool == null) {
                                                            Errors.state("Invalid audience");
                                                            return null;
                                                        }
                                                        reservedValue = reservedBool.value;
                                                    } else {
                                                        reservedValue = false;
                                                    }
                                                    String entryAudience;
                                                    // The audience is set only when "reserved" is
                                                    // present and false. A true value or an absent key
                                                    // gives a null audience, and a false value with a
                                                    // null local id fails.
                                                    if (reserved && !reservedValue) {
                                                        if (audience == null) {
                                                            Errors.state("Required value was null.");
                                                            return null;
                                                        }
                                                        entryAudience = audience;
                                                    } else {
                                                        entryAudience = null;
                                                    }
                                                    // "show" must be a CBOR boolean; anything else ends
                                                    // in "Invalid placement".
                                                    Object showField = map.get("show");
                                                    CborBool showBool;
                                                    if (showField instanceof CborBool) {
                                                        showBool = (CborBool) showField;
                                                    } else {
                                                        showBool = null;
                                                    }
                                                    if (showBool != null) {
                                                        boolean shown = showBool.value;
                                                        entries.add(new CatalogEntry(object, shown, commentCount, reservedValue, entryAudience));
                                                        continue;
                                                    }
                                                    Errors.state("Invalid placement");
                                                    return null;
                                                }
                                                Requirements.failed("Failed requirement.");
                                                return null;
                                            }
                                            Requirements.failed("Failed requirement.");
                                            return null;
                                        }
                                        Requirements.failed("Failed requirement.");
                                        return null;
                                    }
                                    Requirements.failed("Failed requirement.");
                                    return null;
                                }
                                Requirements.failed("Failed requirement.");
                                return null;
                            }
                            Errors.state("Invalid media");
                            return null;
                        }
                        int entryCount = Sizes.sizeOf(entries);
                        ArrayList ids = new ArrayList<>(entryCount);
                        int size = entries.size();
                        int i = 0;
                        while (i < size) {
                            Object o = entries.get(i);
                            i++;
                            ids.add(((CatalogEntry) o).object.id);
                        }
                        // Object ids must be unique and at most three entries may be shown
                        if (CollectionSupport.toSet(ids).size() == entries.size()) {
                            int shownCount;
                            if (entries.isEmpty()) {
                                shownCount = 0;
                            } else {
                                int total = entries.size();
                                int j = 0;
                                shownCount = 0;
                                while (j < total) {
                                    Object o = entries.get(j);
                                    j++;
                                    // The pre-increment counts shown entries, and a negative
                                    // result is treated as counter overflow.
                                    if (((CatalogEntry) o).shown && ++shownCount < 0) {
                                        ListUtil.countOverflow();
                                        throw null;
                                    }
                                }
                            }
                            if (shownCount <= 3) {
                                synchronized (session) {
                                    // The request is settled as successful only after every entry
                                    // has passed; any earlier failure leaves it unsettled.
                                    session.settle(request, true);
                                }
                                return entries;
                            }
                        }
                        Requirements.failed("Failed requirement.");
                        return null;
                    }
                    Requirements.failed("Failed requirement.");
                } else {
                    Errors.state("Invalid array");
                }
                return null;
            }
            case 4: {
                Dispatcher channel = this.host;
                String id = this.key;
                ShareSession session = channel.session();
                long expiry;
                synchronized (session) {
                    // The preview and the limits that bound it are read together under the session
                    // monitor.
                    PreviewEntry entry = session.requirePreview(id);
                    long sessionDeadline = session.sessionExpiry;
                    long peerDeadline = session.peer((String) MapUtil.getValue(entry.envelope.fields, "sender")).expires;
                    PeerGroupState leases = session.registry;
                    long leaseDeadline;
                    if (leases != null) {
                        String sender = (String) MapUtil.getValue(entry.envelope.fields, "sender");
                        // With a lease registry, the sender's lease end also bounds the expiry.
                        leaseDeadline = leases.lookupEntry(sender).until;
                    } else {
                        // Without leases, there is no lease bound.
                        leaseDeadline = Long.MAX_VALUE;
                    }
                    // The expiry is the earliest of the session, peer and lease deadlines. For
                    // example, 900, 700 and no registry give 700.
                    expiry = Compare.min(Long.MAX_VALUE, sessionDeadline, peerDeadline, leaseDeadline);
                    // Reaching the expiry exactly counts as expired, so with an expiry of 700 a
                    // current time of 700 is rejected.
                    if (session.currentTime() >= expiry) {
                        throw new RejectedOperationException(ErrorCode3.EXPIRED);
                    }
                }
                return expiry;
            }
            case 5: {
                Dispatcher channel = this.host;
                String peer = this.key;
                // Kind 5 only schedules kind 6, and kind 6 runs kind 7 through runExclusive, so
                // the copy work happens two hops away from the caller.
                channel.schedule(new ContentTask(channel, peer, 6));
                return Unit.INSTANCE;
            }
            case 6: {
                Dispatcher channel = this.host;
                String peer = this.key;
                channel.runExclusive(new ContentTask(channel, peer, 7));
                return Unit.INSTANCE;
            }
            case 7: {
                Dispatcher channel = this.host;
                String deliveryKey = this.key;
                // On a handshake dialog, a content window must already be set and must not have
                // failed before the copy proceeds.
                if (channel.dialog instanceof HandshakeChannel) {
                    Object window = channel.windowHolder.get();
                    if (window == null) {
                        Errors.state("Original content window required");
                        return null;
                    }
                    ((LocalDeadlineWindow) window).throwIfFailed();
                }
                ShareSession session = channel.session();
                Envelope offer;
                // The offer map has its own monitor, separate from the session, so only the lookup
                // is guarded here.
                synchronized (channel.envelopes) {
                    offer = (Envelope) channel.envelopes.get(deliveryKey);
                }
                // A delivery key with no stored offer ends as STALE through the final
                // throwWrapped.
                if (offer != null) {
                    Envelope accept;
                    synchronized (session) {
                        session.checkPending(offer);
                        Map fields = offer.fields;
                        String sender = (String) MapUtil.getValue(fields, "sender");
                        Iterable objectKeys = ShareSession.OBJECT_KEYS;
                        int capacity;
                        // Every object key in the offer is copied into the accept message; the map
                        // capacity never drops below 16.
                        Map copied = new LinkedHashMap<>((capacity = Capacity.forMap(Sizes.sizeOf(objectKeys))) < 16 ? 16 : capacity);
                        for (Object objectKey : objectKeys) {
                            copied.put(objectKey, (String) MapUtil.getValue(fields, (String) objectKey));
                        }
                        Tuple[] extras = new Tuple[3];
                        Object delivery = MapUtil.getValue(fields, "delivery");
                        extras[0] = new Tuple("delivery", delivery);
                        Object offerId = MapUtil.getValue(fields, "id");
                        extras[1] = new Tuple("offer", offerId);
                        extras[2] = new Tuple("purpose", "KEEP");
                        // The accept goes back to the offer's sender with delivery, offer id and
                        // purpose KEEP added. It reuses the offer's message time rather than a
                        // fresh clock reading.
                        accept = session.issueMessage("COPY_ACCEPT", sender, MapUtil.plus(copied, MapUtil.mapOf(extras)), session.messageTime(fields));
                    }
                    String recipient = (String) MapUtil.getValue(accept.fields, "recipient");
                    LivePacket reply = channel.exchange(recipient, accept);
                    Dispatcher.expectReply(reply, "TRANSFER_REPLY");
                    // Relayed channels require reply padding, so the padding is verified and a
                    // "fill" key is allowed and checked; direct channels accept only
                    // "authorization" and "payload".
                    if (channel.relayed) {
                        Padding.verify(reply, false);
                    }
                    CborOptions config = RpcCodec.LIMITS;
                    CborValue body = (CborValue) reply.payload;
                    boolean padded = channel.relayed;
                    LinkedHashMap map = RpcCodec.toFieldMap(body,
                            SetOps.plus(ByteArrays.setOf(new String[]{"authorization", "payload"}), padded ? SetFactories.setOf("fill") : EmptySet.INSTANCE));
                    if (padded) {
                        RpcCodec.verifyFill(map);
                    }
                    Object payloadField = map.get("payload");
                    CborBytes payload;
                    if (payloadField instanceof CborBytes) {
                        payload = (CborBytes) payloadField;
                    } else {
                        payload = null;
                    }
                    if (payload != null) {
                        byte[] bytes = payload.bytes();
                        Envelope grant;
                        byte[] content;
                        try {
                            int length = bytes.length;
                            // The payload must be 1 to 262144 bytes, the same bound as the catalog
                            // size check.
                            if (1 > length || length >= 262145) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            grant = RpcCodec.decodeEnvelope((CborValue) MapUtil.getValue(map, "authorization"), false);
                            // Only the copy survives: the finally block zeroes the received buffer
                            // even when the length check or the decode throws.
                            content = Arrays.copyOf(bytes, bytes.length);
                        } finally {
                            // Wipe the received payload once it has been copied
                            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                        }
                        // The grant must answer this accept message by id; otherwise the
                        // requirement fails before the session is touched.
                        if (Compare.equal(grant.fields.get("request"), accept.fields.get("id"))) {
                            Envelope receipt;
                            synchronized (session) {
                                // Allowed grant fields are the session's grant keys plus the
                                // object keys plus request, delivery and purpose.
                                LinkedHashSet allowed = SetOps.plus(SetOps.plus(session.grantKeys, ShareSession.OBJECT_KEYS),
                                        ByteArrays.setOf(new String[]{"request", "delivery", "purpose"}));
                                Map grantFields = session.accept(grant, true);
                                session.verifyFields(grantFields, "COPY_GRANT", allowed);
                                if (!Compare.equal(grantFields.get("purpose"), "KEEP")) {
                                    throw new RejectedOperationException(ErrorCode3.UNAUTHORIZED);
                                }
                                // The grant must match a pending COPY_ACCEPT with the same
                                // delivery and object fields, and its purpose must be KEEP.
                                Envelope pending = session.findPending((String) MapUtil.getValue(grantFields, "request"), "COPY_ACCEPT");
                                ShareSession.checkRequest(session, grantFields, pending.fields, 12);
                                if (!Compare.equal(grantFields.get("delivery"), pending.fields.get("delivery"))) {
                                    throw new RejectedOperationException(ErrorCode3.STALE);
                                }
                                ShareSession.checkObjectFields(grantFields, pending.fields);
                                // Long-lease sessions refuse application/pdf grants as INVALID.
                                if (session.longLease && Compare.equal(grantFields.get("mime"), "application/pdf")) {
                                    throw new RejectedOperationException(ErrorCode3.INVALID);
                                }
                                // The session receives its own copy of the content, and the stored
                                // bytes are persisted under "copy:" plus the delivery value.
                                LocalObject stored = session.acceptObject(grantFields, Arrays.copyOf(content, content.length), true);
                                session.persist(ShareSession.toRecord("copy:" + MapUtil.getValue(grantFields, "delivery"), "COPY", grant, stored.bytes.toByteArray()),
                                        new CopyCommit(session, grantFields, pending, 1));
                                // The pending accept is removed and the receipt issued only after
                                // the object has been accepted and persisted.
                                session.pendingRequests.remove(MapUtil.getValue(pending.fields, "id"));
                                receipt = session.issueReceipt("COPY_RECEIPT", grant);
                            }
                            synchronized (channel.envelopes) {
                                // The offer is removed from the dispatcher's map only after the
                                // session work has succeeded, so a failure above leaves it in
                                // place.
                                channel.envelopes.remove(deliveryKey);
                            }
                            LivePacket receiptReply = channel.exchange(recipient, "RECEIPT", RpcCodec.encodeEnvelope(receipt), null, new CacheJob(channel, 8));
                            Dispatcher.expectReply(receiptReply, "EMPTY_REPLY");
                            // The receipt exchange must return EMPTY_REPLY whose payload is the
                            // CborNull instance itself; any other payload fails the requirement.
                            if ((CborValue) receiptReply.payload == CborNull.INSTANCE) {
                                return Unit.INSTANCE;
                            }
                            Requirements.failed("Failed requirement.");
                            return null;
                        }
                        Requirements.failed("Failed requirement.");
                        return null;
                    }
                    Errors.state("Invalid payload");
                    return null;
                }
                ThrowHelpers.throwWrapped(ErrorCode3.STALE);
                return null;
            }
            case 8: {
                Dispatcher channel = this.host;
                String text = this.key;
                ShareSession session = channel.session();
                Notice notice;
                synchronized (session) {
                    // The notice needs an active session. Its text is checked and charged against
                    // the quota before a notice with a fresh UUID and the local author is
                    // remembered for that session.
                    String sessionId = session.requireSession();
                    ShareSession.checkNoticeText(text);
                    session.checkQuota(340, text);
                    notice = new Notice(ShareSession.newUuid(), session.localId, text);
                    session.rememberNotice(notice, sessionId);
                }
                return notice;
            }
            case 9: {
                Dispatcher channel = this.host;
                String noticeId = this.key;
                ShareSession session = channel.session();
                synchronized (session) {
                    // A missing record yields a null author and so matches only when the local id
                    // is also null.
                    RecentNotice record = (RecentNotice) session.recentNotices.get(noticeId);
                    // Only notices written by this device are dropped
                    if (Compare.equal(record != null ? record.notice.author : null, session.localId)) {
                        session.recentNotices.remove(noticeId);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                Dispatcher channel = this.host;
                String id = this.key;
                ShareSession session = channel.session();
                synchronized (session) {
                    // Stamps the preview with the current session time, under the session monitor.
                    session.requirePreview(id).loadedAt = session.currentTime();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
