package unnamed;

/** Process pending work now instead of waiting for the next trigger. */
public final class ForceProcessAction extends InviteAction {
    public ForceProcessAction() {
    }
}
