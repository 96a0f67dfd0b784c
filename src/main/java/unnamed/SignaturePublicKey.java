package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** An account's signing key: the identity (Ed25519 verifying key) it stands for, and its label. */
public final class SignaturePublicKey {
    public final SigningIdentity identity;
    public final String label;

    public SignaturePublicKey(SigningIdentity identity, String label) {
        this.identity = identity;
        this.label = label;
    }

    /** The 32 verifying key bytes followed by the label in UTF-8. */
    public byte[] toByteArray() {
        byte[] key = this.identity.key.material.toByteArray();
        byte[] text = this.label.getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(key, key.length + text.length);
        System.arraycopy(text, 0, out, key.length, text.length);
        return out;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SignaturePublicKey && this.identity.equals(((SignaturePublicKey) other).identity)
                && this.label.equals(((SignaturePublicKey) other).label);
    }

    @Override
    public int hashCode() {
        return this.identity.hashCode() * 31 + this.label.hashCode();
    }
}
