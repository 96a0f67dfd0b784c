package unnamed;

import java.util.Arrays;

/** An account's key agreement public key, in its encoding: the key HPKE messages are sealed to. */
public final class KemPublicKey {
    public final ImmutableBytes key;

    public KemPublicKey(byte[] key) {
        this.key = new ImmutableBytes(key);
    }

    /** The encoded key bytes. */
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
