package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Key derivation for notify packets: a 32-byte packet key from two 32-byte inputs, bound to the
 * header label.
 */
public final class PacketCrypto {
    public static final byte[] headerLabel = "DraraNex/notify/header/2\u0000".getBytes(Charsets.UTF_8);

    private PacketCrypto() {
    }

    /** SHA-256 over the label, then first, then second. */
    public static byte[] deriveKey(byte[] first, byte[] second) {
        if (first.length != 32 || second.length != 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return RelayProtocol.sha256(headerLabel, first, second);
    }

    /**
     * Reads a 512-byte notify header frame: a hello (NotifyHello), the completion of a request
     * (TimeoutValue, carrying the request id) or a data message (ExpiringSecret, carrying the
     * sequence and the data). Anything else fails with PROTOCOL.
     */
    public static Secret parseHeader(byte[] frame) {
        // Byte 0 is the kind (1 hello, 2 completion, 3 data), then big-endian fields.
        if (frame.length != 512) {
            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        switch (frame[0]) {
            case 1: {
                int version = buffer.getShort(1) & 0xffff;
                byte flag = frame[3];
                if (version < 1 || (flag != 0 && flag != 1)) {
                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }
                byte[] secret = Arrays.copyOfRange(frame, 4, 36);
                try {
                    return new NotifyHello(version, flag == 1, secret);
                } finally {
                    Arrays.fill(secret, (byte) 0);
                }
            }
            case 2: {
                long requestId = buffer.getInt(1) & 0xffffffffL;
                if (requestId < 1L) {
                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }
                return new TimeoutValue(requestId);
            }
            case 3: {
                long sequence = buffer.getLong(1);
                int length = buffer.getShort(9) & 0xffff;
                if (sequence < 0L || length < 1 || length > frame.length - 11) {
                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }
                return new ExpiringSecret(sequence, Arrays.copyOfRange(frame, 11, 11 + length));
            }
            default:
                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                throw null;
        }
    }
}
