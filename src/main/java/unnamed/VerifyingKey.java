package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;

/** An Ed25519 public key (32 bytes of material); equal when the material is. */
public final class VerifyingKey {
    public final ImmutableBytes material;

    // The key's id: the lowercase hex of its material, 64 characters for an Ed25519 key.
    public final String id;

    public VerifyingKey(byte[] material) {
        this.material = new ImmutableBytes(material);
        this.id = java.util.HexFormat.of().formatHex(this.material.toByteArray());
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof VerifyingKey
                && MessageDigest.isEqual(material.toByteArray(), ((VerifyingKey) other).material.toByteArray());
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(material.toByteArray());
    }
}
