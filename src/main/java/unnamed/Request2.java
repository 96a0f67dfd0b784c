package unnamed;

/**
 * A queued bond request: its id, the bond and part it is for, whether it goes in the primary
 * queue, and when it was queued on the monotonic clock (nanoseconds). Requests are compared by
 * identity, since the limiter tracks each queued instance.
 */
public final class Request2 {
    public final String id;
    public final String bondId;
    public final String partId;
    public final boolean primary;
    public final long enqueuedAt;

    public Request2(String id, String bondId, String partId, boolean primary, long enqueuedAt) {
        id.getClass();
        bondId.getClass();
        this.id = id;
        this.bondId = bondId;
        this.partId = partId;
        this.primary = primary;
        this.enqueuedAt = enqueuedAt;
    }

    @Override
    public final String toString() {
        return "Request2(id=" + id + ", bondId=" + bondId + ", partId=" + partId + ", primary=" + primary + ", enqueuedAt=" + enqueuedAt + ")";
    }
}
