package unnamed;

/**
 * One probe round trip split into its parts: outbound, at the peer, and inbound (milliseconds).
 */
public final class RoundTrip {
    public final long outbound;
    public final long remote;
    public final long inbound;

    public RoundTrip(long outbound, long remote, long inbound) {
        this.outbound = outbound;
        this.remote = remote;
        this.inbound = inbound;
    }

    @Override
    public String toString() {
        return "RoundTrip(outbound=" + this.outbound + ", remote=" + this.remote + ", inbound=" + this.inbound + ')';
    }
}
