package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table state of one person's device: the table proposals it knows (by table and revision),
 * the signed approvals gathered for each, the tables this person joined, who left or was taken
 * off each table, and the newest revision known per table. Every change is written to the local
 * encrypted store as one record per proposal (its approval bundle) and one per removal notice,
 * and read back when the state is built. Callers lock the state around reads and changes.
 */
public final class SocialState implements AutoCloseable, VersionTable {
    public final Entry self;
    public final IdentityKeyPair identity;
    public final EncryptedStore store;
    /** Whether the owning manager is still current; gates every write. */
    public final StateReference sessionCheck;
    /** The contacts' participant entries, one per account. */
    public final ResultProvider contacts;
    /** Whether an entry may sit at a table with this person. */
    public final SwitchingTask participantGate;
    /** Whether a relay service is in the relay roster. */
    public final LookupFunction serviceLookup;
    public final StateReference rosterSource;
    public final RosterEqualityChecker rosterCheck;
    /** Whether a relay owner's roster entry is active with nothing pending. */
    public final LookupFunction ownerLookup;
    public final LookupFunction contactLookup;
    /** The account's X25519 key pair, as the sealed per-peer records of a table are opened with it. */
    public final LocalKeyPair keys;

    /** Proposals by keyOf, in the order they became known. */
    public final LinkedHashMap proposals = new LinkedHashMap();
    /** Approval envelopes by keyOf. */
    public final HashMap approvals = new HashMap();
    /** keyOf of the proposals this person approved. */
    public final LinkedHashSet active = new LinkedHashSet();
    /** Newest revision known per table. */
    public final HashMap rosterVersions = new HashMap();
    /** Person ids taken off each table. */
    public final HashMap leavers = new HashMap();
    /** Stored removal notices by record name. */
    public final LinkedHashMap removals = new LinkedHashMap();
    public boolean closed;

    /** A live table's records are read only while its store is open; a closed or failed one throws. */
    public final void ensureTable(EncryptedStore table) {
        table.checkNotClosed();
    }

    public SocialState(Entry self, IdentityKeyPair identity, EncryptedStore store, StateReference sessionCheck,
            ResultProvider contacts, SwitchingTask participantGate, LookupFunction serviceLookup, StateReference rosterSource,
            RosterEqualityChecker rosterCheck, LookupFunction ownerLookup, LookupFunction contactLookup) {
        this.self = self;
        this.identity = identity;
        this.store = store;
        this.sessionCheck = sessionCheck;
        this.contacts = contacts;
        this.participantGate = participantGate;
        this.serviceLookup = serviceLookup;
        this.rosterSource = rosterSource;
        this.rosterCheck = rosterCheck;
        this.ownerLookup = ownerLookup;
        this.contactLookup = contactLookup;
        this.keys = identity != null ? new LocalKeyPair(identity.x25519PrivateKey.keyBytes) : null;
        List stored;
        synchronized (store.lock) {
            stored = store.entries != null ? new ArrayList(store.entries) : new ArrayList();
        }
        for (Object item : stored) {
            StoredRecord record = (StoredRecord) item;
            byte[] payload = record.getPayload();
            if (record.name.startsWith("p:")) {
                LinkedHashMap top = TableProtocol.expectMapKeys(TableProtocol.decodeCbor(payload),
                        ByteArrays.setOf(new String[]{"profile", "proposal", "approvals"}));
                Controller proposal = TableProtocol.parseProposal(identity,
                        TableProtocol.getBytesField(top, "proposal", new IntInterval(1, 65536, 1)));
                ArrayList signed = new ArrayList();
                for (Object value : TableProtocol.checkArrayLength((CborValue) top.get("approvals"), new IntInterval(0, 12, 1))) {
                    signed.add(TableProtocol.parseFields((CborValue) value));
                }
                remember(proposal, signed);
            } else if (record.name.startsWith("r:")) {
                RemovalNotice notice = TableRemovalCodec.decodeRemoval(identity, payload);
                this.removals.put(record.name, payload);
                noteRemoval(notice);
            }
        }
    }

    /** The key of a proposal: its table and revision. */
    public static String keyOf(Controller proposal) {
        return keyOf((String) proposal.header.circle, proposal.header.rosterId);
    }

    public static String keyOf(String tableId, long revision) {
        return tableId + ":" + revision;
    }

    public final void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("Table state is closed");
        }
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
    }

    // ---- reading -------------------------------------------------------------------------

    public final synchronized Controller getProposal(long revision, String tableId) {
        checkOpen();
        Controller proposal = (Controller) this.proposals.get(keyOf(tableId, revision));
        if (proposal == null) {
            throw new IllegalStateException("Unknown table revision");
        }
        return proposal;
    }

    /** The newest revision of the table. */
    public final synchronized Controller getActiveProposal(String tableId) {
        checkOpen();
        Controller newest = null;
        for (Object value : this.proposals.values()) {
            Controller proposal = (Controller) value;
            if (tableId.equals(proposal.header.circle) && (newest == null || proposal.header.rosterId > newest.header.rosterId)) {
                newest = proposal;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("Unknown table");
        }
        return newest;
    }

    public final synchronized Set getLeavers(String tableId) {
        checkOpen();
        Set left = (Set) this.leavers.get(tableId);
        return left != null ? Collections.unmodifiableSet(new LinkedHashSet(left)) : Collections.emptySet();
    }

    public final synchronized boolean isJoined(long revision, String tableId) {
        checkOpen();
        return this.active.contains(keyOf(tableId, revision)) && this.proposals.containsKey(keyOf(tableId, revision));
    }

    /** The relay owner of the proposal is in the roster, active and with nothing pending. */
    public final synchronized boolean isOwnerReady(Controller proposal) {
        return proposal.relayOwner != null && (Boolean) this.ownerLookup.apply(proposal.relayOwner);
    }

    public final synchronized CircleState statusOf(Controller proposal) {
        String tableId = (String) proposal.header.circle;
        String me = selfId();
        Set left = (Set) this.leavers.get(tableId);
        Long newest = (Long) this.rosterVersions.get(tableId);
        List signed = (List) this.approvals.get(keyOf(proposal));
        if (left != null && left.contains(me)) {
            return CircleState.REMOVED;
        }
        if (newest != null && newest > proposal.header.rosterId) {
            return CircleState.SUPERSEDED;
        }
        if (left != null && !left.isEmpty()) {
            return CircleState.NEEDS_REVISION;
        }
        if (signed != null && signersOf(signed).containsAll(memberIds(proposal))) {
            return CircleState.ACTIVE;
        }
        return this.active.contains(keyOf(proposal)) ? CircleState.ACCEPTED : CircleState.PROPOSED;
    }

    public final synchronized boolean isFinished(Controller proposal) {
        CircleState state = statusOf(proposal);
        return state == CircleState.SUPERSEDED || RelayProtocol2.isTerminalState(state);
    }

    /** The tables whose newest revision has ended for this person. */
    public final synchronized Set endedTables() {
        checkOpen();
        LinkedHashSet ended = new LinkedHashSet();
        HashSet checked = new HashSet();
        for (Object value : this.proposals.values()) {
            Controller proposal = (Controller) value;
            String tableId = (String) proposal.header.circle;
            // Each table's active proposal is looked up once, however many proposals it has.
            if (checked.add(tableId) && RelayProtocol2.isTerminalState(statusOf(getActiveProposal(tableId)))) {
                ended.add(tableId);
            }
        }
        return ended;
    }

    public final synchronized ArrayList getCircleStatuses() {
        checkOpen();
        ArrayList statuses = new ArrayList();
        for (Object value : this.proposals.values()) {
            Controller proposal = (Controller) value;
            CircleState state = statusOf(proposal);
            List signed = (List) this.approvals.get(keyOf(proposal));
            statuses.add(new SocialTableSnapshot((String) proposal.header.circle, proposal.header.rosterId, proposal.name,
                    proposal.anchor.accountId, proposal.members, state, signed != null ? signed.size() : 0, proposal.members.size(),
                    proposal.aliases, proposal.digest, RelayProtocol2.isTerminalState(state), proposal.relayOwner));
        }
        return statuses;
    }

    /** The proposal with every approval gathered so far, in the bundle form parseApproval reads. */
    public final synchronized byte[] exportAcceptances(long revision, String tableId) {
        Controller proposal = getProposal(revision, tableId);
        return TableProtocol.encodeProposalBytes(proposal, approvalsOf(proposal));
    }

    /** This person's own signed approval of the revision. */
    public final synchronized byte[] getAcceptance(long revision, String tableId) {
        Controller proposal = getProposal(revision, tableId);
        for (Object approval : approvalsOf(proposal)) {
            if (selfId().equals(((Envelope) approval).fields.get("sender"))) {
                return TableProtocol.encodeCbor(TableProtocol.encodeFieldMap((Envelope) approval), TableProtocol.DEFAULT_OPTIONS);
            }
        }
        throw new IllegalStateException("Table revision not approved here");
    }

    /** The signed proposal to hand to the members, once its relay still resolves to the proposal's relay. */
    public final synchronized byte[] exportWithRelay(String tableId, long revision, ClockCallback relay) {
        Controller proposal = getProposal(revision, tableId);
        Object relayKey = relay != null ? relay.invoke() : null;
        if (!Objects2.areEqual(relayKey, proposal.relayOwner)) {
            throw new IllegalStateException("Table relay changed");
        }
        byte[] bytes = proposal.proposalBytes;
        return Arrays.copyOf(bytes, bytes.length);
    }

    // ---- changes -------------------------------------------------------------------------

    /**
     * Builds, signs and keeps a new table revision proposed by this person, approved by this
     * person. [members] are the person ids seated at it (this person among them).
     */
    public final synchronized Controller beginTable(String tableId, long revision, String name, String previousHash,
            Set members, byte[] seed, Map aliases, String relayServiceId, Task relay) {
        checkOpen();
        ArrayList seated = seatedEntries(members);
        ArrayList identities = new ArrayList();
        for (Object entry : seated) {
            identities.add(((Entry) entry).certificate.signerKey.keys);
        }
        CerchiaLedger ledger = new CerchiaLedger(this.identity, identities);
        String me = selfId();
        ArrayList ids = new ArrayList();
        for (Object entry : seated) {
            ids.add(((Entry) entry).certificate.signerKey.keys.personId.value);
        }
        // The roster statement the proposal carries, in the fields RosterMessage.sendRoster checks.
        Envelope rosterStatement = ledger.signMessage(MapUtil.mapOf(new ValuePair[]{
                new ValuePair("kind", "ROSTER"), new ValuePair("circle", tableId),
                new ValuePair("roster", String.valueOf(revision)), new ValuePair("sender", me),
                new ValuePair("recipient", me), new ValuePair("members", ListUtil.joinToString(ids, ",", null, 62))}));
        RosterMessage roster = new RosterMessage(tableId, revision, me, new LinkedHashSet(ids), rosterStatement);
        Object relayKey = relay != null ? relay.invoke() : relayServiceId;
        Controller proposal = TableProtocol.buildProposal(roster, name, previousHash, seated, seed, ledger, aliases,
                (String) relayKey);
        remember(proposal, new ArrayList());
        approve(proposal, ledger);
        save(proposal);
        return proposal;
    }

    /**
     * A new revision of [tableId], or a new table when [tableId] is null, named [name] (or keeping
     * the current name), seating [members].
     */
    public static Controller proposeTable(SocialState state, String name, Set members, byte[] seed, String tableId,
            Map aliases, String relayServiceId, ClockCallback relay, int defaults) {
        synchronized (state) {
            String table = tableId != null ? tableId : java.util.UUID.randomUUID().toString();
            Long newest = (Long) state.rosterVersions.get(table);
            long revision = newest != null ? newest + 1L : 1L;
            String previous = "-";
            String label = name;
            if (newest != null) {
                Controller current = state.getActiveProposal(table);
                previous = current.digest;
                if (label == null) {
                    label = current.name;
                }
            }
            return state.beginTable(table, revision, label, previous, members, seed, aliases, relayServiceId, relay);
        }
    }

    /**
     * Keeps a proposal received from its author; with [accept] this person approves it. Each
     * member must be one this person may sit with, and this person must be one of them.
     */
    public static void applyRecord(SocialState state, Controller proposal, boolean accept, List received, byte[] unused,
            int defaults) {
        synchronized (state) {
            state.checkOpen();
            state.requireSeatable(proposal);
            state.remember(proposal, received != null ? received : new ArrayList());
            if (accept && state.statusOf(proposal) != CircleState.SUPERSEDED) {
                ArrayList identities = new ArrayList(proposal.participants);
                state.approve(proposal, new CerchiaLedger(state.identity, identities));
            }
            state.save(proposal);
        }
    }

    /** Takes in an approval bundle (see exportAcceptances): its proposal and verified approvals. */
    public final synchronized Controller acceptIncoming(boolean accept, byte[] bundle) {
        checkOpen();
        ValuePair parsed = TableProtocol.parseApproval(this.identity, bundle);
        Controller proposal = (Controller) parsed.first;
        CerchiaLedger ledger = new CerchiaLedger(this.identity, new ArrayList(proposal.participants));
        ArrayList verified = new ArrayList();
        for (Object approval : (List) parsed.second) {
            Map fields = ledger.verifyInbound((Envelope) approval);
            if (isApprovalOf(fields, proposal)) {
                verified.add(approval);
            }
        }
        applyRecord(this, proposal, accept, verified, bundle, 0);
        return proposal;
    }

    public final synchronized boolean canRemove(RemovalNotice notice) {
        checkOpen();
        Controller proposal = (Controller) this.proposals.get(keyOf(notice.circleId, notice.baseVersion));
        Set left = (Set) this.leavers.get(notice.circleId);
        return proposal != null && proposal.digest.equals(notice.proposalId)
                && notice.senderAccountId.equals(proposal.authorId)
                && memberIds(proposal).contains(notice.removedAccountId)
                && (left == null || !left.contains(notice.removedAccountId));
    }

    /** Applies a removal notice and, with [keep], writes it to the store. */
    public final synchronized void applyRemoval(RemovalNotice notice, byte[] bytes, boolean keep) {
        checkOpen();
        noteRemoval(notice);
        if (keep) {
            String name = "r:" + BinaryReader.toHex(SocialValidation.sha256(bytes)).substring(0, 32);
            this.removals.put(name, Arrays.copyOf(bytes, bytes.length));
            persist();
        }
    }

    /**
     * The local person leaves revision [revision] of [tableId]; with [forAll] (the administrator
     * closing it) every member is marked as gone. Held in memory, like other noted removals.
     */
    public final synchronized void leaveTable(String tableId, long revision, boolean forAll) {
        checkOpen();
        Controller proposal = getProposal(revision, tableId);
        Set left = (Set) this.leavers.get(tableId);
        if (left == null) {
            left = new LinkedHashSet();
            this.leavers.put(tableId, left);
        }
        left.add(selfId());
        if (forAll) {
            left.addAll(memberIds(proposal));
        }
    }

    /** The table snapshots, as getCircleStatuses lists them. */
    public final ArrayList toList() {
        return getCircleStatuses();
    }

    /** One VersionEntry (table id, revision) for each stored revision. */
    @Override
    public final synchronized ArrayList listVersions() {
        checkOpen();
        ArrayList versions = new ArrayList();
        for (Object value : this.proposals.values()) {
            Controller proposal = (Controller) value;
            versions.add(new VersionEntry((String) proposal.header.circle, proposal.header.rosterId));
        }
        return versions;
    }

    /** The record of revision [version] of table [name]; fails as getProposal does. */
    @Override
    public final synchronized RecordEntry findRecord(long version, String name) {
        return new RecordEntry(getProposal(version, name));
    }

    /** Drops every revision of [tableId] but [keptRevisions]; with none kept the table is forgotten. */
    public final synchronized void forget(String tableId, Set keptRevisions) {
        checkOpen();
        Iterator iterator = this.proposals.values().iterator();
        while (iterator.hasNext()) {
            Controller proposal = (Controller) iterator.next();
            if (tableId.equals(proposal.header.circle) && !keptRevisions.contains(proposal.header.rosterId)) {
                iterator.remove();
                this.approvals.remove(keyOf(proposal));
                this.active.remove(keyOf(proposal));
            }
        }
        if (keptRevisions.isEmpty()) {
            this.rosterVersions.remove(tableId);
            this.leavers.remove(tableId);
            Iterator stored = this.removals.values().iterator();
            while (stored.hasNext()) {
                if (tableId.equals(TableRemovalCodec.decodeRemoval(this.identity, (byte[]) stored.next()).circleId)) {
                    stored.remove();
                }
            }
        }
        persist();
    }

    /** Removes the stored revision and hands back its stored bytes, for the caller to wipe. */
    public final synchronized byte[] takeEntry(long revision, String tableId) {
        Controller proposal = getProposal(revision, tableId);
        byte[] bytes = TableProtocol.encodeProposalBytes(proposal, approvalsOf(proposal));
        this.proposals.remove(keyOf(proposal));
        this.approvals.remove(keyOf(proposal));
        this.active.remove(keyOf(proposal));
        persist();
        return bytes;
    }

    // ---- internals -----------------------------------------------------------------------

    public final String selfId() {
        return this.identity.identity.personId.value;
    }

    public static Set memberIds(Controller proposal) {
        LinkedHashSet ids = new LinkedHashSet();
        for (Object identity : proposal.participants) {
            ids.add(((IdentityRecord) identity).personId.value);
        }
        return ids;
    }

    public static Set signersOf(List approvals) {
        HashSet senders = new HashSet();
        for (Object approval : approvals) {
            senders.add(((Envelope) approval).fields.get("sender"));
        }
        return senders;
    }

    public final List approvalsOf(Controller proposal) {
        List signed = (List) this.approvals.get(keyOf(proposal));
        return signed != null ? signed : new ArrayList();
    }

    /**
     * This person's entry and the contacts' entries for [members], in person id order. A member is
     * named by its person id or, as the proposal form and the contact pins name it, by its account id.
     */
    public final ArrayList seatedEntries(Set members) {
        ArrayList known = new ArrayList((List) this.contacts.provide());
        known.add(this.self);
        HashMap byId = new HashMap();
        for (Object entry : known) {
            byId.put(((Entry) entry).accountId, entry);
            byId.put(((Entry) entry).certificate.signerKey.keys.personId.value, entry);
        }
        java.util.TreeMap byPerson = new java.util.TreeMap();
        byPerson.put(selfId(), this.self);
        for (Object id : members) {
            Entry entry = (Entry) byId.get(id);
            if (entry == null) {
                throw new IllegalStateException("Table member is not a contact");
            }
            byPerson.put(entry.certificate.signerKey.keys.personId.value, entry);
        }
        ArrayList seated = new ArrayList();
        for (Object entry : byPerson.values()) {
            if (!(Boolean) this.participantGate.apply(entry)) {
                throw new IllegalStateException("Table member is not a contact");
            }
            seated.add(entry);
        }
        return seated;
    }

    public final void requireSeatable(Controller proposal) {
        if (!memberIds(proposal).contains(selfId())) {
            throw new IllegalStateException("Table proposal does not seat this person");
        }
        for (Object member : proposal.members) {
            if (!(Boolean) this.participantGate.apply(member)) {
                throw new IllegalStateException("Table member is not a contact");
            }
        }
        if (proposal.relayOwner != null && !(Boolean) this.serviceLookup.apply(proposal.relayOwner)) {
            throw new IllegalStateException("Table relay is not in the relay roster");
        }
    }

    public final void remember(Controller proposal, List received) {
        String key = keyOf(proposal);
        Controller known = (Controller) this.proposals.get(key);
        if (known != null && !known.digest.equals(proposal.digest)) {
            throw new IllegalStateException("Conflicting table revision");
        }
        this.proposals.put(key, proposal);
        ArrayList merged = new ArrayList(approvalsOf(proposal));
        Set senders = signersOf(merged);
        for (Object approval : received) {
            if (senders.add(((Envelope) approval).fields.get("sender"))) {
                merged.add(approval);
            }
        }
        this.approvals.put(key, merged);
        if (senders.contains(selfId())) {
            this.active.add(key);
        }
        String tableId = (String) proposal.header.circle;
        Long newest = (Long) this.rosterVersions.get(tableId);
        if (newest == null || newest < proposal.header.rosterId) {
            this.rosterVersions.put(tableId, proposal.header.rosterId);
        }
    }

    /**
     * Signs this person's approval of the proposal (kind, circle, roster, sender, the proposal's
     * author as recipient, its digest) and keeps it beside the others; an approval already signed
     * is not signed again.
     */
    public final void approve(Controller proposal, CerchiaLedger ledger) {
        String key = keyOf(proposal);
        if (signersOf(approvalsOf(proposal)).contains(selfId())) {
            this.active.add(key);
            return;
        }
        Envelope approval = ledger.signMessage(MapUtil.mapOf(new ValuePair[]{
                new ValuePair("kind", "TABLE_APPROVAL"), new ValuePair("circle", (String) proposal.header.circle),
                new ValuePair("roster", String.valueOf(proposal.header.rosterId)), new ValuePair("sender", selfId()),
                new ValuePair("recipient", proposal.authorId), new ValuePair("digest", proposal.digest)}));
        ArrayList merged = new ArrayList(approvalsOf(proposal));
        merged.add(approval);
        this.approvals.put(key, merged);
        this.active.add(key);
    }

    public static boolean isApprovalOf(Map fields, Controller proposal) {
        return "TABLE_APPROVAL".equals(fields.get("kind")) && proposal.header.circle.equals(fields.get("circle"))
                && String.valueOf(proposal.header.rosterId).equals(fields.get("roster"))
                && proposal.digest.equals(fields.get("digest"));
    }

    public final void noteRemoval(RemovalNotice notice) {
        Set left = (Set) this.leavers.get(notice.circleId);
        if (left == null) {
            left = new LinkedHashSet();
            this.leavers.put(notice.circleId, left);
        }
        left.add(notice.removedAccountId);
        Long newest = (Long) this.rosterVersions.get(notice.circleId);
        if (newest == null || newest < notice.rosterVersion) {
            this.rosterVersions.put(notice.circleId, notice.rosterVersion);
        }
    }

    public final void save(Controller proposal) {
        persist();
    }

    /** Writes every kept proposal and removal notice to the store, replacing what it held. */
    public final void persist() {
        ArrayList records = new ArrayList();
        for (Object value : this.proposals.values()) {
            Controller proposal = (Controller) value;
            records.add(new StoredRecord("p:" + keyOf(proposal), proposal.digest, Collections.emptyMap(),
                    TableProtocol.encodeProposalBytes(proposal, approvalsOf(proposal))));
        }
        for (Object item : this.removals.entrySet()) {
            Map.Entry removal = (Map.Entry) item;
            records.add(new StoredRecord((String) removal.getKey(), "removal", Collections.emptyMap(), (byte[]) removal.getValue()));
        }
        CommitOutcome outcome;
        synchronized (this.store.lock) {
            outcome = this.store.canCommit(this.sessionCheck)
                    ? this.store.commit(records, this.sessionCheck, false) : CommitOutcome.REJECTED;
        }
        if (outcome != CommitOutcome.COMMITTED && outcome != CommitOutcome.ALREADY_COMMITTED) {
            throw new IllegalStateException("Table state not saved: " + outcome);
        }
    }

    @Override
    public final String toString() {
        return "SocialState(tables=" + this.rosterVersions.size() + ", proposals=" + this.proposals.size() + ")";
    }
}
