package unnamed;

import java.io.IOException;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.crypto.TlsCryptoUtils;
import org.bouncycastle.tls.crypto.TlsSecret;

/** TLS helpers of the secure session: version checks, uint16 fields and Derive-Secret. */
public final class TlsHelpers {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private TlsHelpers() {
    }

    public static boolean isTls13(ProtocolVersion version) {
        return ProtocolVersion.TLSv13.isEqualOrEarlierVersionOf(version);
    }

    public static boolean isValidUint16(int value) {
        return (value & 0xFFFF) == value;
    }

    /** Writes [value] big-endian into two bytes of [buf] at [offset]. */
    public static void writeUint16(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >>> 8);
        buf[offset + 1] = (byte) value;
    }

    /** Derive-Secret(secret, label, transcript hash) of RFC 8446, 7.1. */
    public static TlsSecret deriveSecret(int cryptoHashAlgorithm, int hashLength, TlsSecret secret, String label, byte[] transcriptHash) throws IOException {
        return TlsCryptoUtils.hkdfExpandLabel(secret, cryptoHashAlgorithm, label, transcriptHash, hashLength);
    }
}
