package unnamed;

/** Takes a finished record: its first length bytes of buf. */
public interface RecordSink {
    void send(int length, byte[] buf) throws java.io.IOException;
}
