package unnamed;

/**
 * One pending relay offer that can still be cancelled. The controller holds it in activeToken while
 * it is current; status and handle are the same JobStateCell (the offer's state as seen by the
 * checker and by the canceller), which starts OFFERED.
 */
public final class CancelToken {
    public final TokenOffer offer;
    public final JobStateCell status;
    public final JobStateCell handle;
    // The session the offer is made in; null for relay offers.
    public final AppSession session;

    public CancelToken(TokenOffer offer) {
        this(offer, null);
    }

    public CancelToken(TokenOffer offer, AppSession session) {
        this.offer = offer;
        this.session = session;
        this.status = new JobStateCell(JobState.OFFERED);
        this.handle = this.status;
    }

    public CancelToken(String targetId, long offeredAt) {
        this(new TokenOffer(targetId, offeredAt));
    }

    public final boolean isOffered() {
        return this.status.get() == JobState.OFFERED;
    }

    /** Marks the offer cancelled; true if it was still offered. */
    public final boolean cancel() {
        return this.status.transition(JobState.OFFERED, JobState.CANCELLED);
    }
}
