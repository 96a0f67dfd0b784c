/*
 * Holds and validates a durable snapshot of relation reliability state: relations, a sendable
 * outbox, inbound receipts, completed outbound receipts and unconfirmed outbound records, all
 * under configured limits. The constructor is the gate. It stores budgeted snapshots of the lists,
 * then checks the schema, capacities with reserved slots, revision headroom, an estimated CBOR
 * item count, identifier uniqueness and cross-ledger preconditions. It also replays the ledgers
 * against each relation's state, and last it encodes the whole snapshot to enforce the byte limit.
 * deepCopy and copyWith$default build new states through that same constructor, so every instance
 * has passed the checks, and encode maps the state to a CBOR map under CBOR_PROFILE.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;

public final class DurableReliabilityState {
    public final String schema;
    public final int version;
    public final long revision;
    public final RelationLimits limits;
    /**
     * Elements are ReliabilityRelation, as the casts throughout read them.
     */
    public final List relations;
    /**
     * Elements are ReliableEvent; each queued event reserves one unconfirmed slot and one
     * completed slot, as the constructor's capacity checks require.
     */
    public final List outbox;
    /**
     * Elements are ReceiptRecord, pairing an event with its terminal receipt.
     */
    public final List inboundReceipts;
    /**
     * Elements are ReceiptRecord, in the same shape as inboundReceipts.
     */
    public final List completedOutbound;
    /**
     * Elements are UnconfirmedRecord: an event plus an outcome that encode writes as CBOR text.
     */
    public final List unconfirmedOutbound;

    /** The strict deterministic CBOR profile of the durable snapshot: 768 KiB at most. */
    public static final CborOptions CBOR_PROFILE = new CborOptions(32, 10000, 786432);

    /** Relations not yet revoked; each keeps an inbound receipt slot for its revocation. */
    public static long nonRevokedCount(DurableReliabilityState state) {
        long count = 0;
        for (Object item : state.relations) {
            if (((ReliabilityRelation) item).state != BasisState.REVOKED) {
                count++;
            }
        }
        return count;
    }

    /** Bytes of the snapshot encoded under CBOR_PROFILE. */
    public static long encodedSize(DurableReliabilityState state) {
        // Runs a full encode just to count bytes, so each call costs a complete serialization; the
        // constructor calls it once as its last check and catches the ParseException it can raise.
        return state.encode().length;
    }

    public DurableReliabilityState(String schema, int version, long revision, RelationLimits limits, List relations, List outbox, List inboundReceipts, List completedOutbound, List unconfirmedOutbound) {
        int i = limits.maxCompletedOutbound;
        int i2 = limits.maxInboundReceipts;
        this.schema = schema;
        this.version = version;
        this.revision = revision;
        this.limits = limits;
        // The fields are assigned before any check because nonRevokedCount(this),
        // KeyUtils.ledgerEntries(this) and encodedSize(this) read the stored lists, not the
        // arguments.
        this.relations = ProtocolCodec.snapshotWithBudget(relations, 906, "relations");
        this.outbox = ProtocolCodec.snapshotWithBudget(outbox, 212, "outbox");
        this.inboundReceipts = ProtocolCodec.snapshotWithBudget(inboundReceipts, 212, "inboundReceipts");
        List list = this.relations;
        this.completedOutbound = ProtocolCodec.snapshotWithBudget(completedOutbound, 212, "completedOutbound");
        List list2 = this.outbox;
        this.unconfirmedOutbound = ProtocolCodec.snapshotWithBudget(unconfirmedOutbound, 212, "unconfirmedOutbound");
        if (!schema.equals("LSSP/EXP6-RELATION-RELIABILITY") || version != 2) {
            ErrorReporter.fail("UNSUPPORTED_STATE", "Unsupported reliability state schema/version");
            throw null;
        }
        ProtocolCodec.requireSafeTime(revision, "revision");
        // These plain bounds read the sizes of the argument lists, each against its own limit; the
        // checks that follow add reservations on top of them.
        if (relations.size() > limits.maxRelations || outbox.size() > limits.maxOutbox || inboundReceipts.size() > i2 || completedOutbound.size() > i || unconfirmedOutbound.size() > limits.maxUnconfirmedOutbound) {
            ErrorReporter.fail("CAPACITY_EXCEEDED", "Durable reliability state exceeds its bounds");
            throw null;
        }
        // Every outbox and unconfirmed event holds a future completed-outbound slot, so the three
        // counts together must fit maxCompletedOutbound; with a limit of 10 and 4 completed, 3
        // queued and 3 unconfirmed, the sum is exactly 10 and passes, and one more event fails.
        if (this.completedOutbound.size() + ((long) list2.size() + this.unconfirmedOutbound.size()) > i) {
            ErrorReporter.fail("CAPACITY_EXCEEDED", "Every outstanding outbound event must reserve a completed-outbound slot");
            throw null;
        }
        // Each non-revoked relation holds one inbound receipt slot for its revocation; with
        // maxInboundReceipts 8 and 5 stored receipts, at most 3 open relations fit.
        if (this.inboundReceipts.size() + nonRevokedCount(this) > i2) {
            ErrorReporter.fail("CAPACITY_EXCEEDED", "Every non-revoked relation must reserve an inbound receipt slot for revocation");
            throw null;
        }
        // 9007199254740991 is the largest integer a double holds exactly.
        if (revision > 9007199254740991L - (nonRevokedCount(this) + (list2.size() * 2L + this.unconfirmedOutbound.size()))) {
            ErrorReporter.fail("REVISION_RESERVATION_EXHAUSTED", "Revision lacks room for every reserved terminal transition");
            throw null;
        }
        // Estimated CBOR item count of the snapshot plus reserved terminal receipts.
        long itemCount = list.size() * 11L + 29L;
        itemCount = list2.size() * 21L + itemCount;
        itemCount = (this.completedOutbound.size() + this.inboundReceipts.size()) * 47L + itemCount;
        itemCount = this.unconfirmedOutbound.size() * 25L + itemCount;
        itemCount = list2.size() * 26L + itemCount;
        itemCount = this.unconfirmedOutbound.size() * 22L + itemCount;
        BasisState revoked = BasisState.REVOKED;
        int openRelations = 0;
        Iterator relationIterator = list.iterator();
        while (relationIterator.hasNext()) {
            // The count is an int; if an increment wraps it below zero, throwCountOverflow is
            // called.
            if (((ReliabilityRelation) relationIterator.next()).state != revoked && ++openRelations < 0) {
                ListUtils.throwCountOverflow();
                throw null;
            }
        }
        itemCount = openRelations * 47L + itemCount;
        // This check runs before the costly encode at the end, and its message reports the
        // computed count.
        if (itemCount > 10000L) {
            String str = "Reliability snapshot plus terminal receipt reservations needs " + itemCount + " CBOR items; profile limit is 10000";
            throw new TaggedArgumentException("SNAPSHOT_ITEM_BUDGET_EXCEEDED", str);
        }
        // Each outbox event also holds one unconfirmed-outbound slot, so stored unconfirmed
        // records plus the outbox must fit maxUnconfirmedOutbound.
        if (this.unconfirmedOutbound.size() + this.outbox.size() > this.limits.maxUnconfirmedOutbound) {
            ErrorReporter.fail("CAPACITY_EXCEEDED", "Outbox lacks reserved unconfirmed capacity");
            throw null;
        }
        ArrayList relationIds = new ArrayList(CollectionUtil.sizeOrDefault(list));
        Iterator idIterator = list.iterator();
        while (idIterator.hasNext()) {
            relationIds.add(((ReliabilityRelation) idIterator.next()).relationId);
        }
        // Any repeated relationId makes the id set smaller than the list, which this size
        // comparison catches.
        if (ListUtil.toSet(relationIds).size() != list.size()) {
            ErrorReporter.fail("DUPLICATE_RELATION", "Duplicate relationId");
            throw null;
        }
        // This is one pass over every durable ledger entry: eventIds enforces id uniqueness across
        // all ledgers, and firstEventByRelation keeps the first event seen for each relation, as
        // the reference for later events of that relation and for the relation itself further
        // down.
        HashSet eventIds = new HashSet();
        LinkedHashMap firstEventByRelation = new LinkedHashMap();
        ListIterator entryIterator = KeyUtils.ledgerEntries(this).listIterator(0);
        while (entryIterator.hasNext()) {
            EventRecord entry = (EventRecord) entryIterator.next();
            ReliableEvent event = entry.event;
            if (!eventIds.add(event.eventId)) {
                ErrorReporter.fail("DUPLICATE_EVENT_ID", "eventId appears in multiple durable ledgers");
                throw null;
            }
            String relationId = event.relationId;
            ReliableEvent firstEvent = (ReliableEvent) firstEventByRelation.get(relationId);
            if (firstEvent != null) {
                // Each later event of a relation must share the basis of that relation's first
                // event.
                KeyUtils.checkSameBasis(firstEvent, event);
            } else {
                firstEventByRelation.put(relationId, event);
            }
            ReliabilityRelation relation = KeyUtils.findRelation(this, relationId);
            // An event whose relation is unknown is allowed only when it is inbound and its
            // receipt outcome is REJECTED_PRECONDITION; a missing receipt gives a null outcome and
            // fails.
            if (relation == null) {
                if (entry.outbound) {
                    ErrorReporter.fail("DETACHED_EVENT", "Outbound event lacks relation basis");
                    throw null;
                }
                TerminalReceipt receipt = entry.receipt;
                if ((receipt != null ? receipt.outcome : null) != ReceiptResult.REJECTED_PRECONDITION) {
                    ErrorReporter.fail("MISSING_PRECONDITION", "Detached inbound changed state");
                    throw null;
                }
                continue;
            }
            KeyUtils.checkEventBasis(relation, event);
        }
        EventType ackType = EventType.RELATION_ACK;
        ArrayList outboundEvents = KeyUtils.outboundEvents(this);
        ArrayList outboundAcks = new ArrayList();
        // Outbound RELATION_ACK events are gathered first, then each must be matched by an applied
        // inbound ACCEPT.
        for (int k = 0; k < outboundEvents.size(); k++) {
            Object item = outboundEvents.get(k);
            if (((ReliableEvent) item).type == ackType) {
                outboundAcks.add(item);
            }
        }
        for (int k = 0; k < outboundAcks.size(); k++) {
            if (!KeyUtils.hasAppliedInboundAccept(this, (ReliableEvent) outboundAcks.get(k))) {
                ErrorReporter.fail("MISSING_PRECONDITION", "Outbound ACK lacks applied inbound ACCEPT");
                throw null;
            }
        }
        ReceiptResult applied = ReceiptResult.APPLIED;
        // Only APPLIED inbound receipts are checked: each needs an existing relation, and an
        // applied inbound ACK also needs an outbound ACCEPT; receipts with other outcomes pass
        // untouched.
        Iterator receiptIterator = this.inboundReceipts.iterator();
        while (receiptIterator.hasNext()) {
            ReceiptRecord receiptRecord = (ReceiptRecord) receiptIterator.next();
            ReliabilityRelation relation = KeyUtils.findRelation(this, receiptRecord.event.relationId);
            if (receiptRecord.receipt.outcome == applied) {
                if (relation == null) {
                    ErrorReporter.fail("MISSING_PRECONDITION", "Applied inbound lacks basis");
                    throw null;
                }
                ReliableEvent event = receiptRecord.event;
                if (event.type == ackType && !KeyUtils.hasOutboundAccept(this, event)) {
                    ErrorReporter.fail("MISSING_PRECONDITION", "Applied inbound ACK lacks outbound ACCEPT");
                    throw null;
                }
            }
        }
        for (Object item : list) {
            ReliabilityRelation relation = (ReliabilityRelation) item;
            String relationId = relation.relationId;
            BasisState state = relation.state;
            ReliableEvent firstEvent = (ReliableEvent) firstEventByRelation.get(relationId);
            if (firstEvent != null) {
                // The relation's own basis must agree with the first event recorded for it in the
                // ledger pass.
                KeyUtils.checkEventBasis(relation, firstEvent);
            }
            EventType revokeType = EventType.RELATION_REVOKE;
            // A revoked relation may keep only RELATION_REVOKE events in the outbox; any other
            // queued event for it fails.
            if (state == revoked) {
                for (Object outboxItem : this.outbox) {
                    ReliableEvent pending = (ReliableEvent) outboxItem;
                    if (pending.relationId.equals(relationId) && pending.type != revokeType) {
                        ErrorReporter.fail("REVOKED_SENDABLE_CONTROL", "A revoked relation cannot retain ACCEPT or ACK in the sendable outbox");
                        throw null;
                    }
                }
            }
            if (state != revoked) {
                // Replay the durable ledgers to derive the state the evidence supports.
                BasisState derived = BasisState.PENDING;
                // Starting from PENDING, only this relation's entries move derived. An outbound
                // FRIEND_ACCEPT sets ACCEPT_SENT while the rank is below 2, and an applied inbound
                // FRIEND_ACCEPT or RELATION_ACK sets ACTIVE while the rank is below 3. An outbound
                // RELATION_REVOKE, an applied inbound one, or any REVOKED_DOMINATES receipt sets
                // REVOKED and ends the replay.
                ListIterator ledgerIterator = KeyUtils.ledgerEntries(this).listIterator(0);
                while (true) {
                    // rank is read before each entry, so every guard compares against the state
                    // left by the entries before it.
                    int rank = derived.rank;
                    if (!ledgerIterator.hasNext()) {
                        break;
                    }
                    EventRecord entry = (EventRecord) ledgerIterator.next();
                    ReliableEvent event = entry.event;
                    TerminalReceipt receipt = entry.receipt;
                    EventType type = event.type;
                    if (!event.relationId.equals(relationId)) {
                        continue;
                    }
                    ReceiptResult outcome = receipt != null ? receipt.outcome : null;
                    if (entry.outbound) {
                        if (type == EventType.FRIEND_ACCEPT && 2 > rank) {
                            derived = BasisState.ACCEPT_SENT;
                        }
                        if (type != revokeType && outcome != ReceiptResult.REVOKED_DOMINATES) {
                            continue;
                        }
                    } else if (outcome != ReceiptResult.REVOKED_DOMINATES) {
                        if (outcome != applied) {
                            continue;
                        }
                        if (type != revokeType) {
                            if (type != EventType.FRIEND_ACCEPT && type != ackType || 3 <= rank) {
                                continue;
                            }
                            derived = BasisState.ACTIVE;
                            continue;
                        }
                    }
                    derived = revoked;
                    break;
                }
                // Only non-revoked relations get here, so any revocation evidence derives REVOKED
                // and fails; a relation stored as ACTIVE with no applied inbound FRIEND_ACCEPT or
                // RELATION_ACK can never derive ACTIVE and fails as well.
                if (derived != state) {
                    ErrorReporter.fail("RELATION_STATE_MISMATCH", "Relation state lacks durable evidence");
                    throw null;
                }
            }
        }
        long jV;
        // Encoding runs after every structural check; an encoder LIMIT_EXCEEDED maps to the same
        // byte-budget code as the explicit check below, and any other encoder reason is reported
        // as SNAPSHOT_CBOR_INVALID.
        try {
            jV = encodedSize(this);
        } catch (ParseException e) {
            CborError parseReason = CborError.LIMIT_EXCEEDED;
            if (e.reason == parseReason) {
                ErrorReporter.fail("SNAPSHOT_BYTE_BUDGET_EXCEEDED", "Reliability snapshot exceeds the bounded CBOR byte profile");
                throw null;
            }
            throw new TaggedArgumentException("SNAPSHOT_CBOR_INVALID", "Reliability snapshot is not encodable as strict deterministic CBOR: " + e.reason);
        }
        // Sizes up to and including the 786432-byte profile limit pass.
        if (jV > 786432L) {
            String str2 = "Reliability snapshot plus terminal and state-transition reservations needs " + jV + " bytes; profile limit is 786432";
            throw new TaggedArgumentException("SNAPSHOT_BYTE_BUDGET_EXCEEDED", str2);
        }
    }

    /**
     * Each set bit of i keeps the current state's value, and a clear bit takes the argument: 4 is
     * revision, and 32, 64, 128 and 256 are outbox, inboundReceipts, completedOutbound and
     * unconfirmedOutbound. Relations always come from list, and schema, version and limits are
     * always kept. deepCopy passes 15, which sets bit 4 and clears the list bits, so the revision
     * stays and all five new lists are used. The result goes through the constructor and is
     * validated again.
     */
    public static DurableReliabilityState copyWith$default(DurableReliabilityState durableReliabilityState, long j, List list, List list2, List arrayList, List arrayList2, List arrayList3, int i) {
        String str = durableReliabilityState.schema;
        int i2 = durableReliabilityState.version;
        long j2 = (i & 4) != 0 ? durableReliabilityState.revision : j;
        RelationLimits relationLimits = durableReliabilityState.limits;
        List outboxList = (i & 32) != 0 ? durableReliabilityState.outbox : list2;
        List inboundList = (i & 64) != 0 ? durableReliabilityState.inboundReceipts : arrayList;
        List completedList = (i & 128) != 0 ? durableReliabilityState.completedOutbound : arrayList2;
        List unconfirmedList = (i & 256) != 0 ? durableReliabilityState.unconfirmedOutbound : arrayList3;
        return new DurableReliabilityState(str, i2, j2, relationLimits, list, outboxList, inboundList, completedList, unconfirmedList);
    }

    /**
     * Passes each list element through its type's copy helper, rewrapping receipt and unconfirmed
     * records around the results of ReliableEvent.copyOf and TerminalReceipt.copy. The new lists
     * go to copyWith$default, which reruns every constructor check and the final encode.
     */
    public final DurableReliabilityState deepCopy() {
        Iterable iterable = this.relations;
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(ReliabilityRelation.copy((ReliabilityRelation) it.next(), null, 31));
        }
        Iterable iterable2 = this.outbox;
        ArrayList arrayList2 = new ArrayList(CollectionUtil.sizeOrDefault(iterable2));
        Iterator it2 = iterable2.iterator();
        while (it2.hasNext()) {
            arrayList2.add(ReliableEvent.copyOf((ReliableEvent) it2.next()));
        }
        Iterable iterable3 = this.inboundReceipts;
        ArrayList arrayList3 = new ArrayList(CollectionUtil.sizeOrDefault(iterable3));
        Iterator it3 = iterable3.iterator();
        while (it3.hasNext()) {
            ReceiptRecord receiptRecord = (ReceiptRecord) it3.next();
            arrayList3.add(new ReceiptRecord(ReliableEvent.copyOf(receiptRecord.event), TerminalReceipt.copy(receiptRecord.receipt)));
        }
        Iterable iterable4 = this.completedOutbound;
        ArrayList arrayList4 = new ArrayList(CollectionUtil.sizeOrDefault(iterable4));
        Iterator it4 = iterable4.iterator();
        while (it4.hasNext()) {
            ReceiptRecord receiptRecord2 = (ReceiptRecord) it4.next();
            arrayList4.add(new ReceiptRecord(ReliableEvent.copyOf(receiptRecord2.event), TerminalReceipt.copy(receiptRecord2.receipt)));
        }
        Iterable iterable5 = this.unconfirmedOutbound;
        ArrayList arrayList5 = new ArrayList(CollectionUtil.sizeOrDefault(iterable5));
        Iterator it5 = iterable5.iterator();
        while (it5.hasNext()) {
            UnconfirmedRecord unconfirmedRecord = (UnconfirmedRecord) it5.next();
            // The outcome value is reused as is; only the event passes through copyOf.
            arrayList5.add(new UnconfirmedRecord(ReliableEvent.copyOf(unconfirmedRecord.event), unconfirmedRecord.outcome));
        }
        return copyWith$default(this, 0L, arrayList, arrayList2, arrayList3, arrayList4, arrayList5, 15);
    }

    /**
     * Builds one CBOR map of the nine fields under fixed keys, turning each list element into its
     * own field map, with unconfirmed records as an event/outcome map, and encodes it under
     * CBOR_PROFILE; encodedSize measures these bytes against the byte limit.
     */
    public final byte[] encode() {
        List listSnapshotWithBudget = this.relations;
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(listSnapshotWithBudget));
        Iterator it = listSnapshotWithBudget.iterator();
        while (it.hasNext()) {
            arrayList.add(((ReliabilityRelation) it.next()).toFieldMap());
        }
        List listSnapshotWithBudget2 = this.outbox;
        ArrayList arrayList2 = new ArrayList(CollectionUtil.sizeOrDefault(listSnapshotWithBudget2));
        Iterator it2 = listSnapshotWithBudget2.iterator();
        while (it2.hasNext()) {
            arrayList2.add(((ReliableEvent) it2.next()).toFields());
        }
        List listSnapshotWithBudget3 = this.inboundReceipts;
        ArrayList arrayList3 = new ArrayList(CollectionUtil.sizeOrDefault(listSnapshotWithBudget3));
        Iterator it3 = listSnapshotWithBudget3.iterator();
        while (it3.hasNext()) {
            arrayList3.add(((ReceiptRecord) it3.next()).toPayload());
        }
        List listSnapshotWithBudget4 = this.completedOutbound;
        ArrayList arrayList4 = new ArrayList(CollectionUtil.sizeOrDefault(listSnapshotWithBudget4));
        Iterator it4 = listSnapshotWithBudget4.iterator();
        while (it4.hasNext()) {
            arrayList4.add(((ReceiptRecord) it4.next()).toPayload());
        }
        List listSnapshotWithBudget5 = this.unconfirmedOutbound;
        ArrayList arrayList5 = new ArrayList(CollectionUtil.sizeOrDefault(listSnapshotWithBudget5));
        Iterator it5 = listSnapshotWithBudget5.iterator();
        while (it5.hasNext()) {
            UnconfirmedRecord unconfirmedRecord = (UnconfirmedRecord) it5.next();
            arrayList5.add(ProtocolCodec.buildMap(new Pair("event", unconfirmedRecord.event.toFields()), new Pair("outcome", new CborText(unconfirmedRecord.outcome))));
        }
        CborMap cborMapBuildMap = ProtocolCodec.buildMap(new Pair("schema", new CborText(this.schema)), new Pair("version", new CborInteger(this.version)), new Pair("revision", new CborInteger(this.revision)), new Pair("limits", this.limits.toFields()), new Pair("relations", new CborArray(arrayList)), new Pair("outbox", new CborArray(arrayList2)), new Pair("inboundReceipts", new CborArray(arrayList3)), new Pair("completedOutbound", new CborArray(arrayList4)), new Pair("unconfirmedOutbound", new CborArray(arrayList5)));
        return CborCodec.encodeCbor(cborMapBuildMap, CBOR_PROFILE);
    }

    /**
     * Value equality over all nine fields, with the lists compared through Objects2.areEqual.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof DurableReliabilityState)) {
            return false;
        }
        DurableReliabilityState durableReliabilityState = (DurableReliabilityState) obj;

        String str = durableReliabilityState.schema;
        return this.schema.equals(str) && this.version == durableReliabilityState.version && this.revision == durableReliabilityState.revision && this.limits.equals(durableReliabilityState.limits) && Objects2.areEqual(this.relations, durableReliabilityState.relations) && Objects2.areEqual(this.outbox, durableReliabilityState.outbox) && Objects2.areEqual(this.inboundReceipts, durableReliabilityState.inboundReceipts) && Objects2.areEqual(this.completedOutbound, durableReliabilityState.completedOutbound) && Objects2.areEqual(this.unconfirmedOutbound, durableReliabilityState.unconfirmedOutbound);
    }

    /**
     * Folds in the same nine fields that equals compares, with 31 as the multiplier at each step.
     */
    public final int hashCode() {
        int iD = HashUtil.hashLong(((this.schema.hashCode() * 31) + this.version) * 31, 31, this.revision);
        return this.unconfirmedOutbound.hashCode() + ResourceUtils.hashMix(this.completedOutbound, ResourceUtils.hashMix(this.inboundReceipts, ResourceUtils.hashMix(this.outbox, ResourceUtils.hashMix(this.relations, (this.limits.hashCode() + iD) * 31, 31), 31), 31), 31);
    }

    public final String toString() {
        return "DurableReliabilityState(schema=" + this.schema + ", version=" + this.version + ", revision=" + this.revision
                + ", limits=" + this.limits + ", relations=" + this.relations + ", outbox=" + this.outbox
                + ", inboundReceipts=" + this.inboundReceipts + ", completedOutbound=" + this.completedOutbound
                + ", unconfirmedOutbound=" + this.unconfirmedOutbound + ")";
    }
}
