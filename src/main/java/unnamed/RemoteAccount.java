package unnamed;

/** The remote account of an in-person exchange: its route, once known, and its profile. */
public final class RemoteAccount {
    public final PeerIdentity route;
    public final AccountProfile profile;

    public RemoteAccount(PeerIdentity route, AccountProfile profile) {
        this.route = route;
        this.profile = profile;
    }
}
