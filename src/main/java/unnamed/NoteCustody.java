package unnamed;

import java.util.Arrays;

/**
 * Custody of one shared note on a relay: the relay id, whether the custody is shared, the
 * 32-byte key id and secret that each opened grant carries, and the 32-byte custody key that
 * requests send in place of the secret. Accessors hand out copies.
 */
public final class NoteCustody {
    public final int relayId;
    public final boolean shared;
    private final byte[] keyId;
    private final byte[] secret;
    private final byte[] custodyKey;

    public NoteCustody(int relayId, boolean shared, byte[] keyId, byte[] secret, byte[] custodyKey) {
        if (custodyKey.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.relayId = relayId;
        this.shared = shared;
        this.keyId = Arrays.copyOf(keyId, keyId.length);
        this.secret = Arrays.copyOf(secret, secret.length);
        this.custodyKey = Arrays.copyOf(custodyKey, custodyKey.length);
    }

    /** A fresh grant record for one exchange; the caller closes it, which wipes its copies. */
    public final CustodyRecord openGrant() {
        return new CustodyRecord(this.relayId, this.shared, this.keyId, this.secret);
    }

    public final byte[] custodyKey() {
        return Arrays.copyOf(this.custodyKey, this.custodyKey.length);
    }

    @Override
    public final String toString() {
        return "NoteCustody(REDACTED)";
    }
}
