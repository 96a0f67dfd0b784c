package unnamed;

/**
 * A seat claimed at a table: the claim, which names the member who owns it.
 */
public final class ClaimedState {
    public final Claim claim;

    public ClaimedState(Claim claim) {
        this.claim = claim;
    }

    /** One claim: the seat's id and the member who claimed it. */
    public static final class Claim {
        public final String seatId;
        public final PersonSummary owner;

        public Claim(String seatId, PersonSummary owner) {
            this.seatId = seatId;
            this.owner = owner;
        }
    }
}
