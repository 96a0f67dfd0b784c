/*
 * Immutable record of one clock exchange with a peer: the peer's id plus three long timestamps.
 * All four fields are compared, hashed and printed.
 */
package unnamed;

public final class PeerClockSample {
    public final String peerId;
    public final long sentAt;
    public final long remoteAt;
    public final long receivedAt;

    public PeerClockSample(long sentAt, long remoteAt, long receivedAt, String peerId) {
        // A null peerId fails here at once with a NullPointerException, so equals, hashCode and
        // toString can use it without checks.
        peerId.getClass();
        this.peerId = peerId;
        this.sentAt = sentAt;
        this.remoteAt = remoteAt;
        this.receivedAt = receivedAt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PeerClockSample)) {
            return false;
        }
        PeerClockSample peerClockSample = (PeerClockSample) obj;
        if (!Objects2.areEqual(this.peerId, peerClockSample.peerId)) {
            return false;
        }
        if (this.sentAt != peerClockSample.sentAt) {
            return false;
        }
        if (this.remoteAt != peerClockSample.remoteAt) {
            return false;
        }
        return this.receivedAt == peerClockSample.receivedAt;
    }

    public final int hashCode() {
        // Folds peerId, sentAt and remoteAt through HashUtil.hashLong with factor 31, then adds
        // receivedAt's hash last.
        return Long.hashCode(this.receivedAt) + HashUtil.hashLong(HashUtil.hashLong(this.peerId.hashCode() * 31, 31, this.sentAt), 31, this.remoteAt);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CerchiaPeerClockSample(peerId=");
        sb.append(this.peerId);
        sb.append(", sentAt=");
        sb.append(this.sentAt);
        // Appends the remoteAt label, its value and the receivedAt label in one call.
        HashUtil.appendLongPart(sb, ", remoteAt=", this.remoteAt, ", receivedAt=");
        return sb.append(this.receivedAt).append(")").toString();
    }
}
