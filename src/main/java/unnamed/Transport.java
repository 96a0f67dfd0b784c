package unnamed;

import java.util.List;

/**
 * The authenticated transport under the live group dispatcher: started with the local member,
 * the members, the group views and its own copy of the group key, it binds the dispatcher's
 * peer-ready, peer-lost and request handlers, resolves a peer to its authenticated address and
 * sends one request frame, answering with the reply frame. Closing it ends every session.
 */
public interface Transport extends AutoCloseable {
    void start(Member self, List members, GroupContext views, byte[] key);

    void bind(RelayTask onPeerReady, RelayTask onPeerLost, ProtocolDispatcher onRequest);

    Address binding(String peerId);

    /** The reply bytes; check is run to see whether the request may still go out. */
    byte[] send(String peerId, Address address, byte[] frame, Task check);

    boolean isOpen();
}
