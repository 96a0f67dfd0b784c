package unnamed;

/**
 * A lease's control session seen as the port its acknowledgements arrive on: the peer it is ready
 * with, and whether an acknowledged digest is one this session sent.
 */
public final class MessagePort {
    public final ControlSession session;

    public MessagePort(ControlSession session) {
        this.session = session;
    }

    /** The peer id while the session is ready, else null. */
    public final String peerId() {
        return this.session.readyPeerId();
    }

    /** True when digest is a 32-byte digest of an outbox entry this ready session saw acknowledged. */
    public final boolean verify(byte[] digest) {
        return this.session.containsOutbox(digest);
    }
}
