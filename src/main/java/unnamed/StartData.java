package unnamed;

import java.util.Arrays;

/** What a confirmed preview starts a meeting channel with: when the preview was made, its start key and secret. */
public final class StartData {
    public final long createdAt;
    public final byte[] startKey;
    public final byte[] secret;

    public StartData(long createdAt, byte[] startKey, byte[] secret) {
        this.createdAt = createdAt;
        this.startKey = Arrays.copyOf(startKey, startKey.length);
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    /** Wipes the copies once the channel holds what it needs. */
    public final void wipe() {
        Arrays.fill(startKey, (byte) 0);
        Arrays.fill(secret, (byte) 0);
    }

    @Override
    public final String toString() {
        return "StartData(REDACTED)";
    }
}
