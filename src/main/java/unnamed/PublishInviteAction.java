package unnamed;

/** Publish this device's offer (again, once it is stored). */
public final class PublishInviteAction extends InviteAction {
    public PublishInviteAction() {
    }
}
