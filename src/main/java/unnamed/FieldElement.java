package unnamed;

import java.math.BigInteger;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Element of the finite field under an elliptic curve. The subclasses (prime and binary fields)
 * hold the arithmetic; the operations that can be built from others are given here.
 *
 * The class also carries the shared small helpers of the codecs beside it: bounds, checks, byte
 * order, IP literal and hostname parsing, TLS ALPN.
 */
public abstract class FieldElement {

    public abstract FieldElement addOne();

    public abstract FieldElement divide(FieldElement b);

    public abstract FieldElement negate();

    public FieldElement add(FieldElement b) {
        return add2(b);
    }

    public FieldElement add2(FieldElement b) {
        throw new UnsupportedOperationException("add is not implemented by " + getClass().getSimpleName());
    }

    public FieldElement multiply(FieldElement b) {
        return multiply3(b);
    }

    // Some elements name their operations differently (multiply3, squareRoot, squareN,
    // multiplyWithAccumulator, multiplyAdd, multiplyAddPair); the usual names hand on to them.

    public FieldElement multiply3(FieldElement b) {
        throw new UnsupportedOperationException("multiply is not implemented by " + getClass().getSimpleName());
    }

    public FieldElement square() {
        return multiply(this);
    }

    public FieldElement subtract(FieldElement b) {
        return subtract2(b);
    }

    public FieldElement subtract2(FieldElement b) {
        return add(b.negate());
    }

    /** The additive inverse; zero stays zero. */
    public FieldElement negateNonZero() {
        return negate();
    }

    public FieldElement invert() {
        throw new UnsupportedOperationException("invert is not implemented by " + getClass().getSimpleName());
    }

    public FieldElement sqrt() {
        return squareRoot();
    }

    public FieldElement squareRoot() {
        throw new UnsupportedOperationException("sqrt is not implemented by " + getClass().getSimpleName());
    }

    public BigInteger toBigInteger() {
        throw new UnsupportedOperationException("toBigInteger is not implemented by " + getClass().getSimpleName());
    }

    public BigInteger getValue() {
        return toBigInteger();
    }

    public int byteLength() {
        return (getFieldSize() + 7) / 8;
    }

    public int getFieldSize() {
        return fieldSize();
    }

    /** The degree of the field in bits; getFieldSize() hands on to it unless overridden. */
    public int fieldSize() {
        return toBigInteger().bitLength();
    }

    public boolean isZero() {
        return toBigInteger().signum() == 0;
    }

    public boolean isOne() {
        return toBigInteger().equals(BigInteger.ONE);
    }

    public boolean testBitZero() {
        return toBigInteger().testBit(0);
    }

    public FieldElement squarePow(int pow) {
        return squareN(pow);
    }

    public FieldElement squareN(int pow) {
        FieldElement r = this;
        for (int i = 0; i < pow; ++i) {
            r = r.square();
        }
        return r;
    }

    public FieldElement multiplyMinusProduct(FieldElement b, FieldElement x, FieldElement y) {
        return multiplySubtractProduct(b, x, y);
    }

    public FieldElement multiplySubtractProduct(FieldElement b, FieldElement x, FieldElement y) {
        return multiply(b).subtract(x.multiply(y));
    }

    public FieldElement multiplyPlusProduct(FieldElement b, FieldElement x, FieldElement y) {
        return multiplyAdd(b, x, y);
    }

    public FieldElement multiplyAdd(FieldElement b, FieldElement x, FieldElement y) {
        return multiplyAddPair(b, x, y);
    }

    public FieldElement multiplyAddPair(FieldElement b, FieldElement x, FieldElement y) {
        return multiplyAddProduct(b, x, y);
    }

    public FieldElement multiplyAddProduct(FieldElement b, FieldElement x, FieldElement y) {
        return multiply(b).add(x.multiply(y));
    }

    public FieldElement squareMinusProduct(FieldElement x, FieldElement y) {
        return square().subtract(x.multiply(y));
    }

    public FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
        return multiplyWithAccumulator(x, y);
    }

    public FieldElement multiplyWithAccumulator(FieldElement x, FieldElement y) {
        return multiplyAdd(x, y);
    }

    public FieldElement multiplyAdd(FieldElement x, FieldElement y) {
        return squareAndAddProduct(x, y);
    }

    public FieldElement squareAndAddProduct(FieldElement x, FieldElement y) {
        return square().add(x.multiply(y));
    }

    public int bitLength() {
        return toBigInteger().bitLength();
    }

    public byte[] getEncoded() {
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray((getFieldSize() + 7) / 8, toBigInteger());
    }

    @Override
    public String toString() {
        return toBigInteger().toString(16);
    }

    // ---- paged documents ---------------------------------------------------------------------

    /** Opens a page bundle (the PngCodec container) as a document view over its own copy of blob. */
    public static DocumentView openPages(boolean strict, byte[] blob) {
        BitReader pages = PngCodec.parseImage(strict, blob);
        List frames = (List) pages.data;
        int[] offsets = new int[frames.size()];
        int[] lengths = new int[frames.size()];
        for (int i = 0; i < frames.size(); i++) {
            offsets[i] = ((FrameInfo) frames.get(i)).offset;
            lengths[i] = ((FrameInfo) frames.get(i)).length;
        }
        return new DocumentView(java.util.Arrays.copyOf(blob, blob.length), offsets, lengths, pages.byteIndex);
    }

    /**
     * Opens a bundle whose further pages came separately: entries holds each further page's image
     * bytes, in page order, after the bundle's own pages.
     */
    public static DocumentView openSealedPages(byte[] blob, List entries, int version) {
        DocumentView first = openPages(false, blob);
        int[] offsets = (int[]) first.primary;
        int[] lengths = (int[]) first.secondary;
        int count = offsets.length + entries.size();
        int total = blob.length;
        for (Object entry : entries) {
            total += ((byte[]) entry).length;
        }
        byte[] buffer = java.util.Arrays.copyOf((byte[]) first.content, total);
        int[] allOffsets = java.util.Arrays.copyOf(offsets, count);
        int[] allLengths = java.util.Arrays.copyOf(lengths, count);
        int position = blob.length;
        for (int i = offsets.length; i < count; i++) {
            byte[] page = (byte[]) entries.get(i - offsets.length);
            System.arraycopy(page, 0, buffer, position, page.length);
            allOffsets[i] = position;
            allLengths[i] = page.length;
            position += page.length;
        }
        first.wipe();
        // version only tags the sealed set; every version lays its pages out the same way.
        return new DocumentView(buffer, allOffsets, allLengths, Math.max(first.number, count));
    }

    // ---- bounds and checks -----------------------------------------------------------------

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int clampInt(int value, int min, int max) {
        return clamp(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return clamp(value, min, max);
    }

    /** Coerces value into [min, max]; min above max is a caller error. */
    public static int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return clamp(value, min, max);
    }

    /** A failed shared-note check, with its reason. */
    public static void fail(Context2 reason) {
        throw new NoteCryptoException(reason);
    }

    /** A shared-note item that is missing or of the wrong kind: the note is malformed. */
    public static void failMissing() {
        throw new NoteCryptoException(Context2.MALFORMED);
    }

    public static void check(boolean condition) {
        if (!condition) {
            failMissing();
        }
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** The bit length of the curve's order, or one more than its field size when the order is unknown. */
    public static int orderBitLength(CurveBase curve) {
        return curve.order == null ? curve.getFieldSize() + 1 : curve.order.bitLength();
    }

    /** Number of bits needed for value (0 for 0). */
    public static int bitLength(int value) {
        return 32 - Integer.numberOfLeadingZeros(value);
    }

    public static int compareUnsigned(int a, int b) {
        return Integer.compareUnsigned(a, b);
    }

    public static String describe(Object value) {
        return value == null ? "null" : value.getClass().getName();
    }

    public static byte[] computeDigest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The private key of a DER PKCS#8 PrivateKeyInfo: an Ed25519 key gives its seed as
     * CipherParams, an X25519 key its scalar as FixedKey32.
     */
    public static KeyParam parsePrivateKey(byte[] encoded) {
        org.bouncycastle.crypto.params.AsymmetricKeyParameter key;
        try {
            key = org.bouncycastle.crypto.util.PrivateKeyFactory.createKey(encoded);
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("invalid private key encoding", e);
        }
        if (key instanceof org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters) {
            return new CipherParams(((org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters) key).getEncoded());
        }
        if (key instanceof org.bouncycastle.crypto.params.X25519PrivateKeyParameters) {
            return new FixedKey32(((org.bouncycastle.crypto.params.X25519PrivateKeyParameters) key).getEncoded(), 0);
        }
        throw new IllegalArgumentException("unsupported key type: " + key.getClass().getSimpleName());
    }

    /** An Ed25519 private key from its 32-byte seed or its 48-byte PKCS#8 encoding. */
    public static EdPrivateKeyParams privateKeyParams(byte[] encoded) {
        if (encoded.length == 32) {
            return new EdPrivateKeyParams(encoded, 0);
        }
        KeyParam key = parsePrivateKey(encoded);
        if (!(key instanceof CipherParams)) {
            throw new IllegalArgumentException("Expected an Ed25519 private key");
        }
        return new EdPrivateKeyParams(key.getKey(), 0);
    }

    /**
     * A JPEG without its metadata: the APP1 to APP13 and APP15 segments (EXIF, XMP, ICC, ...) and
     * comments are dropped, the JFIF and Adobe segments, tables and image data are kept. Null when
     * the data is not a well-formed JPEG.
     */
    public static byte[] strip(byte[] jpeg) {
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(jpeg.length);
        out.write(jpeg, 0, 2);
        int pos = 2;
        while (pos + 4 <= jpeg.length) {
            if ((jpeg[pos] & 0xff) != 0xFF) {
                return null;
            }
            int marker = jpeg[pos + 1] & 0xff;
            if (marker == 0xFF) {
                pos++;
                continue;
            }
            int length = (jpeg[pos + 2] & 0xff) << 8 | jpeg[pos + 3] & 0xff;
            if (length < 2 || pos + 2 + length > jpeg.length) {
                return null;
            }
            if (marker == 0xDA) {
                // Start of scan: the entropy-coded data and everything after it stay as they are.
                out.write(jpeg, pos, jpeg.length - pos);
                return out.toByteArray();
            }
            boolean metadata = marker == 0xFE || marker >= 0xE1 && marker <= 0xEF && marker != 0xEE;
            if (!metadata) {
                out.write(jpeg, pos, 2 + length);
            }
            pos += 2 + length;
        }
        return null;
    }

    /**
     * The trailing entries of a saved connection record, keyed from firstKey on: the validated
     * verifier when there is one, then the account timestamp. A null verifier is left out rather
     * than stored.
     */
    public static List extraEntries(long timestamp, int firstKey, byte[] verifier) {
        // The verifier takes firstKey, where RecoveryStore2.openSection reads it; the timestamp
        // always takes the key after.
        ArrayList entries = new ArrayList(2);
        if (verifier != null) {
            entries.add(new ValuePair(firstKey, new CborByteString(verifier)));
        }
        entries.add(new ValuePair(firstKey + 1, ProtocolCodecs.intValue(timestamp)));
        return entries;
    }

    /** Runs the job and gives back what it threw, or null when it finished. */
    public static Exception captureFailure(Task job) {
        try {
            job.invoke();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    /** Whether a failed sync step counts as one failed attempt rather than ending the run. */
    public static boolean isRecoverable(Throwable failure) {
        return ResilientScheduler.isRetryable(failure);
    }

    /** An Ed25519 signing key from its 32-byte seed or its PKCS#8 encoding. */
    public static FlagOption parseKey(byte[] encoded) {
        if (encoded.length == 32) {
            return new SeedHolder(encoded);
        }
        KeyParam key = parsePrivateKey(encoded);
        if (!(key instanceof CipherParams)) {
            throw new IllegalArgumentException("Expected an Ed25519 private key");
        }
        return new SeedHolder(key.getKey());
    }

    public static AsymmetricKey keyFromBytes(byte[] encoded) {
        return DerKeyDecoder.a(encoded);
    }

    // ---- byte order ------------------------------------------------------------------------

    public static int readIntBE(int offset, byte[] bytes) {
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16
                | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
    }

    public static int readIntLE(int offset, byte[] bytes) {
        return Integer.reverseBytes(readIntBE(offset, bytes));
    }

    public static int readIntNative(int offset, byte[] bytes) {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? readIntBE(offset, bytes) : readIntLE(offset, bytes);
    }

    public static long readLongBE(int offset, byte[] bytes) {
        return (long) readIntBE(offset, bytes) << 32 | readIntBE(offset + 4, bytes) & 0xffffffffL;
    }

    public static long readLongLE(int offset, byte[] bytes) {
        return Long.reverseBytes(readLongBE(offset, bytes));
    }

    public static long readLongNative(int offset, byte[] bytes) {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN ? readLongBE(offset, bytes) : readLongLE(offset, bytes);
    }

    public static void writeInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[offset + 1] = (byte) (value >>> 16);
        bytes[offset + 2] = (byte) (value >>> 8);
        bytes[offset + 3] = (byte) value;
    }

    public static void writeLong(long value, int offset, byte[] bytes) {
        writeInt(bytes, offset, (int) (value >>> 32));
        writeInt(bytes, offset + 4, (int) value);
    }

    // ---- 64-bit word arrays ----------------------------------------------------------------

    public static boolean isZeroLimbs(long[] limbs) {
        for (long limb : limbs) {
            if (limb != 0L) {
                return false;
            }
        }
        return true;
    }

    public static BigInteger limbsToBigInteger(long[] limbs) {
        return CborCodec.toBigInteger(limbs);
    }

    /** Copies the words into target at offset. */
    public static void copyWords(int offset, long[] words, long[] target) {
        System.arraycopy(words, 0, target, offset, words.length);
    }

    // ---- addresses -------------------------------------------------------------------------

    /** The four bytes of a dotted-decimal IPv4 literal, or null when text is not one. */
    public static byte[] parseLiteralAddress(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            String part = parts[i];
            if (part.isEmpty() || part.length() > 3 || (part.length() > 1 && part.charAt(0) == '0')) {
                return null;
            }
            for (int j = 0; j < part.length(); j++) {
                if (part.charAt(j) < '0' || part.charAt(j) > '9') {
                    return null;
                }
            }
            int v = Integer.parseInt(part);
            if (v > 255) {
                return null;
            }
            out[i] = (byte) v;
        }
        return out;
    }

    public static boolean isIpv4Literal(String text) {
        return parseLiteralAddress(text) != null;
    }

    /** The 16-bit groups of a colon-separated hex text; an empty text has none. */
    public static List splitHexGroups(String text) {
        if (text.isEmpty()) {
            return Collections.emptyList();
        }
        String[] parts = text.split(":", -1);
        List<Integer> groups = new ArrayList<>(parts.length);
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 4) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            groups.add(Integer.parseInt(part, 16));
        }
        return groups;
    }

    public static List parseIpv6Groups(String text) {
        return splitHexGroups(text.toLowerCase(Locale.ROOT));
    }

    /** The 4 or 16 bytes of an IPv4 or IPv6 literal (brackets allowed), or null. */
    public static byte[] parseIpLiteral(String text) {
        byte[] v4 = parseLiteralAddress(text);
        if (v4 != null) {
            return v4;
        }
        String s = text.startsWith("[") && text.endsWith("]") ? text.substring(1, text.length() - 1) : text;
        s = s.toLowerCase(Locale.ROOT);
        if (s.length() < 2 || s.length() > 39 || !s.matches("[0-9a-f:]+")) {
            return null;
        }
        try {
            List<Integer> groups;
            int gap = s.indexOf("::");
            if (gap < 0) {
                groups = splitHexGroups(s);
                if (groups.size() != 8) {
                    return null;
                }
            } else {
                if (s.indexOf("::", gap + 2) >= 0) {
                    return null;
                }
                List<Integer> head = splitHexGroups(s.substring(0, gap));
                List<Integer> tail = splitHexGroups(s.substring(gap + 2));
                if (head.size() + tail.size() >= 8) {
                    return null;
                }
                groups = new ArrayList<>(head);
                for (int i = head.size() + tail.size(); i < 8; i++) {
                    groups.add(0);
                }
                groups.addAll(tail);
            }
            byte[] out = new byte[16];
            for (int i = 0; i < 8; i++) {
                out[2 * i] = (byte) (groups.get(i) >>> 8);
                out[2 * i + 1] = (byte) (int) groups.get(i);
            }
            return out;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A DNS hostname: 1 to 253 characters, labels of letters, digits and inner hyphens. */
    public static boolean isValidHostname(String host) {
        if (host == null || host.isEmpty() || host.length() > 253) {
            return false;
        }
        for (String label : host.split("\\.", -1)) {
            if (label.isEmpty() || label.length() > 63 || label.startsWith("-") || label.endsWith("-")
                    || !label.matches("[A-Za-z0-9-]+")) {
                return false;
            }
        }
        return true;
    }

    // ---- TLS -------------------------------------------------------------------------------

    /** Offers http/1.1 by ALPN on the socket; false where the platform has no ALPN API. */
    public static boolean applyAlpn(SSLSocket socket, SSLParameters parameters) {
        try {
            parameters.setApplicationProtocols(new String[]{"http/1.1"});
            socket.setSSLParameters(parameters);
            return true;
        } catch (UnsupportedOperationException | NoSuchMethodError e) {
            socket.setSSLParameters(parameters);
            return false;
        }
    }

    /** The protocol agreed by ALPN; http/1.1 where ALPN was not offered or none was chosen. */
    public static String negotiatedProtocol(SSLSocket socket, boolean alpnEnabled) {
        if (!alpnEnabled) {
            return "http/1.1";
        }
        String protocol = socket.getApplicationProtocol();
        return protocol == null || protocol.isEmpty() ? "http/1.1" : protocol;
    }

    /**
     * A sealed rendezvous in its 67-byte form (see SealedPayload.toBytes): version byte 2, the
     * 2-byte big-endian count, the 32-byte secret, then the second 32-byte public key. The sealed
     * form leaves out the first public key, so it is derived from the secret: as the bundle's
     * agreement key, the X25519 public key.
     */
    public static SealedPayload openPayload(byte[] encoded) {
        if (encoded.length != 67 || encoded[0] != 2) {
            throw new IllegalArgumentException("Invalid sealed rendezvous: expected 67 bytes of version 2");
        }
        int count = ((encoded[1] & 0xFF) << 8) | (encoded[2] & 0xFF);
        byte[] secret = java.util.Arrays.copyOfRange(encoded, 3, 35);
        byte[] address = new byte[32];
        org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(secret, 0, address, 0);
        byte[] second = java.util.Arrays.copyOfRange(encoded, 35, 67);
        return new SealedPayload(secret, new CborEncoder(address, second, count, 8));
    }

    /** openPayload under the name the live custody reads it by. */
    public static SealedPayload parseSealed(byte[] encoded) {
        return openPayload(encoded);
    }

    /**
     * A fresh sealed rendezvous for the given count (the service port): a random X25519 secret, its
     * public key, and a random 32-byte second key.
     */
    public static SealedPayload newSealed(int count) {
        java.security.SecureRandom random = new java.security.SecureRandom();
        byte[] secret = new byte[32];
        org.bouncycastle.math.ec.rfc7748.X25519.generatePrivateKey(random, secret);
        byte[] address = new byte[32];
        org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(secret, 0, address, 0);
        byte[] second = new byte[32];
        random.nextBytes(second);
        return new SealedPayload(secret, new CborEncoder(address, second, count, 8));
    }

    /**
     * The fields a recovered connection record carries from firstKey on, as RecordVault.parseRecord
     * reads them: the sealed optional key (empty when there is none) and, when the grant has a
     * consent generation, that generation under the next key.
     */
    public static java.util.List extraFields(long generation, int firstKey, byte[] optionalKey) {
        java.util.ArrayList fields = new java.util.ArrayList();
        if (optionalKey != null || generation != 0L) {
            byte[] sealed = optionalKey != null ? optionalKey : new byte[0];
            fields.add(new ValuePair(firstKey, ProtocolCodecs.bytesOf(sealed)));
        }
        if (generation != 0L) {
            fields.add(new ValuePair(firstKey + 1, ProtocolCodecs.intOf(generation)));
        }
        return fields;
    }

    // ---- views -----------------------------------------------------------------------------

    /** The 18 dp check mark icon in the theme's accent colour. */
    public static android.view.View createCheckMark(android.content.Context context) {
        return TableProtocol.createIconView(context, "check", TableProtocol.getThemeColors(context).accent, 18);
    }

    /**
     * The 12-byte header of a relayed route envelope, with the route type at offset 5 where the
     * reader checks it, laid out as the introduction header.
     */
    public static byte[] routeHeader(byte routeType) {
        byte[] header = CborCodec.toBytes("DRARA?-RTE/1");
        header[5] = routeType;
        return header;
    }

    /**
     * The binding of a route envelope, its HPKE info and associated data: the relay, the account,
     * the receiving role, the route type, the sender's encryption key when the route is
     * authenticated (type 2) and the receiver's, hashed as Curve25519Field.bindingDigest does.
     */
    public static byte[] deriveRouteKey(RelayConfig config, RelayAccount account, int role, byte routeType, PeerIdentity peer,
            PeerIdentity local) {
        return Curve25519Field.bindingDigest("route-key", ProtocolCodecs.utf8(config.relayId), account.accountId(),
                new byte[]{(byte) role, routeType}, peer != null ? peer.encryptionKey : new byte[0], local.encryptionKey);
    }
}
