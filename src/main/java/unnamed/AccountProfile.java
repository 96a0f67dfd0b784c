package unnamed;

/** What is known of a remote account's owner: the keys that sign its introductions. */
public final class AccountProfile {
    public final PeerKeys peerKeys;

    public AccountProfile(PeerKeys peerKeys) {
        this.peerKeys = peerKeys;
    }
}
