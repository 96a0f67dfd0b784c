package unnamed;

import java.util.Arrays;

/**
 * A bundle of public keys. A device identity's bundle names its agreement and signing keys (as
 * key references) with the HPKE suite it receives under; a recovery connection's bundle holds its
 * two encoded public keys, as read from the bundle's exact encoding.
 */
public final class KeyBundle {
    public final KeyRef agreementKey;
    public final KeyRef signing;
    public final Object hpkeSuite;
    public final Object primaryKey;
    public final Object secondaryKey;
    public final byte[] bytes;

    public KeyBundle(KeyRef agreementKey, KeyRef signing, Object hpkeSuite) {
        this.agreementKey = agreementKey;
        this.signing = signing;
        this.hpkeSuite = hpkeSuite;
        this.primaryKey = null;
        this.secondaryKey = null;
        this.bytes = null;
    }

    public KeyBundle(byte[] encoded, byte[] primaryKey, byte[] secondaryKey) {
        this.agreementKey = null;
        this.signing = null;
        this.hpkeSuite = null;
        this.primaryKey = Arrays.copyOf(primaryKey, primaryKey.length);
        this.secondaryKey = Arrays.copyOf(secondaryKey, secondaryKey.length);
        this.bytes = Arrays.copyOf(encoded, encoded.length);
    }

    public final KeyRef signingKey() {
        return this.signing;
    }

    /** The bundle's encoding, as a fresh copy. */
    public final byte[] encoded() {
        return Arrays.copyOf(this.bytes, this.bytes.length);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KeyBundle)) {
            return false;
        }
        KeyBundle that = (KeyBundle) other;
        return this.bytes != null ? Arrays.equals(this.bytes, that.bytes)
                : Objects2.equal(this.agreementKey, that.agreementKey) && Objects2.equal(this.signing, that.signing);
    }

    @Override
    public int hashCode() {
        return this.bytes != null ? Arrays.hashCode(this.bytes) : (this.agreementKey == null ? 0 : this.agreementKey.hashCode());
    }

    @Override
    public String toString() {
        return "KeyBundle(REDACTED)";
    }
}
