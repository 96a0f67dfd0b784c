/*
 * Keeps clock samples for a fixed group of 2 to 12 members named by 64-hex key hashes, one of them
 * the local id. Each other member has a PeerRecord holding its latest sample, a derived offset, a
 * generation counter and an until time. Each change builds a new entries map and publishes it
 * through the volatile field. extendLease accepts a newer sample when the generation matches,
 * reset drops a peer's sample and bumps its generation, expire zeroes until, and resolveDeadline
 * shifts remote authored times by the stored offset.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PeerGroupState implements DeadlineTracker {
    public final String localId;
    public final Set trustedKeyHashes;
    public volatile Map entries;
    public final LinkedHashMap pendingByPeer;

    public PeerGroupState(String localId, Set trustedKeyHashes) {
        ErrorCode3 errCode = ErrorCode3.INVALID;
        List initialRecords = EmptyList.INSTANCE;
        localId.getClass();
        this.localId = localId;
        this.trustedKeyHashes = ListUtil.toSet(trustedKeyHashes);
        int size = this.trustedKeyHashes.size();
        // The member set must hold 2 to 12 distinct hashes including localId; for example, 13
        // hashes or a set lacking localId fails as INVALID.
        if (size < 2 || size >= 13 || !this.trustedKeyHashes.contains(localId)) {
            ThrowHelpers.throwWrapped(errCode);
            throw null;
        }
        if (!this.trustedKeyHashes.isEmpty()) {
            for (String keyHash : (Set<String>) this.trustedKeyHashes) {
                // Each hash must be exactly 64 lowercase hex characters.
                if (!HashUtil.matchesRegexBoth("[0-9a-f]{64}", keyHash, keyHash)) {
                    ThrowHelpers.throwWrapped(errCode);
                    throw null;
                }
            }
        }
        // Initial records must be fewer than the members, name distinct peers and each pass
        // validateRecord. The list here is empty, so these checks pass.
        List records = ListUtil.toList(initialRecords);
        if (records.size() <= this.trustedKeyHashes.size() - 1) {
            ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(records));
            Iterator peerIdIterator = records.iterator();
            while (peerIdIterator.hasNext()) {
                arrayList.add(((PeerClockSample) peerIdIterator.next()).peerId);
            }
            if (ListUtil.toSet(arrayList).size() == records.size()) {
                Iterator validateIterator = records.iterator();
                while (validateIterator.hasNext()) {
                    validateRecord(((PeerClockSample) validateIterator.next()));
                }
                int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(records));
                if (capacity < 16) {
                    capacity = 16;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
                Iterator indexIterator = records.iterator();
                while (indexIterator.hasNext()) {
                    Object next = indexIterator.next();
                    linkedHashMap.put(((PeerClockSample) next).peerId, next);
                }
                // Every member except the local id gets a generation-0 record. One with a sample
                // gets offset expiryOf(sample) and until sentAt + 60000; one without gets a null
                // offset and until 0.
                Iterable otherPeers = SetOps.minus(this.trustedKeyHashes, this.localId);
                int entryCapacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(otherPeers));
                Map initialEntries = new LinkedHashMap(entryCapacity < 16 ? 16 : entryCapacity);
                for (Object peerId : otherPeers) {
                    PeerClockSample record = (PeerClockSample) linkedHashMap.get((String) peerId);
                    Long offset = record != null ? Long.valueOf(expiryOf(record)) : null;
                    long until = record != null ? record.sentAt + 60000L : 0L;
                    PeerRecord peerRecord = new PeerRecord(record, offset, 0L, until);
                    initialEntries.put(peerId, peerRecord);
                }
                this.entries = initialEntries;
                Iterable setKeySet = this.entries.keySet();
                int pendingCapacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(setKeySet));
                if (pendingCapacity < 16) {
                    pendingCapacity = 16;
                }
                // Each member gets its own empty pending map, in the same order as entries.
                LinkedHashMap linkedHashMap2 = new LinkedHashMap(pendingCapacity);
                for (Object peerId : setKeySet) {
                    linkedHashMap2.put(peerId, new LinkedHashMap());
                }
                this.pendingByPeer = linkedHashMap2;
                return;
            }
        }
        ThrowHelpers.throwWrapped(errCode);
        throw null;
    }

    /**
     * Only a member other than the local id may supply a sample; anything else is UNAUTHORIZED.
     * Times must be non-negative, receivedAt must fall within 1000 ms after sentAt, and sentAt
     * must be at most Long.MAX_VALUE minus 120000, leaving room for the 60000 ms lease; otherwise
     * the sample is INVALID.
     */
    public final void validateRecord(PeerClockSample record) {
        if (this.trustedKeyHashes.contains(record.peerId) && !Objects2.areEqual(record.peerId, this.localId)) {
            long sentAt = record.sentAt;
            if (sentAt >= 0L && record.remoteAt >= 0L) {
                long receivedAt = record.receivedAt;
                if (receivedAt >= sentAt && receivedAt - sentAt <= 1000L && sentAt <= 9223372036854655807L) {
                    return;
                }
            }
            ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
            return;
        }
        ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
    }

    /**
     * The offset is sentAt minus remoteAt less 250 ms; for example, sentAt 10000 and remoteAt 9000
     * give 750.
     */
    public static long expiryOf(PeerClockSample record) {
        long offset = record.sentAt - record.remoteAt;
        // Subtracting the 250 ms margin would overflow below this bound.
        if (offset < -9223372036854775558L) {
            return Long.MIN_VALUE;
        }
        return offset - 250L;
    }

    /**
     * Passes only for this node's own id together with exactly the full member set; anything else
     * is UNAUTHORIZED.
     */
    @Override // unnamed.DeadlineTracker
    public final void checkAuthorized(String traceId, Set peerIds) {
        if (traceId.equals(this.localId) && peerIds.equals(this.trustedKeyHashes)) {
            return;
        }
        ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
    }

    /**
     * An unknown peer, including the local id, which has no entry, is UNAUTHORIZED.
     */
    public final PeerRecord lookupEntry(String peerId) {
        PeerRecord peerRecord = (PeerRecord) this.entries.get(peerId);
        if (peerRecord != null) {
            return peerRecord;
        }
        ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
        return null;
    }

    /**
     * advance(sample) runs first, so a clock behind any stored receivedAt fails as STALE. The
     * caller's generation must match, and with maxOffsetDelta set the current lease must still run
     * past sample.
     */
    public final synchronized long extendLease(String peerId, long expectedGeneration, long activeUntil, PeerClockSample record, long sample, boolean maxOffsetDelta) {
        peerId.getClass();
        advance(sample);
        ErrorCode3 errCode = ErrorCode3.INVALID;
        ErrorCode3 errCode2 = ErrorCode3.UNAUTHORIZED;
        PeerRecord peerRecordLookupEntry = lookupEntry(peerId);
        ErrorCode3 errCode3 = ErrorCode3.STALE;
        long generation = peerRecordLookupEntry.generation;
        if (generation != expectedGeneration || (maxOffsetDelta && peerRecordLookupEntry.until <= sample)) {
            throw new RejectedOperationException(errCode3);
        }
        // The generation + 1 below would overflow at Long.MAX_VALUE, so that case is refused as
        // LIMIT.
        if (generation == Long.MAX_VALUE) {
            throw new RejectedOperationException(ErrorCode3.LIMIT);
        }
        if (!Objects2.areEqual(record.peerId, peerId)) {
            throw new RejectedOperationException(errCode2);
        }
        validateRecord(record);
        long sentAt = record.sentAt;
        // The new sample must be sent no earlier than activeUntil, received by sample, and be no
        // older than the stored sample on both sentAt and remoteAt.
        if (sentAt >= activeUntil && record.receivedAt <= sample) {
            PeerClockSample sample2 = peerRecordLookupEntry.sample;
            if (sample2 == null || (sentAt >= sample2.receivedAt && record.remoteAt >= sample2.remoteAt)) {
                long until = sentAt + 60000L;
                // The lease is sentAt + 60000 and must pass both now and the old until. For
                // example, sentAt 50000 gives 110000, which is refused if the old until is already
                // 110000.
                if (until <= sample || until <= peerRecordLookupEntry.until) {
                    throw new RejectedOperationException(errCode);
                }
                Number offset = peerRecordLookupEntry.offset;
                // Keeps the smaller of the stored offset and this sample's offset.
                Long newOffset = Long.valueOf(offset != null ? Math.min(offset.longValue(), expiryOf(record)) : expiryOf(record));
                Map currentEntries = this.entries;
                PeerRecord peerRecord = new PeerRecord(record, newOffset, peerRecordLookupEntry.generation + 1L, until);
                Map updatedEntries;
                // The change is made on a new map and published by reassigning entries, so holders
                // of the old map see no partial update.
                if (currentEntries.isEmpty()) {
                    updatedEntries = Collections.singletonMap(peerId, peerRecord);
                } else {
                    AbstractMap copy = new LinkedHashMap(currentEntries);
                    copy.put(peerId, peerRecord);
                    updatedEntries = copy;
                }
                this.entries = updatedEntries;
                return until;
            }
        }
        throw new RejectedOperationException(errCode);
    }

    /**
     * Fails as STALE if now is negative or earlier than the receivedAt of any stored sample.
     * Records without a sample are skipped.
     */
    @Override // unnamed.DeadlineTracker
    public final void advance(long now) {
        if (now >= 0L) {
            Collection values = this.entries.values();
            if (values != null && values.isEmpty()) {
                return;
            }
            Iterator it = values.iterator();
            PeerClockSample sample;
            do {
                if (!it.hasNext()) {
                    return;
                }
                sample = ((PeerRecord) it.next()).sample;
            } while (sample == null || now >= sample.receivedAt);
        }
        ThrowHelpers.throwWrapped(ErrorCode3.STALE);
    }

    /**
     * This tracker grants no reservations: every call is rejected as INVALID.
     */
    @Override // unnamed.DeadlineTracker
    public final long reserve(long readInline, long operation, String peerId) {
        throw new RejectedOperationException(ErrorCode3.INVALID);
    }

    /**
     * An operation from the local id keeps its authored time; others are shifted by the entry's
     * offset. A missing offset is STALE, a positive offset that would overflow is INVALID, and a
     * negative result is clamped to 0. For example, authored 1000 with offset -1500 gives 0.
     */
    public final long resolveDeadline(Key3 operation, PeerRecord entry) {
        String sender = operation.sender;
        long authored = operation.authored;
        if (sender.equals(this.localId)) {
            return authored;
        }
        Long offset = entry.offset;
        if (offset != null) {
            long offsetValue = offset;
            if (offsetValue > 0L && authored > Long.MAX_VALUE - offsetValue) {
                ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
                return 0L;
            }
            long deadline = authored + offsetValue;
            if (deadline < 0L) {
                return 0L;
            }
            return deadline;
        }
        ThrowHelpers.throwWrapped(ErrorCode3.STALE);
        return 0L;
    }

    /**
     * Sets until to 0 and keeps the sample, offset and generation. A peer already at 0 is left as
     * is.
     */
    public final synchronized void expire(String peerId) {
        peerId.getClass();
        PeerRecord peerRecordLookupEntry = lookupEntry(peerId);
        if (peerRecordLookupEntry.until != 0L) {
            PeerRecord expired = new PeerRecord(peerRecordLookupEntry.sample, peerRecordLookupEntry.offset, peerRecordLookupEntry.generation, 0L);
            this.entries = MapUtil.plus(this.entries, new ValuePair(peerId, expired));
        }
    }

    /**
     * Drops the sample and offset, bumps the generation so extendLease calls holding the old value
     * fail as STALE, and clears the peer's pending map.
     */
    public final synchronized void reset(String peerId) {
        PeerRecord peerRecordLookupEntry = lookupEntry(peerId);
        if (peerRecordLookupEntry.generation == Long.MAX_VALUE) {
            throw new RejectedOperationException(ErrorCode3.LIMIT);
        }
        Map currentEntries = this.entries;
        PeerRecord peerRecord = new PeerRecord(null, null, 1L + peerRecordLookupEntry.generation, 0L);
        Map updatedEntries;
        if (currentEntries.isEmpty()) {
            updatedEntries = Collections.singletonMap(peerId, peerRecord);
        } else {
            LinkedHashMap copy = new LinkedHashMap(currentEntries);
            updatedEntries = copy;
            copy.put(peerId, peerRecord);
        }
        this.entries = updatedEntries;
        ((LinkedHashMap) MapUtil.getValue(this.pendingByPeer, peerId)).clear();
    }
}
