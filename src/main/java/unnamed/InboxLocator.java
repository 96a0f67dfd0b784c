package unnamed;

import java.util.Arrays;

/**
 * Where a bound recovery inbox lives: when it was bound, its inbox key, the peer device and the
 * origin inbox id (empty when none).
 */
public final class InboxLocator {
    public final long boundAt;
    public final String inboxKey;
    public final String peerDeviceId;
    public final byte[] originId;

    public InboxLocator(long boundAt, String inboxKey, String peerDeviceId, byte[] originId) {
        this.boundAt = boundAt;
        this.inboxKey = inboxKey;
        this.peerDeviceId = peerDeviceId;
        this.originId = Arrays.copyOf(originId, originId.length);
    }
}
