package unnamed;

/** The offer side of a meeting session: the key of the offer it made or took. */
public final class MeetingOfferState {
    public final OfferKey key;

    public MeetingOfferState(OfferKey key) {
        this.key = key;
    }
}
