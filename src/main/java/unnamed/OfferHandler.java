package unnamed;

/** A function of four arguments, as OfferStore commits an offer: scope, name, bytes and the task run on commit. */
public interface OfferHandler {
    Object invoke(Object first, Object second, Object third, Object fourth);
}
