package unnamed;

/** A reference to a key: its id and the fingerprint of its public part. */
public final class KeyRef {
    public final String id;
    public final String fingerprint;

    public KeyRef(String id, String fingerprint) {
        this.id = id;
        this.fingerprint = fingerprint;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof KeyRef && id.equals(((KeyRef) other).id) && fingerprint.equals(((KeyRef) other).fingerprint);
    }

    @Override
    public final int hashCode() {
        return id.hashCode() * 31 + fingerprint.hashCode();
    }

    @Override
    public final String toString() {
        return "KeyRef(id=" + id + ", fingerprint=" + fingerprint + ")";
    }
}
