package unnamed;

/**
 * A controller's record as OfferStore keeps it in its ClientContext: the owner, scope and name it
 * is stored under, and the bytes last committed (null before the first commit).
 */
public final class OfferRecord {
    public final Controller owner;
    public final String scope;
    public final String name;
    public byte[] value;

    public OfferRecord(Controller owner, String scope, String name) {
        this.owner = owner;
        this.scope = scope;
        this.name = name;
    }
}
