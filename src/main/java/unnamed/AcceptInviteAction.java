package unnamed;

/** Accept the offer behind a bootstrap offer link. */
public final class AcceptInviteAction extends InviteAction {
    public final String offerLink;

    public AcceptInviteAction(String offerLink) {
        this.offerLink = offerLink;
    }
}
