package unnamed;

import java.util.Arrays;

/** An owner's public key with its label and fingerprint. */
public final class OwnerKey {
    public final String label;
    public final String fingerprint;
    public final byte[] publicKey;

    public OwnerKey(String label, String fingerprint, byte[] publicKey) {
        this.label = label;
        this.fingerprint = fingerprint;
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof OwnerKey && fingerprint.equals(((OwnerKey) other).fingerprint)
                && java.util.Objects.equals(label, ((OwnerKey) other).label);
    }

    @Override
    public final int hashCode() {
        return fingerprint.hashCode();
    }

    @Override
    public final String toString() {
        return "OwnerKey(label=" + label + ", fingerprint=" + fingerprint + ")";
    }
}
