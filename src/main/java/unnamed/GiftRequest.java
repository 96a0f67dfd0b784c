package unnamed;

/**
 * A request about one gift, made at one epoch of the session: it may act only while the session
 * still runs at that epoch.
 */
public final class GiftRequest {
    public final String giftId;
    public final long epoch;

    public GiftRequest(String giftId, long epoch) {
        this.giftId = giftId;
        this.epoch = epoch;
    }

    /** Whether session still runs at the epoch this request was made at. */
    public final boolean isCurrent(AppSession session) {
        return session.isRunning() && session.epoch.get() == epoch;
    }

    @Override
    public final String toString() {
        return "GiftRequest(epoch=" + epoch + ")";
    }
}
