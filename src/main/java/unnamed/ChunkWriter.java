package unnamed;

import java.nio.ByteBuffer;

/**
 * Writes one slice of a legacy relay connection's output as TLS records on its transport, within
 * the connection's 5-second write deadline. The caller holds the connection's write lock.
 */
public final class ChunkWriter implements Runnable {
    public final byte[] bytes;
    public final int offset;
    public final int length;
    public final LegacyRelayConnection connection;

    public ChunkWriter(byte[] bytes, int offset, int length, LegacyRelayConnection connection) {
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
        this.connection = connection;
    }

    @Override
    public final void run() {
        connection.ensureReady();
        TlsConnection transport = connection.requireTransport();
        connection.runWithDeadline(5_000, new BoundCallback(transport, ByteBuffer.wrap(bytes, offset, length), 12));
    }
}
