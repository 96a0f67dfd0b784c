package unnamed;

/** The running hash of the handshake messages, fed as they are sent or received. */
public interface HandshakeHash {
    void update(byte[] input, int offset, int length);
}
