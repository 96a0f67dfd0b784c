package unnamed;

import java.util.Arrays;

/**
 * `kind` records which constructor was used: 0 (string owner), 1 (bridge owner) or 2 (copied byte
 * arrays).
 */
public final class RelayBootstrapGrant implements RelaySetup {
    public final int kind;
    public final long timestamp;
    public final Object owner;
    public final byte[] secret;
    // A grant's expiry (its timestamp) and, for kind 2, the 16-byte nonce it was issued for (its
    // owner bytes), under the names the grant check reads.
    public final long expiresAt;
    public final Object nonce;

    /**
     * Kind 2 copies both arrays, so later changes by the caller do not reach this grant.
     */
    public RelayBootstrapGrant(long j2, byte[] bArr, byte[] bArr2) {
        this.kind = 2;
        this.timestamp = this.expiresAt = j2;
        this.secret = Arrays.copyOf(bArr, bArr.length);
        this.owner = this.nonce = Arrays.copyOf(bArr2, bArr2.length);
    }

    /**
     * Returns a copy, so callers cannot alter the stored secret.
     */
    @Override
    public byte[] readBytes() {
        byte[] bArr = this.secret;
        return Arrays.copyOf(bArr, bArr.length);
    }

    @Override
    public String toString() {
        // Only kind 2 hides its contents. Other kinds use Object.toString.
        switch (this.kind) {
            case 2: {
                return "RelayBootstrapGrant(REDACTED)";
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * `owner` is a RelayAccountBridge only for kind 1, so only that kind is discarded through it;
     * other kinds zero the secret.
     */
    @Override
    public void clear() {
        if (this.owner instanceof RelayAccountBridge) {
            ((RelayAccountBridge) this.owner).discard(this.timestamp);
        } else {
            Arrays.fill(this.secret, (byte) 0);
        }
    }

    @Override
    public void writeBytes(byte[] bArr) {
        throw new IllegalStateException("Read-only next configuration");
    }

    /**
     * The secret array is kept by reference, not copied.
     */
    public RelayBootstrapGrant(byte[] bArr, RelayAccountBridge relayAccountBridge, long j2) {
        this.kind = 1;
        this.secret = bArr;
        this.owner = this.nonce = relayAccountBridge;
        this.timestamp = this.expiresAt = j2;
    }

    public RelayBootstrapGrant(long j2, String str, String str2, byte[] bArr) {
        this.kind = 0;
        this.timestamp = this.expiresAt = j2;
        this.owner = this.nonce = str;
        this.secret = bArr;
    }
}
