package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * One step of SecureSession2.sendFrom: the chunk just read is copied into data at offset, and the
 * rest of data is filled by the next step.
 */
public final class SendStep implements Transform {
    public final SecureSession2 session;
    public final byte[] data;
    public final int offset;
    public final int kind;

    public SendStep(SecureSession2 session, byte[] data, int offset, int kind) {
        this.session = session;
        this.data = data;
        this.offset = offset;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        byte[] chunk = (byte[]) value;
        // A chunk that would overrun data is a protocol error; the chunk is wiped either way.
        try {
            if (chunk.length == 0 || chunk.length > this.data.length - this.offset) {
                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                throw null;
            }
            System.arraycopy(chunk, 0, this.data, this.offset, chunk.length);
        } finally {
            java.util.Arrays.fill(chunk, (byte) 0);
        }
        CompletableFuture next = this.session.sendFrom(this.offset + chunk.length, this.data);
        return next;
    }
}
