/*
 * Pairs a receive path with text fingerprints derived from that path and from the notify signal's
 * key.
 */
package unnamed;

import java.util.Map;

public final class PeerInfo {

    public final RelayNotifyReceive key;
    public final String keyFingerprint;
    public final String peerFingerprint;

    public PeerInfo(RelayNotifyReceive receivePath, RelayNotifySignal notifyInfo) {
        this.key = receivePath;
        Map entries = MessageQueue.entries;
        // Both fingerprints are derived once at construction and turned into text by
        // ExceptionUtil.toText.
        this.keyFingerprint = ExceptionUtil.toText(receivePath.derive());
        this.peerFingerprint = ExceptionUtil.toText(notifyInfo.deriveKey());
    }
}
