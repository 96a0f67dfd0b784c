package unnamed;

/**
 * A step the user or the peer drives in a bootstrap invitation: publish the offer, accept an
 * offer link, receive a request capsule, confirm a return link, confirm and reply to a reviewed
 * request, import wire messages, ask for redelivery, or force pending work to be processed.
 */
public abstract class InviteAction {
    protected InviteAction() {
    }
}
