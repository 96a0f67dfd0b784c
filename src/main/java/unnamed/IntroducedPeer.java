package unnamed;

import java.util.Arrays;

/** A peer introduced in an in-person exchange: its role, account id, keys and the introduction as received. */
public final class IntroducedPeer {
    public final int role;
    public final byte[] accountId;
    public final byte[] encryptionKey;
    public final byte[] signingKey;
    private final byte[] encoded;

    public IntroducedPeer(int role, byte[] accountId, byte[] encryptionKey, byte[] signingKey, byte[] encoded) {
        this.role = role;
        this.accountId = accountId;
        this.encryptionKey = encryptionKey;
        this.signingKey = signingKey;
        this.encoded = Arrays.copyOf(encoded, encoded.length);
    }

    /** The introduction's encoding, as parseIntroduction reads it. */
    public final byte[] serialize() {
        return Arrays.copyOf(encoded, encoded.length);
    }

    @Override
    public final String toString() {
        return "IntroducedPeer(role=" + role + ")";
    }
}
