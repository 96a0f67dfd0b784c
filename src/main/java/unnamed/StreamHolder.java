package unnamed;

/** Holds a {@link ClientConfig} and the stream currently started from it. */
public final class StreamHolder {
    public final ClientConfig config;

    public int position = 0;

    public int lastIndex = -1;

    public byte[] keyA = null;
    public byte[] keyB = null;
    public byte[] keyC = null;
    public byte[] keyD = null;

    public StreamChain currentStream = null;

    public byte[] iv = null;

    public StreamHolder(ClientConfig config) {
        this.config = config;
    }

    /** Starts a new stream chained to the given one, read with the configured parameters, and keeps it as current. */
    public final void startStream(StreamChain stream) {
        final int start = stream.startOffset;
        final ObjectIdentifier params = config.params;
        final int blockSize = config.blockSize;
        final StreamChain prev = stream;
        // A blockSize of 0 or less falls back to the default block size for these params.
        final RecoveryStore2 store = new RecoveryStore2(blockSize > 0
            ? new BitReader(params, blockSize)
            : new BitReader(params, ParamDefaults.of(params).blockSize()));
        // The new stream keeps the given one as its predecessor and takes over its start and end
        // offsets.
        final StreamChain next = new StreamChain(prev, store, start, stream.endOffset);
        // The stream is started before it becomes current.
        next.start();
        this.currentStream = next;
    }
}
