package unnamed;

/** Takes a finished handshake message: its first length bytes of buf. */
public interface MessageSink {
    void send(int length, byte[] buf) throws java.io.IOException;
}
