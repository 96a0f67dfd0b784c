package unnamed;

/** Holds the one InvitationDefaults instance that relay guest invitations read. */
public final class RelayInvitations {
    public static final InvitationDefaults defaults = new InvitationDefaults();

    private RelayInvitations() {
    }
}
