package unnamed;

import java.nio.ByteBuffer;

/**
 * Read-only views of decoded byte payloads.
 */
public final class ByteViews {
    private ByteViews() {
    }

    public static ByteBuffer wrapBytes(byte[] bytes) {
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }
}
