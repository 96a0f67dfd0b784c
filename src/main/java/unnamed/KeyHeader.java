package unnamed;

/** The session header pinned for an account: the fingerprint a reopened session must show. */
public final class KeyHeader {
    public final String fingerprint;

    public KeyHeader(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof KeyHeader && fingerprint.equals(((KeyHeader) other).fingerprint);
    }

    @Override
    public final int hashCode() {
        return fingerprint.hashCode();
    }
}
