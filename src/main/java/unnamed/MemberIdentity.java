package unnamed;

import java.util.Arrays;

/**
 * A member's signed identity as carried in an owner plan: the member id, its current key id, the
 * validity window in epoch seconds and the exact encoded bytes it was decoded from.
 */
public final class MemberIdentity {
    public final String id;
    public final String keyId;
    public final long notBefore;
    public final long notAfter;
    private final byte[] encoded;

    public MemberIdentity(String id, String keyId, long notBefore, long notAfter, byte[] encoded) {
        this.id = id;
        this.keyId = keyId;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.encoded = Arrays.copyOf(encoded, encoded.length);
    }

    /** The encoded identity, as a fresh copy. */
    public final byte[] encode() {
        return Arrays.copyOf(encoded, encoded.length);
    }

    /** Fails with VALIDITY unless {@code now} lies in [notBefore, notAfter). */
    public final void checkValidAt(long now) {
        if (now < notBefore || now >= notAfter) {
            throw new RelayServiceException(ErrorKind2.VALIDITY);
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof MemberIdentity && Arrays.equals(encoded, ((MemberIdentity) other).encoded);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(encoded);
    }

    @Override
    public final String toString() {
        return "MemberIdentity(id=" + id + ", keyId=" + keyId + ")";
    }
}
