package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.bouncycastle.math.ec.rfc7748.X448Field;

/**
 * A merged helper base: small list factories, requirement checks, byte helpers, and arithmetic
 * on Curve448 field elements (16 limbs of 28 bits) handed on to BouncyCastle's X448Field. As a
 * base class it is a point multiplier.
 */
public abstract class ListFactory {
    /** The CRC-32 (IEEE, reflected) table. */
    public static final int[] table = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            table[n] = c;
        }
    }

    /** Multiplies a point by a scalar. */
    public abstract CodeBlock scalarMultiply(CodeBlock point, BigInteger k);

    /**
     * Fails while confirming a phone change once it can no longer complete: the screen went away
     * (finishing or destroyed) or the recovery coordinator was closed.
     */
    public static void checkNotCompleted(android.app.Activity activity, RecoveryCoordinator coordinator) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            throw new java.util.concurrent.CancellationException("Activity is gone");
        }
        if (coordinator.closed) {
            throw new IllegalStateException("Recovery coordinator closed");
        }
    }

    public static List listOf(Object value) {
        return Collections.singletonList(value);
    }

    /**
     * Shows one kept entry over the screen: its title, then its text. A record whose bytes are not
     * text shows its kind and size instead.
     */
    public static void showEntry(android.app.Activity activity, EntryRef entry, StoredRecord record) {
        byte[] payload = record.getPayload();
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(payload)).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            text = record.title + " \u00b7 " + payload.length + " byte";
        } finally {
            Arrays.fill(payload, (byte) 0);
        }
        new android.app.AlertDialog.Builder(activity).setTitle(entry.title).setMessage(text).setPositiveButton("Chiudi", null).show();
    }

    public static List listOf(Object... values) {
        return Arrays.asList(values);
    }

    public static List asList(Object[] values) {
        return Arrays.asList(values);
    }

    public static List singletonList(Object value) {
        return Collections.singletonList(value);
    }

    public static List singleton(Object value) {
        return Collections.singletonList(value);
    }

    public static List single(Object value) {
        return Collections.singletonList(value);
    }

    public static List of(Object value) {
        return Collections.singletonList(value);
    }

    public static ArrayList mutableListOf(Object value) {
        ArrayList list = new ArrayList();
        list.add(value);
        return list;
    }

    public static void require(boolean value) {
        if (!value) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static void ensure(boolean value) {
        require(value);
    }

    public static void requireTrue(boolean value) {
        require(value);
    }

    public static void fail() {
        require(false);
    }

    /** Fails with the error's own exception when value is false. */
    public static void require(boolean value, Enum error) {
        if (!value) {
            ErrorReporter.report(error);
        }
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /** A Diffie-Hellman prime must be odd and larger than 2. */
    public static void checkValue(BigInteger prime) {
        if (prime.bitLength() < 2 || !prime.testBit(0)) {
            throw new IllegalArgumentException("invalid prime");
        }
    }

    /** An elliptic curve must have a field of at least two bits. */
    public static void checkParams(CurveBase curve) {
        if (curve.getFieldSize() < 2) {
            throw new IllegalArgumentException("invalid curve");
        }
    }

    public static byte[] copy(byte[] bytes) {
        return bytes.clone();
    }

    public static void wipe(byte[] bytes) {
        ByteArrays.wipe(bytes);
    }

    public static void zeroize(byte[] bytes) {
        ByteArrays.wipe(bytes);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isAllZero(byte[] bytes) {
        int bits = 0;
        for (byte b : bytes) {
            bits |= b;
        }
        return bits == 0;
    }

    /** The SHA-256 of the bytes, in lowercase hex. */
    public static String digest(byte[] bytes) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder out = new StringBuilder();
            for (byte b : hash) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToString(byte[] bytes) {
        return digest(bytes);
    }

    /** The UTF-8 bytes of a domain label, ended by a zero byte. */
    public static byte[] domainBytes(String label) {
        return (label + "\0").getBytes(StandardCharsets.UTF_8);
    }

    public static void add(int[] x, int[] y, int[] z) {
        X448Field.add(x, y, z);
    }

    public static void sub(int[] x, int[] y, int[] z) {
        X448Field.sub(x, y, z);
    }

    public static void subtract(int[] x, int[] y, int[] z) {
        X448Field.sub(x, y, z);
    }

    public static void mul(int[] x, int[] y, int[] z) {
        X448Field.mul(x, y, z);
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        X448Field.mul(x, y, z);
    }

    public static void mulInt(int y, int[] x, int[] z) {
        X448Field.mul(x, y, z);
    }

    public static void mulSmall(int y, int[] x, int[] z) {
        X448Field.mul(x, y, z);
    }

    public static void sqr(int[] x, int[] z) {
        X448Field.sqr(x, z);
    }

    public static void square(int[] x, int[] z) {
        X448Field.sqr(x, z);
    }

    public static void inv(int[] x, int[] z) {
        X448Field.inv(x, z);
    }

    public static void cswap(int swap, int[] a, int[] b) {
        X448Field.cswap(swap, a, b);
    }

    /** -1 when x is zero, else 0. */
    public static int isZero(int[] x) {
        return X448Field.isZero(x);
    }

    public static int zeroMask(int[] x) {
        return X448Field.isZero(x);
    }

    /**
     * The reduction steps by +1 then -1 that callers always make in pairs: together they bring z
     * to its canonical value, which BouncyCastle does as one normalize.
     */
    public static void reduce(int step, int[] z) {
        if (step < 0) {
            X448Field.normalize(z);
        }
    }

    public static void addSmall(int step, int[] z) {
        reduce(step, z);
    }

    public static void copy(int xOff, int zOff, int[] x, int[] z) {
        X448Field.copy(x, xOff, z, zOff);
    }

    public static void copy(int[] x, int[] z) {
        X448Field.copy(x, 0, z, 0);
    }

    public static void decode(byte[] x, int[] z) {
        X448Field.decode(x, 0, z);
    }

    public static void encode(int zOff, byte[] z, int[] x) {
        X448Field.encode(x, z, zOff);
    }

    /** A little-endian int at off. */
    public static int decode32(int off, byte[] bytes) {
        return bytes[off] & 0xff | (bytes[off + 1] & 0xff) << 8 | (bytes[off + 2] & 0xff) << 16 | bytes[off + 3] << 24;
    }

    /** Finishes a buildList builder: the list becomes read-only and is returned. */
    public static PointList freeze(PointList list) {
        return list.build();
    }

    public static PointList toList(PointList list) {
        return list.build();
    }

    // ---- text-keyed CBOR maps of the recovery files ------------------------------------------

    /** The backup file's outer envelope: a header and the ciphertext of at most 4 MiB. */
    public static final CborOptions outerOptions = new CborOptions(3, 16, 4194304);
    /** The decrypted backup body. */
    public static final CborOptions innerOptions = new CborOptions(16, 262144, 4194304);
    /** Route grants and the identity fields they bind. */
    public static final CborOptions defaultLimits = new CborOptions(12, 256, 8192);
    /** Route-context descriptors and certificates. */
    public static final CborOptions DEFAULT_LIMITS = new CborOptions(12, 256, 8192);
    /** A return proposal: certificate, request id, return grant and proposal. */
    public static final CborOptions proposalLimits = new CborOptions(4, 64, 16384);
    public static final CborOptions encodeLimits = new CborOptions(4, 64, 16384);

    public static CborValue decode(byte[] data, Object limits) {
        return CborCodec.decode(data, limits);
    }

    public static CborValue decodeCbor(byte[] data, Object limits) {
        return CborCodec.decode(data, limits);
    }

    public static CborValue decodeEnvelope(byte[] data, Object limits) {
        return CborCodec.decode(data, limits);
    }

    /** Decodes a text-keyed map; anything else fails. */
    public static CborMap parseCbor(byte[] data, Object limits) {
        CborItem item = CborCodec.decode(data, limits);
        require(item instanceof CborMap);
        return (CborMap) item;
    }

    public static byte[] encodeWithLimits(CborValue value, Object limits) {
        return CborCodec.encode(value, limits);
    }

    public static byte[] encodeMap(CborValue map, Object limits) {
        return CborCodec.encode(map, limits);
    }

    /** The entries of a text-keyed map whose keys are exactly the given ones. */
    public static LinkedHashMap checkKeys(CborValue value, Set keys) {
        LinkedHashMap map = Cbor.asMap(value, keys);
        require(map.keySet().equals(keys));
        return map;
    }

    /** The entries of a text-keyed map; with keys given, no other key may appear. */
    public static LinkedHashMap asMap(CborValue value, Set keys) {
        return Cbor.asMap(value, keys);
    }

    public static LinkedHashMap pickFields(CborValue value, Set keys) {
        return Cbor.asMap(value, keys);
    }

    public static String getString(String key, LinkedHashMap map) {
        return Cbor.getString(map, key);
    }

    public static String getText(LinkedHashMap map, String key) {
        return Cbor.getString(map, key);
    }

    public static String text(LinkedHashMap map, String key) {
        return Cbor.getString(map, key);
    }

    public static long getLong(String key, LinkedHashMap map) {
        return Cbor.getLong(key, map);
    }

    public static long getInt(String key, LinkedHashMap map) {
        return Cbor.getLong(key, map);
    }

    public static long integer(String key, LinkedHashMap map) {
        return Cbor.getLong(key, map);
    }

    /** A copy of the byte string, its length within min..max. */
    public static byte[] getBytes(CborValue value, int min, int max) {
        byte[] bytes = CborFields.bytesOf(value);
        require(bytes != null && min <= bytes.length && bytes.length <= max);
        return bytes.clone();
    }

    public static byte[] getBytes(LinkedHashMap map, String key, Object range) {
        return CborFields.bytesIn(map, key, range).clone();
    }

    public static byte[] byteString(LinkedHashMap map, String key, Object range) {
        return CborFields.bytesIn(map, key, range).clone();
    }

    /** The items of the array under key, min..max of them. */
    public static List getArray(LinkedHashMap map, String key, int min, int max) {
        return CborFields.itemsIn(map.get(key), min, max);
    }

    /** Overwrites every byte string inside the map with zeros. */
    public static void clearMap(CborValue map) {
        if (map != null) {
            CborFields.wipe(map);
        }
    }

    public static CborMap mapOf(CborField... fields) {
        ArrayList entries = new ArrayList(fields.length);
        for (CborField field : fields) {
            entries.add(new CborMapEntry(new CborText(field.name), field.value));
        }
        return new CborMap(entries);
    }

    /** A text-keyed map of (name, value) pairs, in the given order. */
    public static CborMap mapOf(ValuePair... pairs) {
        ArrayList entries = new ArrayList(pairs.length);
        for (ValuePair pair : pairs) {
            entries.add(new CborMapEntry(new CborText((String) pair.first), (CborValue) pair.second));
        }
        return new CborMap(entries);
    }

    public static CborMap buildMap(ValuePair... pairs) {
        return mapOf(pairs);
    }

    public static CborMap cborMapOf(ValuePair... pairs) {
        return mapOf(pairs);
    }

    public static CborMap mapOfPairs(ValuePair... pairs) {
        return mapOf(pairs);
    }

    public static PointList build(PointList list) {
        return freeze(list);
    }

    /** A read-only list of the one element. */
    public static List wrapList(Object element) {
        return Collections.singletonList(element);
    }

    /** The unpadded base64url payload of link after prefix; a malformed one is refused as require does. */
    private static byte[] linkPayload(String link, String prefix) {
        try {
            return java.util.Base64.getUrlDecoder().decode(link.substring(prefix.length()));
        } catch (IllegalArgumentException e) {
            ProtocolCodecs.require(false);
            return null;
        }
    }

    /**
     * Reads a meeting invitation link, https://HOST/i#v2.PAYLOAD, as the in-person invite writes
     * it: PAYLOAD is the unpadded base64url of a canonical CBOR map with keys 0 to 15 and the
     * inviter's Ed25519 signature under key 16. The link must name the given service's host, and
     * the map its meeting id, title, sequence and session key; the embedded offer must match its
     * digest, and the signature must verify with the offer's inviter key. With checkTime the
     * offer must also be valid at now.
     */
    public static MeetingInvitation2 parseInvitation(String link, MeetingService service, long now, boolean checkTime) {
        String prefix = "https://" + service.domain + "/i#v2.";
        ProtocolCodecs.require(link.startsWith(prefix) && link.length() <= prefix.length() + 2731);
        byte[] encoded = linkPayload(link, prefix);
        LongKeyMap signed = ProtocolCodecs.decodeMap(2048, encoded);
        ProtocolCodecs.requireKeys(signed, 16);
        ProtocolCodecs.require(ProtocolCodecs.readLong(signed, 0) == 2L
                && ProtocolCodecs.readString(signed, 1).equals("INPERSON-LSSP/0-EXP6-GATEB-AUTOMATED-RELAY-v2")
                && ProtocolCodecs.readString(signed, 2).equals(service.serviceName)
                && ProtocolCodecs.readString(signed, 3).equals(service.instanceName)
                && ProtocolCodecs.readLong(signed, 4) == (service.priority & 0xffffffffL)
                && MessageDigest.isEqual(ProtocolCodecs.expectBytes(signed, 5, 32), service.sessionKey));
        byte[] offerBytes = ProtocolCodecs.readBytes(signed, 9, new IntRange(1, 1531, 1));
        byte[] offerDigest = ProtocolCodecs.sha256Of(ProtocolCodecs.utf8("org.lssp.inperson/gate-b-v2/offer-digest/1\0"), offerBytes);
        ProtocolCodecs.require(MessageDigest.isEqual(offerDigest, ProtocolCodecs.expectBytes(signed, 10, 32)));
        BootstrapOffer offer = BootstrapCodec.parseOffer(offerBytes);
        BootstrapCodec.verifyOfferSignature(offer, now, checkTime);
        // The signature covers the domain label followed by the map without key 16.
        LongKeyMap unsigned = ProtocolCodecs.withoutKey(signed, 16);
        byte[] message = ProtocolCodecs.combine(ProtocolCodecs.utf8("org.lssp.inperson/gate-b-v2/relay-invite/1\0"),
                ProtocolCodecs.signedPrefix(signed, 16));
        byte[] signature = ProtocolCodecs.expectBytes(signed, 16, 64);
        ProtocolCodecs.require(org.bouncycastle.math.ec.rfc8032.Ed25519.verify(signature, 0,
                offer.inviter.keys.signingKey.publicBytes, 0, message, 0, message.length));
        MeetingInvitation header = new MeetingInvitation(unsigned, encoded, offer, service.instanceName);
        // An introduction made for this invitation commits to the SHA-256 of its encoding.
        byte[] commitment = ProtocolCodecs.combine(ProtocolCodecs.utf8("org.draranex/account-introduction/commitment/1\0"),
                ProtocolCodecs.sha256Of(encoded));
        return new MeetingInvitation2(header, commitment, link);
    }

    /**
     * Reads a meeting invitation link with an introduction, https://HOST/i#dp1.PAYLOAD, as the
     * meeting invite writes it: PAYLOAD is the unpadded base64url of a CBOR map {0: 1,
     * 1: "DiPersonaMeetingInvitation/1", 2: 0, 3: the relay invitation's encoding, 4: its embedded
     * offer, 5: the introduction} with the inviter's Ed25519 signature under key 6. The relay
     * invitation is read with parseInvitation's checks, the signature must verify with its
     * inviter's key, and the introduction must commit to it.
     */
    public static InviteLink toInviteLink(String link, MeetingService service, long now, boolean checkTime) {
        String prefix = "https://" + service.domain + "/i#dp1.";
        ProtocolCodecs.require(link.startsWith(prefix));
        byte[] encoded = linkPayload(link, prefix);
        LongKeyMap signed = ProtocolCodecs.decodeMap(8192, encoded);
        ProtocolCodecs.requireKeys(signed, 6);
        ProtocolCodecs.require(ProtocolCodecs.readLong(signed, 0) == 1L
                && ProtocolCodecs.readString(signed, 1).equals("DiPersonaMeetingInvitation/1")
                && ProtocolCodecs.readLong(signed, 2) == 0L);
        byte[] relayInvitation = ProtocolCodecs.readBytes(signed, 3, new IntRange(1, 2048, 1));
        MeetingInvitation2 invitation = parseInvitation("https://" + service.domain + "/i#v2."
                + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(relayInvitation), service, now, checkTime);
        ProtocolCodecs.require(MessageDigest.isEqual(ProtocolCodecs.readBytes(signed, 4, new IntRange(1, 1531, 1)),
                invitation.header.encodedBody()));
        byte[] message = ProtocolCodecs.combine(ProtocolCodecs.utf8("org.draranex/meeting-invitation/signature/1\0"),
                ProtocolCodecs.signedPrefix(signed, 6));
        byte[] signature = ProtocolCodecs.expectBytes(signed, 6, 64);
        ProtocolCodecs.require(org.bouncycastle.math.ec.rfc8032.Ed25519.verify(signature, 0,
                invitation.header.room.inviter.keys.signingKey.publicBytes, 0, message, 0, message.length));
        MeetingInvitation header = invitation.header;
        MeetingIntroduction introduction = ProtocolCodecs.parseIntroduction(
                ProtocolCodecs.readBytes(signed, 5, new IntRange(1, 3072, 1)), header, 0, null, header.room.inviter);
        invitation.verify(introduction);
        return new InviteLink(link, invitation, introduction);
    }

    /** Whether two X.500 names are equal in the default name style. */
    public static boolean sameStructure(AttributeSequence first, AttributeSequence second) {
        return ConverterForm.INSTANCE.areEqual(first, second);
    }
}
