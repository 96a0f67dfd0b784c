/*
 * Keeps three kinds of state behind one class, chosen by the constructor that builds it. Kind 0
 * maps relations to control entries, kind 2 maps peer fingerprints to key-material entries, and
 * kind 1 holds an invitation reference that can be exported as CBOR or a URL. For kinds 0 and 2,
 * each change builds a new map, and commitJournal or commitSnapshot appends it to the encrypted
 * store under the next revision. Only then are entries and revision swapped, and prune deletes
 * every other stored record. Their constructors reload at most two stored snapshots with
 * consecutive revisions and adopt the newer one, and reads and writes call checkAvailable first
 * under the object's monitor.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Backs three stores, selected by {@code kind}: 0 is the CONTROL demand journal,
 * 1 is a short relay invitation reference, 2 is the social notify key store.
 */
public final class InvitationJournal implements AutoCloseable {

    /**
     * Set once by the constructor that was called: 0, 1 or 2; close, prune, checkAvailable and
     * toString branch on it.
     */
    public final int kind;
    public final String owner;
    /**
     * For kinds 0 and 2, the revision of the last committed snapshot, which also names its stored
     * record; for kind 1, the validUntil deadline that checkValidity tests and exportReference
     * writes out.
     */
    public long revision;
    /**
     * The EncryptedStore for kinds 0 and 2; for kind 1, the first hex string, turned into 32 bytes
     * only on export.
     */
    public final Object source;
    /**
     * The lifecycle SwitchSupplier for kinds 0 and 2; for kind 1, a private copy of the key, wiped
     * by close.
     */
    public final Object lifecycle;
    /**
     * The RelayTask that deletes stale records for kinds 0 and 2; for kind 1, the second hex
     * string.
     */
    public final Object sink;
    /** The lifecycle supplier of kinds 0 and 2 and the secret of kind 1, under the names other readers use. */
    public final Object readyCheck;
    /**
     * Null for kinds 0 and 2; for kind 1, the same array as entries.
     */
    public final Object secret;
    /**
     * Replaced, never changed in place: relation to ControlEntry for kind 0, fingerprint to
     * SocialNotifyEntry for kind 2, the secret bytes for kind 1.
     */
    public Object entries;
    // For kind 1 this flag marks the reference as already wiped.
    public boolean open;

    /**
     * Exports with includePayload set, so the URL carries the secret and not the owner, which
     * already appears as the host. The CBOR bytes are URL-safe Base64 without padding and are
     * placed after the '#', so they stay in the fragment.
     */
    public String toUrl() {
        byte[] accessor = CborCodec.encode(exportReference(true), CborOptions.DEFAULT);
        try {
            return "https://" + owner + "/i#dpr2." + Base64.getUrlEncoder().withoutPadding().encodeToString(accessor);
        } finally {
            // Wipes the encoded bytes once the string is built, including when encoding to the
            // string throws.
            Arrays.fill(accessor, 0, accessor.length, (byte) 0);
        }
    }

    @Override
    public final void close() {
        // Reads the kind before taking the lock; kind is final, so the value cannot change in
        // between.
        int token = this.kind;
        synchronized (this) {
            switch (token) {
                case 0:
                    this.open = false;
                    this.entries = Empty2.EMPTY;
                    break;
                case 1:
                    // Kind 1 uses open as a wiped flag, so a second close skips the wipe and is a
                    // no-op.
                    if (!this.open) {
                        this.open = true;
                        // Zeroes the key copy and the secret copy in place; after this, checkOpen
                        // makes every kind-1 accessor fail.
                        byte[] auditValue = (byte[]) this.lifecycle;
                        Arrays.fill(auditValue, 0, auditValue.length, (byte) 0);
                        byte[] endpoint = (byte[]) this.entries;
                        Arrays.fill(endpoint, 0, endpoint.length, (byte) 0);
                        break;
                    }
                    break;
                default:
                    this.open = false;
                    // Closes every key-material entry before dropping the map, so no live entry
                    // stays reachable once closed.
                    Map materials = (Map) this.entries;
                    for (Object material : materials.values()) {
                        ((SocialNotifyEntry) material).close();
                    }
                    this.entries = Empty2.EMPTY;
                    break;
            }
        }
    }

    /** The peer record the journal holds for a relation, account and service, or null. */
    public synchronized Peer findPeer(String relationId, String accountId, String serviceId) {
        checkAvailable();
        for (Object value : ((Map) this.entries).values()) {
            Peer peer = ((SocialNotifyEntry) value).keyType;
            // id and endpoint are compared with equals on the stored peer, so those must be
            // non-null; keyHex uses a null-tolerant comparison, so a null serviceId matches a
            // stored null keyHex.
            if (peer.id.equals(relationId) && peer.endpoint.equals(accountId) && java.util.Objects.equals(peer.keyHex, serviceId)) {
                return peer;
            }
        }
        return null;
    }

    /**
     * Finds the entry by the peer's fingerprint and is true only when that entry exists and has a
     * seed.
     */
    public synchronized boolean contains(Peer peer) {
        checkAvailable();
        SocialNotifyEntry keyMaterial = (SocialNotifyEntry) ((Map) this.entries).get(RelayProtocol2.fingerprintRecord(peer));
        return (keyMaterial != null ? keyMaterial.seed : null) != null;
    }

    /**
     * Stricter than contains: the entry also needs its compressed flag set.
     */
    public synchronized boolean isValid(Peer peer) {
        checkAvailable();
        SocialNotifyEntry keyMaterial = (SocialNotifyEntry) ((Map) this.entries).get(RelayProtocol2.fingerprintRecord(peer));
        return (keyMaterial == null || !keyMaterial.compressed || keyMaterial.seed == null) ? false : true;
    }

    /**
     * Parses the entry's secret anew on each call; returns null when the peer is unknown or its
     * entry has no seed.
     */
    public synchronized RelayNotifyReceive getInfo(Peer peer) {
        checkAvailable();
        SocialNotifyEntry keyMaterial = (SocialNotifyEntry) ((Map) this.entries).get(RelayProtocol2.fingerprintRecord(peer));
        RelayNotifyReceive out = null;
        if (keyMaterial != null && keyMaterial.seed != null) {
            out = ProtocolUtil.parseKeyMaterial(keyMaterial.secret);
        }
        return out;
    }

    /**
     * Returns a copy so callers cannot change the stored public key; null when there is no entry,
     * no seed or no public key.
     */
    public synchronized byte[] getPayload(Peer peer) {
        checkAvailable();
        SocialNotifyEntry keyMaterial = (SocialNotifyEntry) ((Map) this.entries).get(RelayProtocol2.fingerprintRecord(peer));
        if (keyMaterial != null && keyMaterial.seed != null) {
            byte[] publicKey = keyMaterial.publicKey;
            byte[] copy = null;
            if (publicKey != null) {
                copy = Arrays.copyOf(publicKey, publicKey.length);
            }
            return copy;
        }
        return null;
    }

    /**
     * Parses the stored seed into a new signal object on each call; null when the peer or its seed
     * is missing.
     */
    public synchronized RelayNotifySignal getRecord(Peer peer) {
        checkAvailable();
        SocialNotifyEntry keyMaterial = (SocialNotifyEntry) ((Map) this.entries).get(RelayProtocol2.fingerprintRecord(peer));
        if (keyMaterial == null || keyMaterial.seed == null) {
            return null;
        }
        return Decoder.parseSignal(keyMaterial.seed);
    }

    /**
     * Collects the peer of every entry and turns the list into a set, so equal peers collapse into
     * one element.
     */
    public synchronized Set getKeys() {
        checkAvailable();
        Collection materials = ((Map) this.entries).values();
        Collection peers = new ArrayList(CollectionUtil.sizeOf(materials));
        for (Object material : materials) {
            Peer peer = ((SocialNotifyEntry) material).keyType;
            peers.add(peer);
        }
        return ListUtil.toSet((List) peers);
    }

    /**
     * True when a stored peer is sameAs the given one, or else when hasCapacityFor says the peer
     * could still be added; addEntry uses the same two checks in the same order.
     */
    public synchronized boolean hasPending(Peer peer) {
        checkAvailable();
        Collection materials = ((Map) this.entries).values();
        if (!materials.isEmpty()) {
            for (Object material : materials) {
                if (((SocialNotifyEntry) material).keyType.sameAs(peer)) {
                    return true;
                }
            }
        }
        return hasCapacityFor(peer);
    }

    /**
     * For kind 1: the same copy of the key that localKey returns, failing once close has wiped it.
     */
    public synchronized byte[] getEncodedKey() {
        checkOpen();
        byte[] key = (byte[]) this.lifecycle;
        return Arrays.copyOf(key, key.length);
    }

    /**
     * Copies every entry together with its controls map, in the journal's order, so callers can
     * hold the result without seeing later commits or changing the journal.
     */
    public synchronized LinkedHashMap snapshotControls() {
        checkAvailable();
        Map controls = (Map) this.entries;
        LinkedHashMap result = new LinkedHashMap(Capacity.mapCapacity(controls.size()));
        Iterator it = controls.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            result.put(entry.getKey(), copyEntry((ControlEntry) entry.getValue()));
        }
        return result;
    }

    /**
     * Looks up a relation and returns a copy made by copyEntry, or null.
     */
    public synchronized ControlEntry getControl(String contact) {
        checkAvailable();
        ControlEntry entry = (ControlEntry) ((Map) this.entries).get(contact);
        return entry != null ? copyEntry(entry) : null;
    }

    /**
     * Rebuilds the entry around a copy of its controls map, keeping the rest of its fields as
     * withControls carries them.
     */
    public static ControlEntry copyEntry(ControlEntry it) {
        Map controls = it.controls;
        return ControlEntry.withControls(it, MapUtil.toMapCopy(controls));
    }

    /**
     * Adds key material for a peer in four steps: authorization first, then a silent return if a
     * sameAs peer is already stored, then the capacity check, then a check that recovery parses.
     * The new map is a singleton or a copy, so the current map is never changed before the commit
     * succeeds.
     */
    public synchronized void addEntry(Peer peer, byte[] privateKey, byte[] publicKey, byte[] recovery, MatchPredicate authorization) {
        checkAvailable();
        // A false authorization throws before anything is checked or stored.
        if (!((Boolean) authorization.evaluate()).booleanValue()) {
            throw new IllegalStateException("Check failed.");
        }
        Collection materials = ((Map) this.entries).values();
        if (!materials.isEmpty()) {
            Iterator it = materials.iterator();
            while (it.hasNext()) {
                SocialNotifyEntry material = (SocialNotifyEntry) it.next();
                if (material.keyType.sameAs(peer)) {
                    return;
                }
            }
        }
        if (!hasCapacityFor(peer)) {
            throw new LocalHistoryCapacityException();
        }
        // Parses the recovery bytes only to reject bad input before committing, and closes the
        // parsed result at once.
        Decoder.parseSignal(recovery).close();
        Map current = (Map) this.entries;
        String key = RelayProtocol2.fingerprintRecord(peer);
        SocialNotifyEntry value = new SocialNotifyEntry(peer, privateKey, publicKey, recovery, true);
        Map next;
        if (current.isEmpty()) {
            next = Collections.singletonMap(key, value);
        } else {
            LinkedHashMap copy = new LinkedHashMap(current);
            next = copy;
            copy.put(key, value);
        }
        // If this commit fails, commitSnapshot closes the new entry, since the current map never
        // held it.
        commitSnapshot(next, authorization);
    }

    /**
     * Marks one receipt of a relation as acknowledged. Fails when the contact is not 64 lowercase
     * hex characters, the relation is unknown or the receipt is not listed. Returns null when
     * authorization is false or the commit reports a lost race.
     */
    public synchronized ControlEntry acknowledgeControl(String relation, String contact, ChainedTask authorization) {
        checkAvailable();
        Pattern pattern = Pattern.compile("[0-9a-f]{64}");
        if (!pattern.matcher(contact).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ControlEntry value = (ControlEntry) MapUtil.getValueOrThrow((Map) this.entries, relation);
        if (!value.controls.containsKey(contact)) {
            throw new IllegalStateException("Unknown CONTROL receipt");
        }
        if (!((Boolean) authorization.evaluate()).booleanValue()) {
            return null;
        }
        // An already acknowledged receipt returns a copy without a commit, so repeating the call
        // does not raise the revision.
        boolean acknowledged = ((Boolean) MapUtil.getValueOrThrow(value.controls, contact)).booleanValue();
        Map controls = value.controls;
        if (acknowledged) {
            return ControlEntry.withControls(value, MapUtil.toMapCopy(controls));
        }
        Map updatedControls;
        if (controls.isEmpty()) {
            updatedControls = Collections.singletonMap(contact, Boolean.TRUE);
        } else {
            LinkedHashMap copy = new LinkedHashMap(controls);
            copy.put(contact, Boolean.TRUE);
            updatedControls = copy;
        }
        ControlEntry control = ControlEntry.withControls(value, updatedControls);
        Map current = (Map) this.entries;
        Map next;
        if (current.isEmpty()) {
            next = Collections.singletonMap(relation, control);
        } else {
            LinkedHashMap copy = new LinkedHashMap(current);
            copy.put(relation, control);
            next = copy;
        }
        // Passes raced=true, so a store rejection after authorization was withdrawn returns false
        // here instead of closing the journal.
        if (!commitJournal(next, authorization, true)) {
            return null;
        }
        return copyEntry(control);
    }

    /**
     * Replaces the receipt set of a relation. expected must equal the union of the current and new
     * receipts. For example, with current {a:true, b:false} and receipts {b, c}, expected must be
     * {a, b, c}, and the result is {b:false, c:false} at the current revision plus one. It takes
     * no lock itself; create and supersedeIfCurrent call it while holding the monitor.
     */
    public ControlEntry supersedeControls(String relation, Set<String> receipts, Set<String> expected, Task authorization) {
        checkAvailable();
        Objects2.requireValid(relation);
        for (String receipt : receipts) {
            // Every receipt must be 64 lowercase hex characters; the first bad one ends the call.
            if (!HashUtil.matchesRegexBoth("[0-9a-f]{64}", receipt, receipt)) {
                ErrorReporter.fail("Failed requirement.");
                return null;
            }
        }
        // At most 1024 receipts per relation; a larger set fails with the generic check message.
        if (receipts.size() <= 1024) {
            ControlEntry current = (ControlEntry) ((Map) this.entries).get(relation);
            Set currentKeys = current != null ? current.controlKeys() : null;
            Set expectedExisting = SetOps.union(currentKeys == null ? EmptySet.INSTANCE : currentKeys, receipts);
            if (expectedExisting.equals(expected)) {
                // An empty union means no relation and no receipts, so only that case skips
                // authorization.
                if (!expectedExisting.isEmpty() && !((Boolean) authorization.evaluate()).booleanValue()) {
                    StateChecks.fail("CONTROL supersession unauthorized");
                    return null;
                }
                // When the key set would not change, returns a copy without a commit or a new
                // revision.
                if (Objects2.sameValue(current != null ? current.controls.keySet() : null, receipts)) {
                    return copyEntry(current);
                }
                // An existing relation continues from its own revision, and a new one from the
                // journal's revision. addExact throws ArithmeticException instead of wrapping at
                // Long.MAX_VALUE.
                long nextRevision = Math.addExact(current != null ? current.revision : this.revision, 1L);
                // Sorting makes the stored order depend only on the receipt set, not on how the
                // caller's set iterates.
                Iterable ordered = ListUtil.sorted(receipts);
                int capacity = Capacity.mapCapacity(CollectionUtil.sizeOf(ordered));
                Map result = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                for (Object key : ordered) {
                    // Receipts that are kept keep their acknowledged flag, new receipts start
                    // false, and dropped receipts disappear.
                    boolean acknowledged = false;
                    if (current != null) {
                        Boolean bool = (Boolean) current.controls.get((String) key);
                        if (bool != null) {
                            acknowledged = bool.booleanValue();
                        }
                    }
                    result.put(key, Boolean.valueOf(acknowledged));
                }
                ControlEntry setup = new ControlEntry(nextRevision, result);
                Map all = (Map) this.entries;
                Map next;
                if (all.isEmpty()) {
                    next = Collections.singletonMap(relation, setup);
                } else {
                    LinkedHashMap copy = new LinkedHashMap(all);
                    copy.put(relation, setup);
                    next = copy;
                }
                // raced is false, so commitJournal either returns true or throws, and its result
                // can be ignored here.
                commitJournal(next, new MultiTask(expectedExisting, authorization), false);
                return ControlEntry.withControls(setup, MapUtil.toMapCopy(result));
            }
            StateChecks.fail("Unacknowledged controls require exact supersession");
            return null;
        }
        StateChecks.fail("Check failed.");
        return null;
    }

    /** supersedeControls and supersedeIfCurrent under the names the control coordinator calls. */
    public synchronized ControlEntry create(String relation, Set<String> receipts, Set<String> expected, Task authorization) {
        return supersedeControls(relation, receipts, expected, authorization);
    }

    /**
     * Takes no lock itself; supersedeIfCurrent does.
     */
    public ControlEntry update(String relation, long expectedRevision, Set<String> receipts, Set<String> expected, ControlAuth authorization) {
        return supersedeIfCurrent(relation, expectedRevision, receipts, expected, authorization);
    }

    /**
     * Optimistic update: fails as stale when the relation is missing or its revision is not
     * expectedRevision, so this path cannot create a relation; create can.
     */
    public synchronized ControlEntry supersedeIfCurrent(String relation, long expectedRevision, Set<String> receipts, Set<String> expected, ControlAuth authorization) {
        checkAvailable();
        ControlEntry current = (ControlEntry) ((Map) this.entries).get(relation);
        if (current == null || current.revision != expectedRevision) {
            throw new IllegalStateException("Stale CONTROL supersession");
        }
        return supersedeControls(relation, receipts, expected, authorization);
    }

    /**
     * Keeps only entries whose peer is in the given set, using the set's contains. It commits only
     * when something was removed, and commitSnapshot then closes the removed entries. If nothing
     * remains, an empty map is committed.
     */
    public synchronized void retainOnly(Set<? extends Peer> set, ActionTask authorization) {
        checkAvailable();
        if (!((Boolean) authorization.evaluate()).booleanValue()) {
            throw new IllegalStateException("Check failed.");
        }
        Map current = (Map) this.entries;
        LinkedHashMap kept = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) current.entrySet()) {
            if (set.contains(((SocialNotifyEntry) entry.getValue()).keyType)) {
                kept.put(entry.getKey(), entry.getValue());
            }
        }
        if (kept.size() != ((Map) this.entries).size()) {
            commitSnapshot(kept, authorization);
        }
    }

    /**
     * Removes a relation only if it still has expectedRevision and authorization passes; the
     * journal revision rises by one through commitJournal.
     */
    public synchronized void retireRelation(String relation, long expectedRevision, Task authorization) {
        checkAvailable();
        Objects2.requireValid(relation);
        ControlEntry current = (ControlEntry) ((Map) this.entries).get(relation);
        if (current == null || current.revision != expectedRevision) {
            throw new IllegalStateException("Stale CONTROL relation retirement");
        }
        if (!((Boolean) authorization.evaluate()).booleanValue()) {
            throw new IllegalStateException("CONTROL relation retirement unauthorized");
        }
        commitJournal(MapUtil.minus((Map) this.entries, relation), authorization, false);
    }

    /** The control entry of a relation, as a copy, or null; the same as getControl. */
    public synchronized ControlEntry find(String relation) {
        return getControl(relation);
    }

    /** Drops a relation whose entry is still at expectedRevision; the same as retireRelation. */
    public synchronized void revoke(String relation, long expectedRevision, Task authorization) {
        retireRelation(relation, expectedRevision, authorization);
    }

    /** For kind 1: a copy of the reference's key, while it is not wiped. */
    public synchronized byte[] localKey() {
        checkOpen();
        byte[] key = (byte[]) this.lifecycle;
        return Arrays.copyOf(key, key.length);
    }

    /** For kind 1: fails unless the reference is still open and valid at now. */
    public void touch(long now) {
        checkValidity(now);
    }

    /**
     * For kind 1: throws once close has wiped the reference.
     */
    public synchronized void ensureOpen() {
        checkOpen();
    }

    /** For kind 1: the reference as CBOR, with the secret only when includePayload is set. */
    public LongKeyMap toCbor(boolean includePayload) {
        return exportReference(includePayload);
    }

    /**
     * For kind 1, revision is the deadline, so now must be non-negative, before the deadline, and
     * at most 1200000 units earlier. For example, with a deadline of 5000000, a now of 4000000
     * passes and a now of 3000000 fails.
     */
    public void checkValidity(long now) {
        Preconditions.require(now >= 0 && revision > now && revision - now <= 1200000L, ErrorKind2.VALIDITY);
        // The range check needs no lock; only the wiped flag is read under the monitor.
        synchronized (this) {
            checkOpen();
        }
    }

    /**
     * Estimates whether one more peer fits: the store must hold fewer than 256 entries, and the
     * estimated encoded size must stay within 262144 bytes. It takes no lock; its callers hold the
     * monitor.
     */
    public boolean hasCapacityFor(Peer peer) {
        if (((Map) this.entries).size() < 256) {
            Collection materials = ((Map) this.entries).values();
            Collection peers = new ArrayList(CollectionUtil.sizeOf(materials));
            for (Object material : materials) {
                Peer existing = ((SocialNotifyEntry) material).keyType;
                peers.add(existing);
            }
            // Only the peers that ListUtil.matchingPeers selects from the stored peers and this
            // peer count toward the size estimate.
            List linkedKeys = ListUtil.matchingPeers((List) peers, peer);
            // If any selected peer has a relayId, the estimate uses the longer record form, which
            // adds one byte per peer.
            boolean useRelayAwareRecord = false;
            if (!linkedKeys.isEmpty()) {
                for (Object candidate : linkedKeys) {
                    if (((Peer) candidate).relayId != null) {
                        useRelayAwareRecord = true;
                        break;
                    }
                }
            }
            // Estimated encoded size of the notify store including this peer.
            int size = (useRelayAwareRecord ? "DRARANEX-SOCIAL-NOTIFY-STORE/2" : "DRARANEX-SOCIAL-NOTIFY-STORE/1").length() + 12;
            for (Object candidate : linkedKeys) {
                byte[] serialized = DelegationCodec.serialize((Peer) candidate);
                try {
                    size = ResourceUtils.sumInts(serialized.length, useRelayAwareRecord ? 1 : 0, 293, size);
                } finally {
                    // Each serialized peer is wiped right after its length is counted.
                    Arrays.fill(serialized, 0, serialized.length, (byte) 0);
                }
            }
            if (size <= 262144) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1:
                // A fixed text, so a kind-1 reference never shows its key, secret or hex values in
                // logs.
                return "RelayShortInvitationReference(REDACTED)";
            default:
                return super.toString();
        }
    }

    /**
     * Builds the reference with integer CBOR keys: 0 is the profile label, 1 and 2 are the hex
     * strings as 32 bytes, 3 is the key and 5 is the deadline. Then either key 4, the secret, or
     * key 6, the owner, is added. It fails once the reference is wiped.
     */
    public synchronized LongKeyMap exportReference(boolean includePayload) {
        checkOpen();
        ValuePair[] fields = new ValuePair[5];
        fields[0] = new ValuePair(Integer.valueOf(0), new StringValue("DRARANEX-INVITATION-REFERENCE/1"));
        fields[1] = new ValuePair(Integer.valueOf(1), new CborByteString(RelayProtocol2.hexToBytes32((String) this.source)));
        fields[2] = new ValuePair(Integer.valueOf(2), new CborByteString(RelayProtocol2.hexToBytes32((String) this.sink)));
        fields[3] = new ValuePair(Integer.valueOf(3), new CborByteString((byte[]) this.lifecycle));
        fields[4] = new ValuePair(Integer.valueOf(5), new CborUnsigned(this.revision));
        LinkedHashMap base = Preconditions.toOrderedMap(fields).entries;
        ValuePair extra;
        if (includePayload) {
            extra = new ValuePair(new CborKey(4L), new CborByteString((byte[]) this.entries));
        } else {
            extra = new ValuePair(new CborKey(6L), new StringValue(this.owner));
        }
        Map map = MapUtil.plus(base, extra);
        return new LongKeyMap(map);
    }

    /**
     * Persists a new notify map in this order: encode with revision + 1, prune leftovers, append
     * the record, check the outcome, recheck lifecycle and authorization, then swap and release.
     * For example, at revision 7 it writes the record for 8, and the final prune deletes the
     * record for 7. It takes no lock itself; its callers hold the monitor.
     */
    public void commitSnapshot(Map<String, SocialNotifyEntry> map, Task authorization) {
        if (map.size() <= 256) {
            long nextRevision = Math.addExact(this.revision, 1L);
            byte[] encoded = RelayProtocol2.writeStore(nextRevision, map);
            boolean committed = false;
            try {
                try {
                    // This first prune runs while revision is still the old value, so it removes
                    // any stored record other than the current one, such as a record left by an
                    // earlier failed commit.
                    prune();
                    EncryptedStore encryptedStore = (EncryptedStore) this.source;
                    String formatId = RelayProtocol2.notifyKey(nextRevision);
                    Map fields = MapUtil.mapOf(new ValuePair("profile", "DRARANEX-SOCIAL-NOTIFY-STORE/1"), new ValuePair("owner", this.owner));
                    StoredRecord storedRecord = new StoredRecord(formatId, "SOCIAL_NOTIFY_SNAPSHOT", fields, encoded);
                    SwitchTask3 switchTask3 = new SwitchTask3(this, authorization, 13);
                    CommitOutcome commitOutcome = encryptedStore.appendEntry(storedRecord, switchTask3);
                    if (commitOutcome != CommitOutcome.COMMITTED && commitOutcome != CommitOutcome.ALREADY_COMMITTED) {
                        throw new IllegalStateException("Notify storage unavailable");
                    }
                    // Lifecycle and authorization are checked again after the append; if either
                    // has changed, the journal is closed by the catch below even though the record
                    // is stored.
                    if (!((Boolean) ((SwitchSupplier) this.lifecycle).get()).booleanValue() || !((Boolean) authorization.evaluate()).booleanValue()) {
                        throw new IllegalStateException("Notify lifecycle changed after commit");
                    }
                    Map<String, SocialNotifyEntry> previous = (Map) this.entries;
                    this.entries = map;
                    this.revision = nextRevision;
                    committed = true;
                    // Release key material that the new snapshot no longer references.
                    LinkedHashMap released = new LinkedHashMap();
                    for (Map.Entry<String, SocialNotifyEntry> entry : previous.entrySet()) {
                        // Compares instances, not contents, so entries carried over unchanged into
                        // the new map are not closed.
                        if (map.get(entry.getKey()) != entry.getValue()) {
                            released.put(entry.getKey(), entry.getValue());
                        }
                    }
                    Iterator it = released.values().iterator();
                    while (it.hasNext()) {
                        ((SocialNotifyEntry) it.next()).close();
                    }
                    // Now that revision has advanced, this removes the previous revision's record.
                    prune();
                } catch (Exception e) {
                    // Any failure, before or after the swap, leaves this store unusable until it
                    // is rebuilt.
                    this.open = false;
                    // Once the swap is done, the new map is live and must not be closed; before
                    // it, only entries that the current map does not hold are closed.
                    if (!committed) {
                        // Release key material that only the rejected snapshot referenced.
                        LinkedHashMap released = new LinkedHashMap();
                        for (Map.Entry<String, SocialNotifyEntry> entry : map.entrySet()) {
                            if (((Map) this.entries).get(entry.getKey()) != entry.getValue()) {
                                released.put(entry.getKey(), entry.getValue());
                            }
                        }
                        Iterator it = released.values().iterator();
                        while (it.hasNext()) {
                            ((SocialNotifyEntry) it.next()).close();
                        }
                    }
                    throw e;
                }
            } finally {
                // The plaintext encoding is wiped whether the commit succeeds or throws.
                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            }
            return;
        }
        StateChecks.fail("Check failed.");
    }

    /**
     * Persists a new control journal. It allows at most 256 relations and at most 4096 receipts
     * across all of them; for example, relations holding 2, 5 and 1 receipts count as 8. Exceeding
     * either cap throws LocalHistoryCapacityException without touching state.
     */
    public boolean commitJournal(Map<String, ControlEntry> next, Task authorization, boolean raced) {
        SwitchSupplier lifecycleCheck = (SwitchSupplier) this.lifecycle;
        if (next.size() <= 256) {
            int demandCount = 0;
            Iterator it = next.values().iterator();
            while (it.hasNext()) {
                demandCount += ((ControlEntry) it.next()).controls.size();
            }
            if (demandCount <= 4096) {
                long nextRevision = Math.addExact(this.revision, 1L);
                byte[] encoded = ControlEntry.encodeJournal(nextRevision, next);
                try {
                    prune();
                    EncryptedStore encryptedStore = (EncryptedStore) this.source;
                    String formatId = Objects2.formatId(nextRevision);
                    Map fields = MapUtil.mapOf(new ValuePair("profile", "DRARANEX-CONTROL-DEMAND-JOURNAL/1"), new ValuePair("owner", this.owner));
                    CommitOutcome commitOutcome = encryptedStore.appendEntry(new StoredRecord(formatId, "CONTROL_DEMAND_SNAPSHOT", fields, encoded), new MultiTask(this, authorization, 19));
                    // A rejection counts as a lost race only when the caller allows it, the
                    // journal is still open and live, and authorization is now false. Then it
                    // returns false without closing; any other failure below closes the journal.
                    if (commitOutcome == CommitOutcome.REJECTED && raced && this.open && ((Boolean) lifecycleCheck.get()).booleanValue() && !((Boolean) authorization.evaluate()).booleanValue()) {
                        return false;
                    }
                    if (commitOutcome != CommitOutcome.COMMITTED && commitOutcome != CommitOutcome.ALREADY_COMMITTED) {
                        this.open = false;
                        throw new IllegalStateException("Demand journal storage unavailable");
                    }
                    // Unlike the notify commit, only the lifecycle is rechecked after the append,
                    // not authorization.
                    if (!((Boolean) lifecycleCheck.get()).booleanValue()) {
                        throw new IllegalStateException("Lifecycle changed after journal commit");
                    }
                    this.entries = next;
                    this.revision = nextRevision;
                    // Runs after revision has advanced, so it deletes the record of the previous
                    // revision.
                    prune();
                } catch (Exception e) {
                    this.open = false;
                    throw e;
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
                return true;
            }
        }
        throw new LocalHistoryCapacityException();
    }

    /** Removes stored snapshots other than the one for the current revision. */
    public void prune() {
        int token = this.kind;
        Object sink = this.sink;
        Object source = this.source;
        switch (token) {
            case 0: {
                Iterable records = ((EncryptedStore) source).getEntries();
                Collection names = new ArrayList(CollectionUtil.sizeOf(records));
                for (Object record : records) {
                    String str = ((StoredRecord) record).name;
                    names.add(str);
                }
                Collection stale = new ArrayList();
                // Every stored name except the one derived from the current revision is collected
                // for deletion.
                for (Object name : names) {
                    if (!Objects2.sameValue((String) name, Objects2.formatId(this.revision))) {
                        stale.add(name);
                    }
                }
                Set result = ListUtil.toSet((List) stale);
                if (!result.isEmpty()) {
                    // A failed deletion closes the demand journal before failing.
                    CommitOutcome dispatch = (CommitOutcome) ((RelayTask) sink).dispatch(result, new DispatchTask6(4, this));
                    if (!(dispatch == CommitOutcome.COMMITTED || dispatch == CommitOutcome.ALREADY_COMMITTED)) {
                        this.open = false;
                        StateChecks.fail("Demand journal storage unavailable");
                    }
                }
                return;
            }
            default: {
                Iterable records = ((EncryptedStore) source).getEntries();
                Collection names = new ArrayList(CollectionUtil.sizeOf(records));
                for (Object record : records) {
                    String str = ((StoredRecord) record).name;
                    names.add(str);
                }
                Collection stale = new ArrayList();
                for (Object name : names) {
                    // The notify branch fails without changing open here; its callers' catch
                    // blocks close the store.
                    if (!Objects2.sameValue((String) name, RelayProtocol2.notifyKey(this.revision))) {
                        stale.add(name);
                    }
                }
                Set result = ListUtil.toSet((List) stale);
                if (!result.isEmpty()) {
                    CommitOutcome dispatch = (CommitOutcome) ((RelayTask) sink).dispatch(result, new Callback6(2, this));
                    if (!(dispatch == CommitOutcome.COMMITTED || dispatch == CommitOutcome.ALREADY_COMMITTED)) {
                        StateChecks.fail("Notify storage unavailable");
                    }
                }
                return;
            }
        }
    }

    /**
     * Uses open as the kind-1 wiped flag: it throws once close has set it to true.
     */
    public synchronized void checkOpen() {
        boolean closed = this.open;
        ErrorKind2 reason = ErrorKind2.CLOSED;
        if (closed) {
            throw new RelayServiceException(reason);
        }
    }

    /**
     * Kinds 0 and 2 both need open to be true and the lifecycle supplier to report true at the
     * time of the call; otherwise the call fails with the store's own message.
     */
    public void checkAvailable() {
        int token = this.kind;
        Object lifecycle = this.lifecycle;
        switch (token) {
            case 0:
                if (!this.open || !((Boolean) ((SwitchSupplier) lifecycle).get()).booleanValue()) {
                    StateChecks.fail("Demand journal unavailable");
                }
                return;
            default:
                if (!this.open || !((Boolean) ((SwitchSupplier) lifecycle).get()).booleanValue()) {
                    StateChecks.fail("Notify provisioning unavailable");
                }
                return;
        }
    }

    /**
     * Builds kind 2 and reloads its state. The owner must be non-empty, at most 256 characters and
     * free of NUL, and at most two stored records may exist. Each record must carry the notify
     * title, the expected fields for this owner and a name that matches its own revision.
     */
    public InvitationJournal(EncryptedStore store, RelayTask sink, String owner, SwitchSupplier lifecycle, byte marker) {
        this.kind = 2;
        this.source = store;
        this.sink = sink;
        this.owner = owner;
        this.lifecycle = this.readyCheck = lifecycle;
        this.secret = null;
        this.open = true;
        this.entries = Empty2.EMPTY;
        if (StringUtils.isNullOrEmpty(owner) || owner.length() > 256 || StringUtils.containsChar(owner, '\0')) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        checkAvailable();
        List records = store.getEntries();
        if (records.size() > 2) {
            StateChecks.fail("Notify snapshot capacity");
            throw null;
        }
        ArrayList snapshots = new ArrayList();
        try {
            for (StoredRecord record : (List<StoredRecord>) records) {
                if (!record.title.equals("SOCIAL_NOTIFY_SNAPSHOT") || !record.fields.equals(MapUtil.mapOf(new ValuePair("profile",
                        "DRARANEX-SOCIAL-NOTIFY-STORE/1"), new ValuePair("owner", this.owner)))) {
                    throw new IllegalStateException("Check failed.");
                }
                // Each decrypted payload is wiped once parsed, also when parsing or the name check
                // fails.
                byte[] payload = record.getPayload();
                try {
                    ValuePair snapshot = RelayProtocol2.readStore(payload);
                    snapshots.add(snapshot);
                    if (!Objects2.sameValue(record.name, RelayProtocol2.notifyKey(((Number) snapshot.first).longValue()))) {
                        throw new IllegalStateException("Check failed.");
                    }
                } finally {
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                }
            }
            if (snapshots.size() > 1) {
                ListSorter.sortWith(snapshots, new KeyExtractor(27));
            }
            ArrayList revisions = new ArrayList(CollectionUtil.sizeOf(snapshots));
            for (Object snapshot : snapshots) {
                revisions.add(Long.valueOf(((Number) ((ValuePair) snapshot).first).longValue()));
            }
            // Two snapshots with the same revision are rejected.
            if (ListUtil.distinct(revisions).size() != snapshots.size()) {
                throw new IllegalStateException("Check failed.");
            }
            // Two snapshots must have consecutive revisions, the later one last. For example, 4
            // and 5 load revision 5, while 4 and 6 fail.
            if (snapshots.size() == 2 && ((Number) ((ValuePair) snapshots.get(1)).first).longValue()
                    != ((Number) ((ValuePair) snapshots.get(0)).first).longValue() + 1L) {
                throw new IllegalStateException("Check failed.");
            }
            ValuePair latest = (ValuePair) ListUtil.lastOrNull(snapshots);
            if (latest != null) {
                this.revision = ((Number) latest.first).longValue();
                this.entries = (Map) latest.second;
            }
            // Only the newest snapshot stays in use; key material of older ones is released.
            Iterator older = ListUtil.dropLast(snapshots, 1).iterator();
            while (older.hasNext()) {
                Iterator materials = ((Map) ((ValuePair) older.next()).second).values().iterator();
                while (materials.hasNext()) {
                    ((SocialNotifyEntry) materials.next()).close();
                }
            }
            // Deletes the older snapshot's record, so after a successful load the store holds only
            // the current revision.
            prune();
        } catch (Exception e) {
            // On any failure, every loaded entry is closed, including those already set as
            // current, and the store is left closed.
            for (Object snapshot : snapshots) {
                Iterator materials = ((Map) ((ValuePair) snapshot).second).values().iterator();
                while (materials.hasNext()) {
                    ((SocialNotifyEntry) materials.next()).close();
                }
            }
            this.open = false;
            throw e;
        }
    }

    /**
     * Builds kind 0 with the same record, naming and consecutive-revision checks as kind 2, using
     * the control-journal title and profile. It does not prune, so an older record stays stored
     * until the first commit's prune deletes it.
     */
    public InvitationJournal(EncryptedStore store, RelayTask sink, String owner, SwitchSupplier lifecycle) {
        this.kind = 0;
        this.source = store;
        this.sink = sink;
        this.owner = owner;
        this.lifecycle = this.readyCheck = lifecycle;
        this.secret = null;
        this.open = true;
        this.entries = Empty2.EMPTY;
        if (StringUtils.isNullOrEmpty(owner) || owner.length() > 256) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        }
        checkAvailable();
        List records = store.getEntries();
        if (records.size() > 2) {
            StateChecks.fail("Demand snapshot capacity");
            throw null;
        }
        ArrayList snapshots = new ArrayList(CollectionUtil.sizeOf(records));
        for (StoredRecord record : (List<StoredRecord>) records) {
            if (!record.title.equals("CONTROL_DEMAND_SNAPSHOT") || !record.fields.equals(MapUtil.mapOf(new ValuePair("profile",
                    "DRARANEX-CONTROL-DEMAND-JOURNAL/1"), new ValuePair("owner", this.owner)))) {
                StateChecks.fail("Check failed.");
                throw null;
            }
            byte[] payload = record.getPayload();
            ValuePair snapshot;
            try {
                snapshot = ControlEntry.readJournal(payload);
                if (!Objects2.sameValue(record.name, Objects2.formatId(((Number) snapshot.first).longValue()))) {
                    throw new IllegalStateException("Check failed.");
                }
            } finally {
                Arrays.fill(payload, 0, payload.length, (byte) 0);
            }
            snapshots.add(snapshot);
        }
        // Sorts a copy of the loaded snapshots; the checks below expect the two revisions to be
        // consecutive in this order, the later one last.
        List sorted = ListUtil.sortedCopy(snapshots, new KeyExtractor(7));
        ArrayList revisions = new ArrayList(CollectionUtil.sizeOf(sorted));
        Iterator it = sorted.iterator();
        while (it.hasNext()) {
            revisions.add(Long.valueOf(((Number) ((ValuePair) it.next()).first).longValue()));
        }
        if (ListUtil.distinct(revisions).size() != sorted.size()) {
            StateChecks.fail("Check failed.");
            throw null;
        }
        if (sorted.size() == 2
                && ((Number) ((ValuePair) sorted.get(1)).first).longValue() != ((Number) ((ValuePair) sorted.get(0)).first).longValue() + 1L) {
            StateChecks.fail("Check failed.");
            throw null;
        }
        // With no stored records, revision stays 0 and entries stays empty, so the first commit
        // writes revision 1.
        ValuePair latest = (ValuePair) ListUtil.lastOrNull(sorted);
        if (latest != null) {
            this.revision = ((Number) latest.first).longValue();
            this.entries = (Map) latest.second;
        }
    }

    /**
     * Builds kind 1. The key and secret are copied, so close wipes only these copies and not the
     * caller's arrays. open keeps its default false, which checkOpen reads as not wiped, and
     * validUntil becomes the revision checked by checkValidity.
     */
    public InvitationJournal(String host, String firstHex, String secondHex, byte[] key, byte[] secret, long validUntil) {
        this.kind = 1;
        this.owner = host;
        this.source = firstHex;
        this.sink = secondHex;
        this.revision = validUntil;
        this.lifecycle = Arrays.copyOf(key, key.length);
        this.entries = this.secret = Arrays.copyOf(secret, secret.length);
        this.readyCheck = null;
    }
}
