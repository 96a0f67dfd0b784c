/*
 * Holds routing material for a meeting connection: a copy of a sealed payload's nonce, a header
 * parsed from its params, and, when both ic and ad are supplied, copies of an auxiliary key, nonce
 * and data. encode writes the type, count, nonce and header into a fixed-size record. close marks
 * the object closed and zeroes the nonce, and after that encode fails its check. Both methods are
 * synchronized on the instance, and toString shows no content.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class MeetingRouting implements AutoCloseable {
    public final MeetingConnection session;
    public final CborEncoder peerKey;
    public final byte[] nonce;
    public final CborEncoder header;
    public final byte[] auxKey;
    public final byte[] auxNonce;
    public final byte[] auxData;

    public boolean closed;

    public MeetingRouting(MeetingConnection session, SealedPayload sp, CborEncoder peerKey, SecretKeyPair ic, byte[] ad) {
        this.session = session;
        this.peerKey = peerKey;
        byte[] pn = sp.bytes;
        this.nonce = Arrays.copyOf(pn, pn.length);
        this.header = CborCodec.parse(sp.params.toBytes());
        // The three auxiliary copies are made together or not at all; passing only one of ic and
        // ad leaves all three null.
        boolean p = ic != null && ad != null;

        this.auxKey = p ? Arrays.copyOf(ic.first, ic.first.length) : null;
        this.auxNonce = p ? Arrays.copyOf(ic.second, ic.second.length) : null;
        this.auxData = p ? Arrays.copyOf(ad, ad.length) : null;
    }

    @Override
    public final synchronized void close() {
        closed = true;

        int length = nonce.length;
        Arrays.fill(nonce, 0, length, (byte) 0);
    }

    // Type byte, header count, nonce, then the header bytes.
    public final synchronized byte[] encode() {
        ProtocolCodecs.check(!closed);

        byte[] header = (byte[]) this.header.buffer;

        // Fixed at 67 bytes: the type byte and the 2-byte count leave 64 for nonce plus header. A
        // longer pair overflows the buffer, and a shorter one leaves trailing zero bytes in the
        // returned array.
        return ByteBuffer.allocate(67)
                .put((byte) 2)
                .putShort((short) this.header.count)
                .put(nonce)
                .put(Arrays.copyOf(header, header.length))
                .array();
    }

    @Override
    public final String toString() {
        return "MeetingRouting(REDACTED)";
    }
}
