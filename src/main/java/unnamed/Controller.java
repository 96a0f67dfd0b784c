package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A parsed or freshly built table proposal: the roster it answers, the table name, the members
 * with their certificates, the routing material, the signed proposal bytes as they travel, the
 * per-table nicknames, the profile ("DRARANEX-SOCIAL/1".."/3") and, for /3, the hex key of the
 * relay that owns the table.
 */
public final class Controller {
    public final RosterMessage roster;
    /** The same roster, under the name the table store uses. */
    public final RosterMessage header;
    public final String name;
    public final String previousHash;
    /** The roster peer that proposed the table: the proposal's sender and the signer of its changes. */
    public final String authorId;
    /** Member entries (descriptor and certificate), in proposal order. */
    public final List members;
    public final List entries;
    /** The same member entries, as the session backends read them. */
    public final List approvals;
    /** Each member's verified identity, in the same order. */
    public final List participants;
    public final byte[] routingHash;
    public final byte[] proposalBytes;
    public final Map aliases;
    public final String profile;
    /** Hex key of the relay that owns the table, or null before profile /3. */
    public final String relayOwner;
    public final String keyHex;
    /** Hex SHA-256 of the proposal bytes: the proposal's identity in accepts and table keys. */
    public final String digest;
    public final String proposal;
    /** The table's key in media bindings: its proposal digest. */
    public final String roomKey;
    /** The author's own member entry (null if the author is not a member): the signer a removal must match. */
    public final Entry anchor;
    /** The table key its stored records are filed under (the proposal digest). */
    public final TableKey inner;

    public Controller(RosterMessage roster, String name, String previousHash, List members, byte[] routingHash,
            byte[] proposalBytes, Map aliases, String profile, String relayOwner) {
        this.roster = roster;
        this.header = roster;
        this.authorId = (String) roster.peer;
        this.name = name;
        this.previousHash = previousHash;
        this.members = members;
        this.entries = members;
        this.approvals = members;
        ArrayList identities = new ArrayList(members.size());
        for (Object member : members) {
            identities.add(((Entry) member).certificate.signerKey.keys);
        }
        this.participants = Collections.unmodifiableList(identities);
        this.routingHash = routingHash;
        this.proposalBytes = proposalBytes;
        this.aliases = aliases;
        this.profile = profile;
        this.relayOwner = relayOwner;
        this.keyHex = relayOwner;
        this.digest = ByteArrays.hexEncode(SocialValidation.sha256(proposalBytes), new ByteEncoder(9));
        this.proposal = this.digest;
        this.roomKey = this.digest;
        this.inner = new TableKey(this.digest);
        Entry author = null;
        for (Object member : members) {
            if (((Entry) member).identity.personId.value.equals(this.authorId)) {
                author = (Entry) member;
                break;
            }
        }
        this.anchor = author;
    }

    /** The channel the table's live backend runs over. */
    public final BackendChannel channel() {
        return new BackendChannel(this);
    }

    /** The device epoch of the member with that display name, or -1 when none has it. */
    public final long epochOf(String displayName) {
        for (Object member : this.members) {
            if (((Entry) member).displayName.equals(displayName)) {
                return ((Entry) member).epoch;
            }
        }
        return -1L;
    }

    @Override
    public final String toString() {
        return "Controller(circle=" + roster.circle + ", roster=" + roster.rosterId + ", digest=" + digest + ")";
    }
}
