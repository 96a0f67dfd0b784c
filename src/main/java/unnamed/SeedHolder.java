/*
 * Keeps its own copy of a 32-byte seed and derives the matching public key lazily on first use,
 * then caches it.
 */
package unnamed;

public final class SeedHolder extends FlagOption {
    public final byte[] keyBytes = new byte[32];
    public Ed25519PublicKey expandedKeyCache;

    public SeedHolder(byte[] keyBytes) {
        super(true);
        // Exactly 32 bytes are copied; a shorter array makes arraycopy throw, and any bytes past
        // 32 are ignored.
        System.arraycopy(keyBytes, 0, this.keyBytes, 0, 32);
    }

    public Ed25519PublicKey expandedKey() {
        synchronized (keyBytes) {
            if (expandedKeyCache == null) {
                byte[] publicKey = new byte[32];
                BinaryReader.derivePublicKey(keyBytes, publicKey);
                expandedKeyCache = new Ed25519PublicKey(publicKey);
            }
            return expandedKeyCache;
        }
    }
}
