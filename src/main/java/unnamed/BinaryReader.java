package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

/**
 * Small shared helpers: hex and SHA-256 fingerprints, the framed reads of the identity vault's
 * files (magic, then length-prefixed fields), radix and range checks, and the default CBOR
 * limits and options, and Ed25519 on raw 32-byte keys and 64-byte signatures (handed on to
 * BouncyCastle).
 */
public final class BinaryReader {
    /** The limits used for small canonical records kept in local stores. */
    public static final CborLimits DEFAULT_LIMITS = new CborLimits(65536, 9, 384, 384, 384);
    public static final CborOptions DEFAULT_OPTIONS = TableProtocol.DEFAULT_OPTIONS;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private BinaryReader() {
    }

    /** Lowercase hex, two digits a byte: {0x0f, 0xa0} gives "0fa0". */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xff;
            out[i * 2] = HEX[value >>> 4];
            out[i * 2 + 1] = HEX[value & 0x0f];
        }
        return new String(out);
    }

    public static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hex SHA-256 of bytes, used to name per-key stores. */
    public static String fingerprintOf(byte[] bytes) {
        return toHex(sha256(bytes));
    }

    /** Fails unless radix is between 2 and 36, as Character.digit and Integer.toString need. */
    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
        return radix;
    }

    public static int requireRadix(int radix) {
        return checkRadix(radix);
    }

    public static int checkHexRadix(int radix) {
        return checkRadix(radix);
    }

    public static int processorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Checks a sub-range [fromIndex, toIndex) of a list of the given size. */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /** XORs the first length bytes of mask into target, in place. */
    public static void xorInto(int length, byte[] mask, byte[] target) {
        for (int i = 0; i < length; i++) {
            target[i] ^= mask[i];
        }
    }

    /** Reads magic.length bytes and fails with code unless they equal magic. */
    public static void expectMagic(DataInputStream input, byte[] magic, VaultErrorCode code) throws IOException {
        byte[] read = new byte[magic.length];
        input.readFully(read);
        if (!MessageDigest.isEqual(read, magic)) {
            throw new ContextStateException2(code, "Magic mismatch", null);
        }
    }

    /**
     * Reads a field written as a 4-byte length and its bytes. A length below 1 or above max fails
     * before anything is allocated; a short stream throws EOFException.
     */
    public static byte[] readBytes(DataInputStream input, int max, String label) throws IOException {
        int length = input.readInt();
        if (length < 1 || length > max) {
            throw new ContextStateException2(VaultErrorCode.IDENTITY_INVALID, "Invalid " + label + " length", null);
        }
        byte[] bytes = new byte[length];
        try {
            input.readFully(bytes);
        } catch (IOException e) {
            Arrays.fill(bytes, (byte) 0);
            throw e;
        }
        return bytes;
    }

    public static void failWith(VaultErrorCode code, String message) {
        throw new ContextStateException2(code, message, null);
    }

    /** Compares names loosely: compatibility-normalized, trimmed, single-spaced and lowercase. */
    public static String normalizeLoose(String name) {
        String normalized = Normalizer.normalize(name, Normalizer.Form.NFKC).trim();
        return normalized.replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    public static CborMap mapOf(ValuePair... entries) {
        return TableProtocol.buildMap(entries);
    }

    /** Curve25519's prime 2^255 - 19. */
    private static final java.math.BigInteger P25519 = java.math.BigInteger.ONE.shiftLeft(255).subtract(java.math.BigInteger.valueOf(19));
    /** Ed25519's d = -121665 / 121666. */
    private static final java.math.BigInteger D25519 = java.math.BigInteger.valueOf(-121665)
            .multiply(java.math.BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
    /** Ed25519's d as field limbs, the constant of the curve check. */
    public static final int[] curveConstant = toFieldLimbs(D25519);

    /** Copies the 32-byte X25519 private key k into scalar, clamped as RFC 7748 decodes it. */
    public static void decodeScalar(byte[] k, byte[] scalar) {
        System.arraycopy(k, 0, scalar, 0, 32);
        scalar[0] &= (byte) 0xF8;
        scalar[31] &= (byte) 0x7F;
        scalar[31] |= (byte) 0x40;
    }

    /**
     * Writes [scalar]B, the Ed25519 base point times the little-endian scalar, into the point's
     * x, y and z limbs (affine, so z is 1).
     */
    public static void unpackPoint(byte[] scalar, RecoveryContext point) {
        java.math.BigInteger p = P25519;
        java.math.BigInteger by = java.math.BigInteger.valueOf(4).multiply(java.math.BigInteger.valueOf(5).modInverse(p)).mod(p);
        java.math.BigInteger yy = by.multiply(by).mod(p);
        java.math.BigInteger u = yy.subtract(java.math.BigInteger.ONE).multiply(D25519.multiply(yy).add(java.math.BigInteger.ONE).modInverse(p)).mod(p);
        java.math.BigInteger bx = u.modPow(p.add(java.math.BigInteger.valueOf(3)).shiftRight(3), p);
        if (!bx.multiply(bx).mod(p).equals(u)) {
            bx = bx.multiply(java.math.BigInteger.TWO.modPow(p.subtract(java.math.BigInteger.ONE).shiftRight(2), p)).mod(p);
        }
        if (bx.testBit(0)) {
            bx = p.subtract(bx);
        }
        byte[] be = new byte[32];
        for (int i = 0; i < 32; i++) {
            be[i] = scalar[31 - i];
        }
        java.math.BigInteger n = new java.math.BigInteger(1, be);
        java.math.BigInteger x = java.math.BigInteger.ZERO;
        java.math.BigInteger y = java.math.BigInteger.ONE;
        for (int i = n.bitLength() - 1; i >= 0; i--) {
            java.math.BigInteger[] doubled = edwardsAdd(x, y, x, y);
            x = doubled[0];
            y = doubled[1];
            if (n.testBit(i)) {
                java.math.BigInteger[] sum = edwardsAdd(x, y, bx, by);
                x = sum[0];
                y = sum[1];
            }
        }
        System.arraycopy(toFieldLimbs(x), 0, (int[]) point.x, 0, 10);
        System.arraycopy(toFieldLimbs(y), 0, (int[]) point.y, 0, 10);
        System.arraycopy(toFieldLimbs(java.math.BigInteger.ONE), 0, (int[]) point.z, 0, 10);
    }

    /** The sum of two affine points on -x^2 + y^2 = 1 + d x^2 y^2. */
    private static java.math.BigInteger[] edwardsAdd(java.math.BigInteger x1, java.math.BigInteger y1,
            java.math.BigInteger x2, java.math.BigInteger y2) {
        java.math.BigInteger p = P25519;
        java.math.BigInteger t = D25519.multiply(x1).multiply(x2).multiply(y1).multiply(y2).mod(p);
        java.math.BigInteger x3 = x1.multiply(y2).add(y1.multiply(x2)).multiply(java.math.BigInteger.ONE.add(t).modInverse(p)).mod(p);
        java.math.BigInteger y3 = y1.multiply(y2).add(x1.multiply(x2)).multiply(java.math.BigInteger.ONE.subtract(t).mod(p).modInverse(p)).mod(p);
        return new java.math.BigInteger[]{x3, y3};
    }

    /** A field element as the ten limbs of BouncyCastle's X25519Field. */
    private static int[] toFieldLimbs(java.math.BigInteger value) {
        byte[] be = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32, value);
        byte[] le = new byte[32];
        for (int i = 0; i < 32; i++) {
            le[i] = be[31 - i];
        }
        int[] limbs = org.bouncycastle.math.ec.rfc7748.X25519Field.create();
        org.bouncycastle.math.ec.rfc7748.X25519Field.decode(le, 0, limbs);
        return limbs;
    }

    /** Writes the Ed25519 public key of the 32-byte private key into publicKey. */
    public static void derivePublicKey(byte[] privateKey, byte[] publicKey) {
        Ed25519.generatePublicKey(privateKey, 0, publicKey, 0);
    }

    /**
     * The Ed25519 public point of a 32-byte private key seed, held as its 32-byte encoding in
     * eight little-endian words.
     */
    public static Limbs derive(byte[] seed) {
        byte[] encoded = new byte[32];
        Ed25519.generatePublicKey(seed, 0, encoded, 0);
        int[] words = new int[8];
        for (int i = 0; i < 32; i++) {
            words[i >> 2] |= (encoded[i] & 0xff) << ((i & 3) * 8);
        }
        Arrays.fill(encoded, (byte) 0);
        return new Limbs(words);
    }

    /** The public point of a 32-byte private key seed, as derive makes it. */
    public static Limbs decode(byte[] seed) {
        return derive(seed);
    }

    /**
     * A stored item's title as a table object's title. The private store keeps titles as plain
     * text, so the text comes back as it is.
     */
    public static String decode(String storedTitle) {
        return storedTitle;
    }

    /**
     * TLS 1.3 HKDF-Expand-Label (RFC 8446, section 7.1): length bytes expanded from secret, with
     * the label "tls13 " + label and the context, under the hash that cryptoHashAlgorithm names
     * (4 SHA-256, 5 SHA-384, 6 SHA-512). The result is a new secret of the same crypto.
     */
    public static Result3 hkdfExpandLabel(int cryptoHashAlgorithm, int length, Result3 secret, String label, byte[] context) {
        org.bouncycastle.crypto.Digest digest;
        switch (cryptoHashAlgorithm) {
            case 4: digest = new org.bouncycastle.crypto.digests.SHA256Digest(); break;
            case 5: digest = new org.bouncycastle.crypto.digests.SHA384Digest(); break;
            case 6: digest = new org.bouncycastle.crypto.digests.SHA512Digest(); break;
            default: throw new IllegalArgumentException("unsupported hash " + cryptoHashAlgorithm);
        }
        byte[] fullLabel = ("tls13 " + label).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] info = new byte[2 + 1 + fullLabel.length + 1 + context.length];
        info[0] = (byte) (length >>> 8);
        info[1] = (byte) length;
        info[2] = (byte) fullLabel.length;
        System.arraycopy(fullLabel, 0, info, 3, fullLabel.length);
        info[3 + fullLabel.length] = (byte) context.length;
        System.arraycopy(context, 0, info, 4 + fullLabel.length, context.length);
        org.bouncycastle.crypto.generators.HKDFBytesGenerator hkdf = new org.bouncycastle.crypto.generators.HKDFBytesGenerator(digest);
        hkdf.init(org.bouncycastle.crypto.params.HKDFParameters.skipExtractParameters(secret.getBytes(), info));
        byte[] out = new byte[length];
        hkdf.generateBytes(out, 0, length);
        return new Result3(secret.crypto, out);
    }

    /** Decodes a CBOR map from a local record; its keys must be exactly keys. */
    public static java.util.LinkedHashMap decodeMap(byte[] bytes, java.util.Set keys) {
        return Cbor.asMap(Cbor.parse(bytes, DEFAULT_LIMITS), keys);
    }

    /** A fresh copy of bytes. */
    public static byte[] toByteArray(byte[] bytes) {
        return bytes.clone();
    }

    /** Writes the 32-byte encoding of a point made by derive into out. */
    public static void encode(Limbs point, byte[] out) {
        for (int i = 0; i < 32; i++) {
            out[i] = (byte) (point.data[i >> 2] >>> ((i & 3) * 8));
        }
    }

    /**
     * The B1 transport metadata of a bootstrap relation attempt: a friend accept or relation ack
     * event, or the receipt of one. Other attempts carry none and give null.
     */
    public static B1TransportAttemptMetadata attemptMetadata(RelationAttempt attempt) {
        Object body = attempt.body;
        EventType type = body instanceof RelationEvent ? ((RelationEvent) body).type
                : body instanceof RelationReceipt ? ((RelationReceipt) body).eventType : null;
        boolean receipt = attempt.kind == AttemptKind.RECEIPT_ATTEMPT;
        HandshakeStep step;
        if (type == EventType.FRIEND_ACCEPT) {
            step = receipt ? HandshakeStep.L4B_FRIEND_ACCEPT_RECEIPT : HandshakeStep.L3_FRIEND_ACCEPT;
        } else if (type == EventType.RELATION_ACK) {
            step = receipt ? HandshakeStep.L5_RELATION_ACK_TERMINAL_RECEIPT : HandshakeStep.L4_RELATION_ACK;
        } else {
            return null;
        }
        return new B1TransportAttemptMetadata(step, attempt.attemptId, attempt.issuedAt, attempt.expiresAt, attempt.bodyDigest.value);
    }

    /**
     * Diagnostic lines for a failure: "error:" with the class name and "message:" with the
     * message of the error and of each cause, then "key:value" for each entry of a map of extra
     * details, or each item of a collection as it is.
     */
    public static List describe(Throwable error, Object extra) {
        ArrayList lines = new ArrayList();
        for (Throwable t = error; t != null && lines.size() < 32; t = t.getCause() == t ? null : t.getCause()) {
            lines.add("error:" + t.getClass().getSimpleName());
            if (t.getMessage() != null) {
                lines.add("message:" + t.getMessage());
            }
        }
        if (extra instanceof Map) {
            for (Object entry : ((Map) extra).entrySet()) {
                lines.add(((Map.Entry) entry).getKey() + ":" + ((Map.Entry) entry).getValue());
            }
        } else if (extra instanceof Collection) {
            for (Object item : (Collection) extra) {
                lines.add(String.valueOf(item));
            }
        }
        return lines;
    }

    /** Signs the first length bytes of message with the Ed25519 private key into signature. */
    public static void sign(int length, byte[] privateKey, byte[] message, byte[] signature) {
        Ed25519.sign(privateKey, 0, message, 0, length, signature, 0);
    }

    public static boolean verify(int length, byte[] signature, byte[] publicKey, byte[] message) {
        return signature.length == 64 && publicKey.length == 32
                && Ed25519.verify(signature, 0, publicKey, 0, message, 0, length);
    }

    /** Plain Ed25519 verification; flag 0 is the only variant used. */
    public static boolean verify(byte[] signature, byte[] publicKey, byte flag, byte[] message, int length) {
        return flag == 0 && verify(length, signature, publicKey, message);
    }

    /** True when the 32 bytes encode a valid Ed25519 point of the prime-order subgroup. */
    public static boolean isValidKey(byte[] publicKey) {
        return publicKey.length == 32 && Ed25519.validatePublicKeyFull(publicKey, 0);
    }

    public static boolean isValidPublicKey(byte[] publicKey) {
        return isValidKey(publicKey);
    }

    public static boolean isValid(byte[] publicKey) {
        return isValidKey(publicKey);
    }

    /**
     * The meeting page's connections merged with the stored account state: those whose contact
     * the stored record lists as replaced are left out.
     */
    public static ArrayList mergeLists(List connections, List stored) {
        java.util.HashSet replaced = new java.util.HashSet();
        for (Object record : stored) {
            byte[] replacements = ((AccountRecord) record).replacements;
            if (replacements != null && replacements.length > 0) {
                replaced.addAll(PayloadCodec.decodeStringMap(replacements).keySet());
            }
        }
        ArrayList merged = new ArrayList();
        for (Object connection : connections) {
            if (!replaced.contains(((MeetingConnection) connection).contactId)) {
                merged.add(connection);
            }
        }
        return merged;
    }

    /**
     * The question whether the peer met in [meetingId] ([peerId], shown as [title]) replaces a
     * contact of the same name: one candidate per such contact, or null when there is none.
     */
    public static ReplacementQuestion newReplacement(String meetingId, String peerId, String title, List connections) {
        ArrayList candidates = new ArrayList();
        for (Object item : connections) {
            MeetingConnection connection = (MeetingConnection) item;
            if (title.equals(connection.name) && !peerId.equals(connection.contactId)) {
                candidates.add(new FlowCandidate(connection.contactId));
            }
        }
        return candidates.isEmpty() ? null : new ReplacementQuestion(meetingId, candidates);
    }
}
