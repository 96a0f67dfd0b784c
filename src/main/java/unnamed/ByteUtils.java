package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TLS wire encoding: fixed-width big-endian integers, length-prefixed vectors, extensions.
 * A malformed message fails with decode_error (50); a value out of range with internal_error (80).
 */
public final class ByteUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] EMPTY = EMPTY_BYTES;
    public static final byte[] EMPTY_CONTEXT = EMPTY_BYTES;
    public static final byte[] ZERO_BYTES = EMPTY_BYTES;
    public static final byte[] BYTES = EMPTY_BYTES;
    public static final byte[] SHARED_BYTES = EMPTY_BYTES;

    private ByteUtils() {
    }

    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    public static boolean isTls13(SuiteNames version) {
        return version != null && SuiteNames.TLS_13.contains(version.code());
    }

    /** The context of the TLS Ed448 signatures: empty. */
    public static final byte[] ALGORITHM = new byte[0];

    /** The DER encoding of the OID of a TLS hash algorithm (2 SHA-1, 4 SHA-256, ...). */
    public static byte[] encode(short hashAlgorithm) {
        try {
            return org.bouncycastle.tls.TlsUtils.getOIDForHashAlgorithm(hashAlgorithm).getEncoded();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The prime of the Curve25519 field, which the Ed25519 signatures below work in. */
    public static final java.math.BigInteger FIELD_PRIME = Curve25519Utils.FIELD_PRIME;

    /** The Ed25519 signature (RFC 8032) of message under the 32-byte seed. */
    public static byte[] multiply(byte[] seed, byte[] message) {
        byte[] signature = new byte[64];
        org.bouncycastle.math.ec.rfc8032.Ed25519.sign(seed, 0, message, 0, message.length, signature, 0);
        return signature;
    }

    /** The CBOR limits of an account descriptor, and its parser (as IdentityRecoveryCodec has them). */
    public static final CborOptions descriptorLimits = IdentityRecoveryCodec.descriptorLimits;

    public static RecoveryAccountDescriptor parseAccountDescriptor(byte[] bytes) {
        return IdentityRecoveryCodec.parseAccountDescriptor(bytes);
    }

    /** The device epoch certificate in bytes, checked against the account descriptor it names. */
    public static RecoveryDeviceEpochCertificate decodeClientCertificate(byte[] bytes, Object descriptor) {
        return IdentityRecoveryCodec.parseDeviceEpochCertificate(bytes, (RecoveryAccountDescriptor) descriptor);
    }

    /** The ASN.1 object of a DER encoding that holds exactly one. */
    public static Asn1Primitive decodeAsn1(byte[] encoding) throws java.io.IOException {
        return TlsEncoding.parseElement(encoding);
    }

    public static Asn1Primitive readAsn1Object(byte[] encoding) throws java.io.IOException {
        return decodeAsn1(encoding);
    }

    /** decodeAsn1 with its failure thrown undeclared, as the Kotlin certificate parser expects. */
    public static Asn1Primitive toAsn1(byte[] encoding) {
        try {
            return decodeAsn1(encoding);
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
            return null;
        }
    }

    /** Fails unless item encodes back to exactly the DER bytes it was read from. */
    public static void checkRoundTrip(Asn1Item item, byte[] encoding) throws java.io.IOException {
        TlsEncoding.verifyEncoding(item, encoding);
    }

    /** Whether the handshake has reached the point where its master secret is known. */
    public static boolean isEstablished(HandshakeContext context) {
        return context.parameters.masterSecret != null;
    }

    public static boolean isUint16(int value) {
        return (value & 0xffff) == value;
    }

    /** The level's bit count: how many of its bits are set. */
    public static int levelBits(int level) {
        return Integer.bitCount(level);
    }

    /** A signature scheme code: a 16-bit value. */
    public static boolean isValidAlgorithm(int algorithm) {
        return isUint16(algorithm);
    }

    public static void requireUint16(int value) {
        if (!isUint16(value)) {
            fail((short) 80);
        }
    }

    /** Throws the TLS alert (a checked failure) without declaring it, as the Kotlin callers expect. */
    static void fail(short alert) {
        ByteUtils.<RuntimeException>sneakyThrow(new CodedException2(alert, null, null));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable failure) throws T {
        throw (T) failure;
    }

    // ---- reading ---------------------------------------------------------------------------

    public static short readUint8(InputStream input) throws IOException {
        int b = input.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (short) b;
    }

    public static int readUint16(InputStream input) throws IOException {
        int b1 = input.read();
        int b2 = input.read();
        if (b2 < 0) {
            throw new EOFException();
        }
        return b1 << 8 | b2;
    }

    /** readUint16 for the extension parsers: a truncated input is thrown undeclared, as the Kotlin callers expect. */
    public static int readUint16From(InputStream input) {
        try {
            return readUint16(input);
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
            return 0;
        }
    }

    public static short readExtensionType(InputStream input) {
        return (short) readUint16From(input);
    }

    public static int readUint24(InputStream input) throws IOException {
        int b1 = input.read();
        int b2 = input.read();
        int b3 = input.read();
        if (b3 < 0) {
            throw new EOFException();
        }
        return b1 << 16 | b2 << 8 | b3;
    }

    public static int readLength(InputStream input) throws IOException {
        return readUint24(input);
    }

    public static int readUint16At(int offset, byte[] bytes) {
        return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
    }

    public static byte[] readFully(int length, InputStream input) throws IOException {
        if (length == 0) {
            return EMPTY_BYTES;
        }
        byte[] out = new byte[length];
        int read = 0;
        while (read < length) {
            int n = input.read(out, read, length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return out;
    }

    public static byte[] readBytes(int length, InputStream input) throws IOException {
        return readFully(length, input);
    }

    /** A vector with a 1-byte length of at most maxLength bytes. */
    public static byte[] readOpaque8(int maxLength, InputStream input) throws IOException {
        int length = readUint8(input);
        if (length > maxLength) {
            fail((short) 50);
        }
        return readFully(length, input);
    }

    /** A vector with a 2-byte length. */
    public static byte[] readOpaque16(InputStream input) throws IOException {
        return readFully(readUint16(input), input);
    }

    public static byte[] readBytes(InputStream input) {
        try {
            return readOpaque16(input);
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
            return null;
        }
    }

    /** readOpaque16 for the extension and key exchange parsers, its failures thrown undeclared. */
    public static byte[] readSizedBytes(InputStream input) {
        try {
            return readOpaque16(input);
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
            return null;
        }
    }

    public static byte[] readBlock(InputStream input) {
        return readSizedBytes(input);
    }

    /** A vector with a 1-byte length of at least minLength bytes (a TLS opaque8), failures thrown undeclared. */
    public static byte[] readValue(int minLength, InputStream input) {
        try {
            byte[] value = readOpaque8(255, input);
            if (value.length < minLength) {
                fail((short) 50);
            }
            return value;
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
            return null;
        }
    }

    /** The opaque vectors of the key exchange messages: a 2-byte length, the same non-empty, and a
     * 1-byte length of at least min bytes. Their failures are thrown undeclared, as the Kotlin
     * callers expect. */
    public static byte[] readVector(InputStream input) {
        try {
            return readOpaque16(input);
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
            return null;
        }
    }

    public static byte[] readLongVector(InputStream input) {
        byte[] vector = readVector(input);
        if (vector.length < 1) {
            fail((short) 50);
        }
        return vector;
    }

    public static byte[] readSizedVector(int min, InputStream input) {
        byte[] vector = readValue(0, input);
        if (vector.length < min) {
            fail((short) 50);
        }
        return vector;
    }

    /**
     * The server's signing credentials for a signed key exchange; missing credentials are an
     * internal_error (80) alert.
     */
    public static HandshakeResult parseResult(HandshakeResult credentials) throws CodedException2 {
        if (credentials == null) {
            throw new CodedException2((short) 80, "key exchange needs signer credentials", null);
        }
        return credentials;
    }

    /** A vector with a 1-byte length of at least min bytes; the same as readSizedVector. */
    public static byte[] readTagged(int min, InputStream input) {
        return readSizedVector(min, input);
    }

    /** A vector with a 3-byte length. */
    public static byte[] readOpaque(InputStream input) throws IOException {
        return readFully(readUint24(input), input);
    }

    /** A 1-byte count followed by that many 1-byte values. */
    public static short[] readUint8Array(InputStream input) throws IOException {
        int count = readUint8(input);
        short[] out = new short[count];
        for (int i = 0; i < count; i++) {
            out[i] = readUint8(input);
        }
        return out;
    }

    public static short[] readCertificateTypes(InputStream input) throws IOException {
        short[] types = readUint8Array(input);
        if (types.length < 1) {
            fail((short) 50);
        }
        return types;
    }

    /** A signature_algorithms list: a 2-byte length, then 2-byte scheme codes. */
    public static Vector readList(InputStream input) throws IOException {
        int length = readUint16(input);
        if (length < 2 || (length & 1) != 0) {
            fail((short) 50);
        }
        int count = length / 2;
        Vector out = new Vector(count);
        for (int i = 0; i < count; i++) {
            out.addElement(SignatureAndHashAlgorithm.fromUint16(readUint16(input)));
        }
        return out;
    }

    public static byte[] getExtension(Hashtable extensions, int type) {
        return extensions == null ? null : (byte[]) extensions.get(Integer.valueOf(type));
    }

    public static byte[] getExtensionData(Hashtable extensions, int type) {
        return getExtension(extensions, type);
    }

    // ---- writing ---------------------------------------------------------------------------

    public static void writeUint8(int value, OutputStream output) throws IOException {
        output.write(value);
    }

    public static void writeUint16To(int value, OutputStream output) throws IOException {
        output.write(value >>> 8);
        output.write(value);
    }

    public static void writeUint16At(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >>> 8);
        buf[offset + 1] = (byte) value;
    }

    /** A 2-byte length, then the bytes. */
    public static void writeSizedBytes(OutputStream output, byte[] bytes) throws IOException {
        requireUint16(bytes.length);
        writeUint16To(bytes.length, output);
        output.write(bytes);
    }

    public static void writeBytes(OutputStream output, byte[] bytes) throws IOException {
        writeSizedBytes(output, bytes);
    }

    public static void writeBytes(byte[] bytes, OutputStream output) {
        try {
            writeSizedBytes(output, bytes);
        } catch (IOException e) {
            ByteUtils.<RuntimeException>sneakyThrow(e);
        }
    }

    public static void writeUint24(byte[] buf, int value, int offset) {
        buf[offset] = (byte) (value >>> 16);
        buf[offset + 1] = (byte) (value >>> 8);
        buf[offset + 2] = (byte) value;
    }

    /** The 3-byte length of a handshake message, after its 1-byte type. */
    public static void writeUint24(int value, byte[] buf) {
        writeUint24(buf, value, 1);
    }

    /** The record length field: 2 bytes at offset. */
    public static void writeLength(byte[] buf, int length, int offset) {
        writeUint16At(buf, length, offset);
    }

    public static void writeVersion(SuiteNames version, byte[] buf, int offset) {
        buf[offset] = (byte) version.major;
        buf[offset + 1] = (byte) version.minor;
    }

    public static void writeLong(long value, int offset, byte[] buf) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (value >>> (56 - 8 * i));
        }
    }

    /** XORs the 8-byte sequence number into the nonce at offset. */
    public static void writeSequence(long sequence, int offset, byte[] nonce) {
        for (int i = 0; i < 8; i++) {
            nonce[offset + i] ^= (byte) (sequence >>> (56 - 8 * i));
        }
    }

    /** A 1-byte count, then the values as 1 byte each (such as ec_point_formats). */
    public static byte[] encodeShortArray(short[] values) {
        byte[] out = new byte[1 + values.length];
        out[0] = (byte) values.length;
        for (int i = 0; i < values.length; i++) {
            out[1 + i] = (byte) values[i];
        }
        return out;
    }

    /** Whether length bytes of a at off equal those of b at off, in constant time. */
    public static boolean constantTimeEquals(int length, int offset, byte[] a, byte[] b) {
        return MessageDigest.isEqual(java.util.Arrays.copyOfRange(a, 0, length),
                java.util.Arrays.copyOfRange(b, offset, offset + length));
    }

    public static boolean constantTimeAreEqual(int length, int offset, byte[] expected, byte[] buf) {
        return constantTimeEquals(length, offset, expected, buf);
    }
}
