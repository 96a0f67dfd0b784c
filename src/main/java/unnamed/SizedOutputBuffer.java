/*
 * Extends ByteArrayOutputStream with a mode that decides whether growth and reset wipe old bytes,
 * and adds helpers that frame, hash, send, sign or verify the buffered bytes. The handshake
 * constructors reserve a four-byte header, made of one type byte and three length bytes, which
 * finish or updateChecksum later fill with a 24-bit length. finish and finishWithTrailer pass the
 * array to a sink and then drop it, so later writes on this buffer fail. The signing and verifying
 * methods are synchronized, read buf and count directly, and reset the buffer once they have a
 * result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class SizedOutputBuffer extends ByteArrayOutputStream {
    // Selects how writes grow the buffer and whether reset wipes it.
    public int mode;

    public SizedOutputBuffer(int mode) {
        super();
        this.mode = mode;
    }

    public SizedOutputBuffer(int size, int mode) {
        super(size);
        this.mode = mode;
    }

    public SizedOutputBuffer(short handshake_type, int length_estimate) throws IOException {
        super(4 + length_estimate);
        mode = 7;
        byte[] temp = ByteUtils.ZERO_BYTES;
        // The type must fit in one byte: 255 passes, while 256 masks to 0 and throws.
        if ((handshake_type & 255) != handshake_type) {
            throw new FatalAlertException((short) 80, null, null);
        }
        write(handshake_type);
        // Skips the three length bytes, which are still zero in the new array until finish or
        // updateChecksum writes them.
        count += 3;
    }

    public SizedOutputBuffer(short handshake_type) throws IOException {
        this(handshake_type, 60);
    }
    
    public static void writeFramed(MessageSink buffer, short handshake_type, byte[] data) throws IOException {
        // Example: 10 data bytes size the buffer at 14, and finish then records a length of 14 - 4
        // = 10.
        SizedOutputBuffer message = new SizedOutputBuffer(handshake_type, data.length);
        message.write(data);
        message.finish(buffer);
    }

    public byte[] getBuffer() {
        return switch (mode) {
            case 0 -> buf;
            default -> {
                byte[] b = buf;
                // Modes other than 0 throw a NullPointerException once finish has dropped buf,
                // while mode 0 returns null.
                b.getClass();
                yield b;
            }
        };
    }

    // Grows the buffer when needed and wipes the old copy.
    public void ensureCapacity(int needed) {
        byte[] current = buf;
        int length = current.length;
        int used = count;
        // needed counts bytes beyond count. Example: length 16, count 12 and needed 8 exceed the 4
        // free bytes, so the copy grows to max(32, 20) = 32 and the old array is zeroed.
        if (needed <= length - used) {
            return;
        }
        byte[] grown = Arrays.copyOf(current, Math.max(current.length * 2, used + needed));
        byte[] old = buf;
        old.getClass();
        Arrays.fill(old, 0, old.length, (byte) 0);
        buf = grown;
    }

    public void updateChecksum(HandshakeHash digest, int length_confusion) throws IOException {
        // length_confusion adjusts the body length written into the header, and the digest then
        // covers all count bytes, header included.
        int realLength = count - 4 + length_confusion;
        byte[] temp = ByteUtils.ZERO_BYTES;
        if ((0xffffff & realLength) != realLength) {
            throw new FatalAlertException((short) 80, null, null);
        }
        ByteUtils.writeUint24(realLength, buf);
        digest.update(buf, 0, count);
    }
    
    public void finish(MessageSink buffer) throws IOException {
        int n = count - 4;
        byte[] temp2 = ByteUtils.ZERO_BYTES;
        if ((0xffffff & n) != n) {
            throw new FatalAlertException((short) 80, null, null);
        }
        ByteUtils.writeUint24(n, buf);
        buffer.send(count, buf);
        buf = null;
    }

    public void finishWithTrailer(RecordSink buffer, HandshakeHash digest, int trailerLength) throws IOException {
        if (trailerLength > 0) {
            // Only the last trailerLength bytes are hashed, a value of zero or less skips hashing,
            // and the header length is not written.
            digest.update(buf, count - trailerLength, trailerLength);
        }
        buffer.send(count, buf);
        buf = null;
    }

    public void updateWith(ByteDigest digest) throws IOException {
        digest.update(buf, 0, count);
    }

    public void copyTo(OutputStream output) throws IOException {
        InputStream input = new ByteArrayInputStream(buf, 0, count);
        byte[] buffer = new byte[4096];
        int read;
        // Copies exactly count bytes, in chunks of up to 4096.
        while ((read = input.read(buffer, 0, buffer.length)) >= 0) {
            output.write(buffer, 0, read);
        }
    }

    public synchronized boolean verifyTag(Ed25519PublicKey privateKey, byte[] signature) {
        if (64 != signature.length) {
            // A signature that is not exactly 64 bytes is rejected without verifying, and the
            // buffered message is still reset.
            reset();
            return false;
        }
        byte[] message = buf;
        int n = count;
        boolean result = BinaryReader.verify(signature, privateKey.publicBytes, (byte) 0, message, n);
        reset();
        return result;
    }

    public boolean verifyWithContext(PublicKeyHolder privateKey, byte[] ctx, byte[] signature) {
        synchronized (this) {
            if (114 == signature.length) {
                byte[] message = buf;
                int n = count;
                privateKey.getClass();
                if (ctx == null) {
                    throw new NullPointerException("'ctx' cannot be null");
                }
                // An invalid ctx throws before reset, so the buffered message stays in place.
                if (ctx.length > 255) {
                    throw new IllegalArgumentException("ctx");
                }
                boolean result = CommonUtils.verifyContext(signature, privateKey.publicKey, ctx, (byte) 0, message, n);
                reset();
                return result;
            }
            reset();
        }
        return false;
    }

    public void wipe() {
        // Every branch zeroes the whole backing array, not only the written bytes, and then calls
        // reset.
        switch (mode) {
            case 1: {
                byte[] arr = buf;
                arr.getClass();
                Arrays.fill(arr, 0, arr.length, (byte) 0);
                reset();
                return;
            }
            case 3: {
                byte[] arr = buf;
                arr.getClass();
                Arrays.fill(arr, 0, arr.length, (byte) 0);
                reset();
                return;
            }
            default: {
                byte[] arr = buf;
                arr.getClass();
                Arrays.fill(arr, 0, arr.length, (byte) 0);
                reset();
            }
        }
    }

    public void zeroize() {
        byte[] arr = buf;
        arr.getClass();
        Arrays.fill(arr, 0, arr.length, (byte) 0);
        reset();
    }

    /**
     * Resets the stream; modes 4, 5 and 8 also zero the written bytes first.
     */
    @Override
    public void reset() {
        switch (mode) {
            default: {
                super.reset();
                return;
            }
            case 4: {
                synchronized (this) {
                    // Only the written range up to count is zeroed before count drops to zero.
                    Arrays.fill(buf, 0, count, (byte) 0);
                    super.reset();
                    return;
                }
            }
            case 5: {
                synchronized (this) {
                    Arrays.fill(buf, 0, count, (byte) 0);
                    super.reset();
                    return;
                }
            }
            case 8: {
                synchronized (this) {
                    Arrays.fill(buf, 0, count, (byte) 0);
                    super.reset();
                    return;
                }
            }
        }
    }

    /**
     * A method that overrides {@link ByteArrayOutputStream#write(byte[], int, int)} that
     * avoids throwing {@link IOException}.
     */
    @Override
    public void write(byte[] b, int off, int len) {
        switch (mode) {
            default: {
                super.write(b, off, len);
                return;
            }
            // Mode 1 grows through ensureCapacity first, so the outgrown array is wiped; other
            // modes use the superclass growth, which leaves the old array uncleared.
            case 1: {
                b.getClass();
                ensureCapacity(len);
                super.write(b, off, len);
                return;
            }
        }
    }

    @Override
    public void write(int b) {
        switch (mode) {
            default: {
                super.write(b);
                return;
            }
            case 1: {
                ensureCapacity(1);
                super.write(b);
                return;
            }
        }
    }

    public synchronized byte[] computeMac(SeedHolder privateKey) {
        byte[] signature = new byte[64];
        byte[] message = buf;
        int n = count;
        // The Ed25519 signature (RFC 8032) of the buffered message under the 32-byte seed.
        org.bouncycastle.math.ec.rfc8032.Ed25519.sign(privateKey.keyBytes, 0, message, 0, n, signature, 0);
        // Resetting after signing means each signature covers only the bytes written since the
        // last reset.
        reset();
        return signature;
    }

    public synchronized byte[] encryptWith(DerivedSecret publicKey, byte[] context) {
        byte[] result = new byte[114];
        byte[] message = buf;
        // deriveSecret fills the 114-byte result from the count buffered bytes and the context,
        // after which the buffer is reset.
        publicKey.deriveSecret(count, context, message, result);
        reset();
        return result;
    }
}
