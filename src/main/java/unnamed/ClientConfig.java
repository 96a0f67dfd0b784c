package unnamed;

/** The parameters a stream is read with, and its block size (0 or less: the default for the parameters). */
public final class ClientConfig {
    public final ObjectIdentifier params;
    public final int blockSize;

    public ClientConfig(ObjectIdentifier params, int blockSize) {
        this.params = params;
        this.blockSize = blockSize;
    }
}
