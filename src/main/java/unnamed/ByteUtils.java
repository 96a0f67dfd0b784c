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

    /** checkRoundTrip, under the name the certificate status parser uses. */
    public static void requireCanonicalEncoding(Asn1Item item, byte[] encoded) throws IOException {
        checkRoundTrip(item, encoded);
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

    /**
     * Appends to params (the server's key exchange parameters written so far) their signature as a
     * DigitallySigned, made with the server's credentials over the client random, the server random
     * and the parameters. A failure (an IOException) is thrown undeclared, as the Kotlin caller expects.
     */
    public static void writeFinished(HandshakeContext context, HandshakeResult credentials, SizedOutputBuffer params) {
        try {
            org.bouncycastle.tls.SignatureAndHashAlgorithm algorithm = credentials.getSignatureAndHashAlgorithm();
            byte[] signed = signedParams(context.getParameters(), params.toByteArray());
            org.bouncycastle.tls.crypto.TlsStreamSigner streamSigner = credentials.getStreamSigner();
            byte[] signature;
            if (streamSigner != null) {
                streamSigner.getOutputStream().write(signed);
                signature = streamSigner.getSignature();
            } else {
                signature = credentials.generateRawSignature(signatureHash(algorithm == null ? -1 : algorithm.getHash(), signed));
            }
            new org.bouncycastle.tls.DigitallySigned(algorithm, signature).encode(params);
        } catch (IOException e) {
            throw ThrowHelpers.rethrow(e);
        }
    }

    /**
     * Reads the DigitallySigned that follows the server's key exchange parameters (params holds the
     * parameters as read) and checks it with the server certificate's public key over the client
     * random, the server random and the parameters. An unknown algorithm fails with
     * illegal_parameter (47), a wrong signature with decrypt_error (51).
     */
    public static void writeCertVerify(HandshakeContext context, InputStream input, CertificateBase certificate,
            SizedOutputBuffer params) throws IOException {
        ConnectionParameters parameters = context.getParameters();
        // Before TLS 1.2 the signature comes without its algorithm.
        boolean legacy = parameters.version != -1 && parameters.version < 0x0303;
        int hash = legacy ? -1 : readUint8(input);
        int signatureType = legacy ? -1 : readUint8(input);
        byte[] signature = readOpaque16(input);
        byte[] signed = signedParams(parameters, params.toByteArray());
        try {
            byte[] keyInfo = certificate.getPublicKeyInfo().toASN1Primitive().getEncoded();
            String keyType = keyType(keyInfo);
            java.security.PublicKey key = java.security.KeyFactory.getInstance(keyType)
                    .generatePublic(new java.security.spec.X509EncodedKeySpec(keyInfo));
            java.security.Signature verifier;
            if (legacy) {
                // RSA signs the MD5 and SHA-1 hashes side by side; (EC)DSA signs the SHA-1 hash.
                verifier = java.security.Signature.getInstance(keyType.equals("RSA") ? "NONEwithRSA" : "SHA1with" + (keyType.equals("EC") ? "ECDSA" : keyType));
                if (keyType.equals("RSA")) {
                    signed = signatureHash(-1, signed);
                }
            } else if (hash == 8) {
                verifier = intrinsicVerifier(signatureType);
            } else if (hash >= 1 && hash <= 6 && signatureType >= 1 && signatureType <= 3) {
                verifier = java.security.Signature.getInstance(HASH_NAMES[hash].replace("-", "") + "with"
                        + new String[]{"RSA", "DSA", "ECDSA"}[signatureType - 1]);
            } else {
                throw new CodedException2((short) 47, null, null);
            }
            verifier.initVerify(key);
            verifier.update(signed);
            if (!verifier.verify(signature)) {
                throw new CodedException2((short) 51, null, null);
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new CodedException2((short) 51, null, e);
        }
    }

    private static final String[] HASH_NAMES = {null, "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"};

    /** The client random, the server random and the key exchange parameters, as the signature covers them. */
    private static byte[] signedParams(ConnectionParameters parameters, byte[] params) {
        byte[] signed = new byte[parameters.clientRandom.length + parameters.serverRandom.length + params.length];
        System.arraycopy(parameters.clientRandom, 0, signed, 0, parameters.clientRandom.length);
        System.arraycopy(parameters.serverRandom, 0, signed, parameters.clientRandom.length, parameters.serverRandom.length);
        System.arraycopy(params, 0, signed, signed.length - params.length, params.length);
        return signed;
    }

    /** The hash a raw signature signs: of the given TLS hash algorithm, or MD5 and SHA-1 side by side (-1). */
    private static byte[] signatureHash(int hash, byte[] data) throws IOException {
        try {
            if (hash == -1) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
                byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
                byte[] both = new byte[md5.length + sha1.length];
                System.arraycopy(md5, 0, both, 0, md5.length);
                System.arraycopy(sha1, 0, both, md5.length, sha1.length);
                return both;
            }
            if (hash < 1 || hash > 6) {
                throw new CodedException2((short) 80, null, null);
            }
            return MessageDigest.getInstance(HASH_NAMES[hash]).digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CodedException2((short) 80, null, e);
        }
    }

    /** The key type of a SubjectPublicKeyInfo, from its algorithm identifier. */
    private static String keyType(byte[] keyInfo) throws CodedException2 {
        String oid = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(keyInfo).getAlgorithm().getAlgorithm().getId();
        switch (oid) {
            case "1.2.840.113549.1.1.1":
                return "RSA";
            case "1.2.840.113549.1.1.10":
                return "RSASSA-PSS";
            case "1.2.840.10045.2.1":
                return "EC";
            case "1.2.840.10040.4.1":
                return "DSA";
            case "1.3.101.112":
                return "Ed25519";
            case "1.3.101.113":
                return "Ed448";
            default:
                throw new CodedException2((short) 43, null, null);
        }
    }

    /** The verifier of a TLS 1.2 intrinsic scheme: RSA-PSS with SHA-256, -384 or -512, Ed25519 or Ed448. */
    private static java.security.Signature intrinsicVerifier(int signatureType) throws java.security.GeneralSecurityException, CodedException2 {
        switch (signatureType) {
            case 7:
                return java.security.Signature.getInstance("Ed25519");
            case 8:
                return java.security.Signature.getInstance("Ed448");
            case 4: case 5: case 6: case 9: case 10: case 11: {
                int index = (signatureType - 4) % 5;
                String digest = new String[]{"SHA-256", "SHA-384", "SHA-512"}[index];
                java.security.Signature pss = java.security.Signature.getInstance("RSASSA-PSS");
                pss.setParameter(new java.security.spec.PSSParameterSpec(digest, "MGF1",
                        new java.security.spec.MGF1ParameterSpec(digest), 32 + 16 * index, 1));
                return pss;
            }
            default:
                throw new CodedException2((short) 47, null, null);
        }
    }
}
