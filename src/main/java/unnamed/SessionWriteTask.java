package unnamed;

import java.util.Arrays;

/**
 * Writes one queued notify frame over the secure session. sendAll wipes what it sends, so it gets
 * a copy and the queued bytes stay with the queue until the completion handler takes them.
 */
public final class SessionWriteTask implements Task {
    public final SecureSession2 session;
    public final byte[] bytes;
    public final int kind;

    public SessionWriteTask(SecureSession2 session, byte[] bytes, int kind) {
        this.session = session;
        this.bytes = bytes;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        byte[] data = this.bytes;
        return this.session.sendAll(Arrays.copyOf(data, data.length));
    }
}
