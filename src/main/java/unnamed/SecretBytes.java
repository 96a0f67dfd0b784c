/*
 * Wraps a secret byte array that close zeroes in place; after that, every accessor except toString
 * fails its state check, and toString never shows the content.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class SecretBytes implements AutoCloseable {
    public final byte[] bytes;
    public boolean closed;

    /** Secret arrays registered by their holders; held weakly, so registering keeps none alive. */
    public static final Set<byte[]> REGISTERED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public SecretBytes(byte[] bytes) {
        // The array is kept, not copied, so close zeroes the caller's own array.
        this.bytes = bytes;
    }

    public static void register(byte[] data) {
        REGISTERED.add(data);
    }

    /** A copy of the held bytes; fails once closed. */
    public byte[] bytes() {
        return copyBytes();
    }

    public CertificateBase newReader() {
        // asReader is called twice here, so the public key and the reader come from two separate
        // FixedKey32 objects over the same bytes.
        return new CertificateBase(asReader().publicKey(), asReader(), 2);
    }

    public byte[] copyBytes() {
        ProtocolCodecs.checkState(!closed);
        return Arrays.copyOf(bytes, bytes.length);
    }

    public byte[] encodeBytes() {
        ProtocolCodecs.checkState(!closed);
        return Objects2.toBytes(asReader().publicKey().value);
    }

    @Override
    public void close() {
        // Zeroing comes before closed is set; a repeated close simply zeroes the array again.
        Arrays.fill(bytes, (byte) 0);
        closed = true;
    }

    public String toString() {
        return "MeetingRouteKey(REDACTED)";
    }

    public FixedKey32 asReader() {
        ProtocolCodecs.checkState(!closed);
        return new FixedKey32(bytes, 0);
    }
}
