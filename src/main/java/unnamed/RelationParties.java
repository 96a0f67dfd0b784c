package unnamed;

/**
 * The two sides of a relation as a non-private recovery exchange keeps them in its session: the
 * local party, whose signing key names the relation and whose current epoch gives the local
 * exchange key, and the peer, whose exchange key binds the session.
 */
public final class RelationParties {
    public final RelationParty local;
    public final RelationParty peer;

    public RelationParties(RelationParty local, RelationParty peer) {
        this.local = local;
        this.peer = peer;
    }
}
