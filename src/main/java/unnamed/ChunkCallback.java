/*
 * Takes one chunk of a multi-part read and copies it into a fixed buffer at a known offset,
 * holding the relay's state lock for the whole step. It then either completes with the filled
 * buffer or asks the relay for the next chunk from the new offset.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public final class ChunkCallback implements Transform {
    public final int offset;
    public final long timeoutMs;
    public final byte[] buffer;
    public final RelayNotifyClient owner;

    public ChunkCallback(RelayNotifyClient relay, byte[] buffer, int offset, long timeoutMs) {
        this.owner = relay;
        this.buffer = buffer;
        this.offset = offset;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final Object apply(Object obj) {
        RelayNotifyClient relay = this.owner;
        byte[] buffer = this.buffer;
        int i = this.offset;
        long j = this.timeoutMs;
        byte[] chunk = (byte[]) obj;
        synchronized (relay.stateLock) {
            try {
                relay.ensureAlive();
                // A chunk that is empty, or longer than the room left after the offset, is a
                // protocol error.
                if (chunk.length == 0 || chunk.length > buffer.length - i) {
                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }
                ByteArrays.copyInto(i, 12, chunk, buffer);
                // Example: with a 100-byte buffer at offset 40, a 60-byte chunk completes it,
                // while a 30-byte chunk requests more from offset 70.
                if (chunk.length + i == buffer.length) {
                    return CompletableFuture.completedFuture(buffer);
                }
                // Only the first chunk (offset 0) starts a new deadline; later chunks reuse the
                // deadline passed in.
                long timeout = i == 0 ? Deadlines.deadlineNanos(5000L) : j;
                return RelayNotifyClient.sendWithDeadline(relay, buffer, chunk.length + i, timeout);
            } finally {
                // The incoming chunk is zeroed whether the copy succeeded or threw.
                Arrays.fill(chunk, 0, chunk.length, (byte) 0);
            }
        }
    }
}
