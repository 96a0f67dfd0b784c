package unnamed;

/** Ask the peer to deliver the pending messages again. */
public final class RequestRedeliveryAction extends InviteAction {
    public RequestRedeliveryAction() {
    }
}
