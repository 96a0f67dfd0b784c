package unnamed;

/**
 * How a peer is reached: the descriptor naming its owner, its public key (encoded) and the
 * version of that key.
 */
public final class PeerAddress {
    public final Descriptor descriptor;
    public final byte[] publicKey;
    public final long keyVersion;

    public PeerAddress(String ownerId, byte[] publicKey, long keyVersion) {
        this.descriptor = new Descriptor(new Owner(ownerId));
        this.publicKey = publicKey.clone();
        this.keyVersion = keyVersion;
    }

    /** What the address describes: its owner. */
    public static final class Descriptor {
        public final Owner owner;

        public Descriptor(Owner owner) {
            this.owner = owner;
        }
    }

    /** The owning account, by id. */
    public static final class Owner {
        public final String id;

        public Owner(String id) {
            this.id = id;
        }
    }

    @Override
    public final String toString() {
        return "PeerAddress(REDACTED)";
    }
}
