package unnamed;

/**
 * One side of a relation: its identity keys and, once it has rotated, the party it rotated to.
 */
public final class RelationParty {
    public final RelationIdentity identity;
    public final RelationParty successor;

    public RelationParty(RelationIdentity identity, RelationParty successor) {
        this.identity = identity;
        this.successor = successor;
    }

    public RelationParty(RelationIdentity identity) {
        this(identity, null);
    }

    /** The newest epoch of this party: the end of its rotation chain. */
    public final RelationParty current() {
        RelationParty party = this;
        while (party.successor != null) {
            party = party.successor;
        }
        return party;
    }
}
