package unnamed;

/** Confirm a reviewed request (by its review handle) and reply to it. */
public final class ConfirmAndReplyAction extends InviteAction {
    public final String reviewHandle;

    public ConfirmAndReplyAction(String reviewHandle) {
        this.reviewHandle = reviewHandle;
    }
}
