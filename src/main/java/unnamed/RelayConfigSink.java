package unnamed;

/**
 * Receives a relay configuration, either as one encoded blob or as a pair of blobs.
 */
public interface RelayConfigSink {
    void accept(byte[] data);

    void accept(byte[] first, byte[] second);
}
