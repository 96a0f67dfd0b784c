/*
 * Immutable pairing of secret bytes with an expiry; the array is kept as passed, not copied.
 */
package unnamed;

public final class ExpiringSecret implements Secret {
    public final byte[] bytes;
    public final long expiry;

    public ExpiringSecret(long expiry, byte[] bytes) {
        this.bytes = bytes;
        this.expiry = expiry;
    }
}
