package unnamed;

/**
 * The reservation manager's record of one owner: the owner and the state its stream is in, which
 * moves from RESERVED or OPENING on to FENCING as the reservation is used up.
 */
public final class ReservationEntry {
    public final OwnerRef owner;
    /** The same owner, under the name the coordinator reads. */
    public final OwnerRef lease;
    public RelationState state;

    public ReservationEntry(OwnerRef owner, RelationState state) {
        owner.getClass();
        state.getClass();
        this.owner = this.lease = owner;
        this.state = state;
    }

    @Override
    public final String toString() {
        return "ReservationEntry(owner=" + owner + ", state=" + state + ")";
    }
}
