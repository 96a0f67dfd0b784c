/*
 * Holds a peer map and an until time, compared by value. The generation printed and hashed is the
 * constant 0, so it never tells two states apart.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class PeerState2 {
    public final LinkedHashMap peers;
    public final long until;

    public PeerState2(long until, LinkedHashMap peers) {
        // The map is stored as given, so later changes to it change this state's equality and
        // hash.
        this.peers = peers;
        this.until = until;
    }

    @Override
    public String toString() {
        return "State(generation="
            + 0L
            + ", peers=" + this.peers
            + ", until=" + this.until
            + ")";
    }

    @Override
    public int hashCode() {
        // Long.hashCode(0L) is 0, so the result reduces to peers.hashCode() * 31 +
        // Long.hashCode(until).
        int hc = Long.hashCode(0L);
        hc = hc * 31 + this.peers.hashCode();
        hc = hc * 31 + Long.hashCode(this.until);
        return hc;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PeerState2)) return false;
        PeerState2 o = (PeerState2) other;
        // Map equality ignores insertion order, so the same entries in a different order still
        // compare equal.
        if (!this.peers.equals(o.peers)) return false;
        if (this.until != o.until) return false;
        return true;
    }

}
