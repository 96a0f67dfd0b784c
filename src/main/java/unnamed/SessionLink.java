package unnamed;

/** The session opened with an introduced peer, over its peer connection. */
public final class SessionLink {
    public final PeerConnection connection;

    public SessionLink(PeerConnection connection) {
        this.connection = connection;
    }
}
