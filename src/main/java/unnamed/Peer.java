package unnamed;

/**
 * A notify delegation to one peer: its id, display name and endpoint, when it was created and
 * last updated, and, in the relay-aware form, the 32-byte key as hex (also read as relayId; null
 * in the older form).
 */
public final class Peer {
    public final long createdAt;
    public final long updatedAt;
    public final String id;
    public final String name;
    public final String endpoint;
    public final String keyHex;
    public final String relayId;
    /** The optional key again, under the name the notify store reads: present only in extended records. */
    public final String extension;

    public Peer(long createdAt, long updatedAt, String id, String name, String endpoint, String keyHex) {
        id.getClass();
        name.getClass();
        endpoint.getClass();
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.id = id;
        this.name = name;
        this.endpoint = endpoint;
        this.keyHex = this.relayId = this.extension = keyHex;
    }

    /** The same peer as other: the same id and the same key, whenever either was updated. */
    public final boolean sameAs(Peer other) {
        return id.equals(other.id) && java.util.Objects.equals(keyHex, other.keyHex);
    }

    /** Whether other is the same peer; the same as sameAs. */
    public final boolean matches(Peer other) {
        return sameAs(other);
    }

    /** The delegation's wire form, as DelegationCodec writes it. */
    public final byte[] serialize() {
        return DelegationCodec.serialize(this);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Peer)) {
            return false;
        }
        Peer o = (Peer) other;
        return createdAt == o.createdAt && updatedAt == o.updatedAt && id.equals(o.id) && name.equals(o.name)
                && endpoint.equals(o.endpoint) && java.util.Objects.equals(keyHex, o.keyHex);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(createdAt, updatedAt, id, name, endpoint, keyHex);
    }

    /** The key is left out. */
    @Override
    public final String toString() {
        return "Peer(id=" + id + ", name=" + name + ", endpoint=" + endpoint + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ")";
    }
}
