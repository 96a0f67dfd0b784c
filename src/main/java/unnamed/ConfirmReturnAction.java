package unnamed;

/** Confirm the return link the peer sent back. */
public final class ConfirmReturnAction extends InviteAction {
    public final String returnLink;

    public ConfirmReturnAction(String returnLink) {
        this.returnLink = returnLink;
    }
}
