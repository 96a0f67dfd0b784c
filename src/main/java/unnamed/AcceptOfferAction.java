/*
 * Action holding the id of an offer; getName always reports OfferStage.ACCEPT_OFFER.
 */
package unnamed;

public final class AcceptOfferAction implements Nameable {
  public final String offerId;

  public AcceptOfferAction(String offerId) {
    this.offerId = offerId;
  }

  @Override
  public OfferStage getName() {
    return OfferStage.ACCEPT_OFFER;
  }
}
