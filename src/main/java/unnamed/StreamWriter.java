package unnamed;

/**
 * Writes the data of one stream once flow control lets it go: bytes is how much may be written now,
 * padding the padding to add, and the promise completes when the write has gone out.
 */
public interface StreamWriter {
    void writeFrame(int bytes, int padding, Channel4 ctx, OutboundPromise promise, TextSource data, boolean endStream, boolean flush);
}
