package unnamed;

/** A state of a share offer, named by its stage. */
public interface ShareStateType {
    OfferStage getName();
}
