package unnamed;

/** A state of a share offer, named by its stage. */
public interface ShareStateType extends Nameable {
    OfferStage getName();
}
