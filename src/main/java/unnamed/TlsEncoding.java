package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reading helpers of the TLS-style encodings (length-prefixed vectors and DER elements), over
 * ByteUtils.
 */
public final class TlsEncoding {
    public static final byte[] SHARED_BYTES = ByteUtils.SHARED_BYTES;

    private TlsEncoding() {
    }

    /** A vector with a 3-byte length. */
    public static byte[] readAll(InputStream input) throws IOException {
        return ByteUtils.readFully(ByteUtils.readUint24(input), input);
    }

    /** One non-empty element with a 3-byte length. */
    public static byte[] readEncoding(InputStream input) throws IOException {
        int length = ByteUtils.readUint24(input);
        if (length < 1) {
            throw new TlsAlertException((short) 50, "empty element", null);
        }
        return ByteUtils.readFully(length, input);
    }

    public static int readLength(InputStream input) throws IOException {
        return ByteUtils.readLength(input);
    }

    public static byte[] readBytes(int length, InputStream input) throws IOException {
        return ByteUtils.readBytes(length, input);
    }

    public static byte[] readFixed(int length, InputStream input) throws IOException {
        return ByteUtils.readFully(length, input);
    }

    /** A vector with a 1-byte length of at most maxLength bytes. */
    public static byte[] readBounded(int maxLength, InputStream input) throws IOException {
        return ByteUtils.readOpaque8(maxLength, input);
    }

    public static int readInt(InputStream input) throws IOException {
        return ByteUtils.readUint16(input);
    }

    public static short readByte(InputStream input) throws IOException {
        return ByteUtils.readUint8(input);
    }

    /** The one DER element of [encoding]; anything else is a decode_error. */
    public static Asn1Primitive parseElement(byte[] encoding) throws IOException {
        Asn1Object parsed;
        try {
            parsed = Asn1Object.fromByteArray(encoding);
        } catch (IllegalArgumentException e) {
            throw new TlsAlertException((short) 50, "unreadable element", e);
        }
        if (!(parsed instanceof Asn1Primitive)) {
            throw new TlsAlertException((short) 50, "unsupported element", null);
        }
        return (Asn1Primitive) parsed;
    }

    /** Fails with decode_error unless [item] re-encodes in DER to exactly [encoding]. */
    public static void verifyEncoding(Asn1Item item, byte[] encoding) throws IOException {
        byte[] der = item.toASN1Primitive().getEncoded();
        if (!Arrays.equals(der, encoding)) {
            throw new TlsAlertException((short) 50, "non-DER encoding", null);
        }
    }
}
