package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Pure Ed25519 signing or verification of the bytes written since the last reset (RFC 8032; the
 * whole message is buffered). The mode is the signer variant of the callers (4: pure Ed25519).
 */
public class EdSigner {
    public final int mode;
    private final Buffer buffer = new Buffer();

    public EdSigner(int mode) {
        this.mode = mode;
    }

    public final void reset() {
        this.buffer.wipe();
    }

    public final void write(byte[] data, int offset, int length) {
        this.buffer.write(data, offset, length);
    }

    /** The signature of the buffered message; the buffer is wiped afterwards. */
    public final byte[] sign(EdPrivateKeyParams key) {
        try {
            return key.sign(this.buffer.bytes(), 0, this.buffer.size());
        } finally {
            this.buffer.wipe();
        }
    }

    /** Whether [signature] signs the buffered message; the buffer is wiped afterwards. */
    public final boolean verify(EdPublicKeyParams key, byte[] signature) {
        try {
            return key.verify(signature, this.buffer.bytes(), 0, this.buffer.size());
        } finally {
            this.buffer.wipe();
        }
    }

    private static final class Buffer extends ByteArrayOutputStream {
        byte[] bytes() {
            return this.buf;
        }

        void wipe() {
            Arrays.fill(this.buf, 0, this.count, (byte) 0);
            this.count = 0;
        }
    }
}
