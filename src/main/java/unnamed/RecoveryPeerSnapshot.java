package unnamed;

import java.util.Objects;

/**
 * One person in the recovery checklist: who they are (peerId, host is the name shown), where the
 * exchange stands (state), the relay and grant it runs through (nickname, label, token), the review
 * handle when a new phone needs confirming (endpoint), and whether the exchange is still running.
 */
public final class RecoveryPeerSnapshot {
    public final String peerId;
    public final String host;
    public final PeerState3 state;
    public final String label;
    public final RecoveryReviewHandle endpoint;
    public final String nickname;
    public final String token;
    public final boolean active;

    public RecoveryPeerSnapshot(String peerId, String host, PeerState3 state, String label,
            RecoveryReviewHandle endpoint, String nickname, String token, boolean active) {
        this.peerId = peerId;
        this.host = host;
        this.state = state;
        this.label = label;
        this.endpoint = endpoint;
        this.nickname = nickname;
        this.token = token;
        this.active = active;
    }

    /**
     * With bit 16 of defaults set there is no review handle yet; such an entry is still running.
     */
    public RecoveryPeerSnapshot(String peerId, String host, PeerState3 state, String label, String nickname,
            String token, int defaults) {
        this(peerId, host, state, label, null, nickname, token, true);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecoveryPeerSnapshot)) {
            return false;
        }
        RecoveryPeerSnapshot that = (RecoveryPeerSnapshot) other;
        return Objects.equals(peerId, that.peerId) && Objects.equals(host, that.host) && state == that.state
                && Objects.equals(label, that.label) && Objects.equals(endpoint, that.endpoint)
                && Objects.equals(nickname, that.nickname) && Objects.equals(token, that.token)
                && active == that.active;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(peerId, host, state, label, endpoint, nickname, token, active);
    }

    @Override
    public final String toString() {
        return "RecoveryPeerSnapshot(state=" + state + ", active=" + active + ")";
    }
}
