package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Seals the transfer frames of a relayed channel. The COPY_ACCEPT request and its TRANSFER_REPLY
 * carry a zero-filled "fill" byte string that brings their CBOR payload to a fixed size, so the
 * relay cannot tell objects apart by the size of what crosses it. Padding.verify checks the size
 * on arrival and RpcCodec.verifyFill checks that the fill is all zeros.
 */
public final class CodecUtil {
    /** Sealed payload sizes. A reply carries up to 262144 content bytes and its authorization. */
    // Sized to fit the largest object (262144 bytes).
    public static final int REQUEST_SIZE = 4096;
    public static final int REPLY_SIZE = 270336;

    public static int sealedSize(boolean request) {
        return request ? REQUEST_SIZE : REPLY_SIZE;
    }

    /** The encoded size of a payload; the encoding itself is cleared after it is measured. */
    public static int encodedSize(CborValue payload) {
        byte[] encoded = TableProtocol.encodeCbor(payload, RpcCodec.LIMITS);
        try {
            return encoded.length;
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
    }

    /**
     * The packet with a "fill" entry added to its payload map. The sealed payload encodes to the
     * sealed size or at most two bytes less, as the fill's own length header allows.
     */
    public static LivePacket sealTransfer(LivePacket packet, boolean request) {
        CborMap map = (CborMap) packet.payload;
        // The "fill" key takes 5 bytes, the byte string's head 1, 2, 3 or 5 more.
        int missing = sealedSize(request) - encodedSize(map) - 5;
        int padLength = missing >= 65541 ? missing - 5 : missing >= 259 ? Math.min(missing - 3, 65535)
                : missing >= 26 ? Math.min(missing - 2, 255) : Math.min(missing - 1, 23);
        if (padLength < 0) {
            ErrorReporter.fail("Transfer beyond its sealed size");
            return null;
        }
        ArrayList entries = new ArrayList(map.entries);
        entries.add(new CborMapEntry(new CborText("fill"), new CborByteString(new byte[padLength])));
        return new LivePacket(packet.callId, packet.kind, packet.sender, packet.recipient, packet.keyId,
                new CborMap(entries), packet.sequence);
    }
}
