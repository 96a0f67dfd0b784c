package unnamed;

import java.util.Arrays;

/** An account's X25519 public key, the key that HPKE messages to the account are sealed to. */
public final class KemPublicKey {
    public final ImmutableBytes key;

    public KemPublicKey(byte[] key) {
        if (key.length != 32) {
            throw new IllegalArgumentException("KEM public key must be 32 bytes");
        }
        this.key = new ImmutableBytes(key);
    }

    /** The raw 32 key bytes. */
    public byte[] toByteArray() {
        return this.key.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof KemPublicKey && this.key.equals(((KemPublicKey) other).key);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.key.bytes);
    }
}
