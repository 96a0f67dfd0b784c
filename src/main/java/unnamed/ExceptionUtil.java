package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.math.ec.custom.sec.SecT283Field;

/**
 * A merged helper bag: failed requirements, hex text, and arithmetic in GF(2^283) (five 64-bit
 * limbs, products in ten) handed on to BouncyCastle's SecT283Field.
 */
public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void checkRadix(int radix) {
        Checks.checkRadix(radix);
    }

    /**
     * The table relay through [relayServiceId], resolved when invoked (ClockCallback mode 25). The
     * members and the service's contacts are handed in by the caller but not consulted here.
     */
    public static ClockCallback selectRelay(Set members, String relayServiceId, RelaySelection selection,
            Transform contactsForService, Transform rosterEntry) {
        return new ClockCallback(25, new TableRelayChoice(relayServiceId, selection, rosterEntry));
    }

    /**
     * The store key of a text item: "text:" and the lowercase hex SHA-256 of its UTF-8 bytes, so
     * equal texts share one key and the key never shows the text.
     */
    public static String textKey(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("text:");
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lowercase hex of the bytes. */
    public static String toHex(byte[] bytes) {
        return StringUtils.encodeTruncated(bytes.length * 2, bytes);
    }

    public static String hexOf(byte[] bytes) {
        return toHex(bytes);
    }

    public static String toText(byte[] bytes) {
        return toHex(bytes);
    }

    public static void addExt(long[] xx, long[] yy, long[] zz) {
        SecT283Field.addExt(xx, yy, zz);
    }

    public static void multiply(long[] x, long[] y, long[] z) {
        SecT283Field.multiply(x, y, z);
    }

    /** The unreduced product. */
    public static void multiplyExt(long[] x, long[] y, long[] zz) {
        Arrays.fill(zz, 0L);
        SecT283Field.multiplyAddToExt(x, y, zz);
    }

    public static void square(long[] x, long[] z) {
        SecT283Field.square(x, z);
    }

    /** The unreduced square. */
    public static void squareExt(long[] x, long[] zz) {
        Arrays.fill(zz, 0L);
        SecT283Field.squareAddToExt(x, zz);
    }

    public static void squareN(int n, long[] x, long[] z) {
        SecT283Field.squareN(x, n, z);
    }

    public static void reduce(long[] xx, long[] z) {
        SecT283Field.reduce(xx, z);
    }

    /** The square root of z in GF(2^283), z^(2^282), by which square roots multiply odd halves. */
    public static final long[] SQRT_FACTOR = new long[5];

    static {
        long[] z = {2L, 0L, 0L, 0L, 0L};
        SecT283Field.squareN(z, 282, SQRT_FACTOR);
    }

    /** The crypto hash id of a TLS HashAlgorithm code: md5 1 to sha512 6 keep their numbers. */
    public static int hashIndex(short hash) {
        if (hash < 1 || hash > 6) {
            throw new IllegalArgumentException("specified HashAlgorithm invalid: " + hash);
        }
        return hash;
    }

    // ---- text-keyed CBOR records of the private inbox ------------------------------------------

    public static final CborOptions defaultLimits = new CborOptions(8, 256, 16384);
    public static final CborOptions encodeOptions = defaultLimits;
    public static final CborOptions cborEncodeOptions = defaultLimits;

    /** Decodes a text-keyed map whose keys are exactly the given ones. */
    public static LinkedHashMap parseMap(byte[] data, Set keys) {
        LinkedHashMap map = Cbor.asMap(CborCodec.decode(data, defaultLimits), keys);
        if (!map.keySet().equals(keys)) {
            report("Unexpected record keys");
        }
        return map;
    }

    public static LinkedHashMap requireKeys(byte[] data, Set keys) {
        return parseMap(data, keys);
    }

    /** A copy of the byte string under key, its length within range. */
    public static byte[] bytesField(Map map, String key, Object range) {
        return CborFields.bytesIn(map, key, range).clone();
    }

    public static byte[] readBytes(Map map, String key, Object range) {
        return bytesField(map, key, range);
    }

    public static String stringField(String key, Map map) {
        return Cbor.getString(map, key);
    }

    /** A text-keyed map of (name, value) pairs, in the given order. */
    public static CborMap mapOf(ValuePair... pairs) {
        return ListFactory.mapOf(pairs);
    }

    public static CborMap toCborMap(ValuePair... pairs) {
        return ListFactory.mapOf(pairs);
    }

    /** The same map from plain (name, value) pairs. */
    public static CborMap toCborMap(Pair... pairs) {
        java.util.ArrayList entries = new java.util.ArrayList(pairs.length);
        for (Pair pair : pairs) {
            entries.add(new CborMapEntry(new CborText((String) pair.first), (CborValue) pair.second));
        }
        return new CborMap(entries);
    }

    /**
     * The SHA-256 of the bytes: the fixed-size key that the callers derive from the material they
     * hold (an account's descriptor and device certificate name its recovery inbox store by it).
     */
    public static byte[] wrap(byte[] bytes) {
        return HashUtil.digest2("SHA-256", bytes);
    }

    public static final CborOptions defaultEncoding = defaultLimits;

    // ---- the persisted B1 session configuration ------------------------------------------------

    /** "B1CS": the magic of a stored session configuration. */
    private static final int COMPOSITE_MAGIC = 0x42314353;

    /**
     * The stored form of a session configuration: magic, version 1, the role code, the display
     * name, the bootstrap state and the control state (length -1 when there is none).
     */
    public static byte[] encodeComposite(PortCompositeKey key) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeInt(COMPOSITE_MAGIC);
            out.writeInt(1);
            out.writeByte(key.role.code);
            out.writeUTF(key.displayName);
            byte[] bootstrap = key.portState.bootstrapState;
            out.writeInt(bootstrap.length);
            out.write(bootstrap);
            byte[] control = key.portState.controlState;
            out.writeInt(control != null ? control.length : -1);
            if (control != null) {
                out.write(control);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static byte[] serialize(PortCompositeKey key) {
        return encodeComposite(key);
    }

    /** Reads a stored session configuration; any other bytes fail. */
    public static PortCompositeKey decodeComposite(byte[] data) {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
            if (in.readInt() != COMPOSITE_MAGIC || in.readInt() != 1) {
                report("Unexpected session configuration encoding");
            }
            int code = in.readByte();
            Role role = null;
            for (Role candidate : Role.values()) {
                if (candidate.code == code) {
                    role = candidate;
                }
            }
            if (role == null) {
                report("Unknown role code " + code);
            }
            String displayName = in.readUTF();
            int bootstrapLength = in.readInt();
            if (bootstrapLength < 0 || bootstrapLength > in.available()) {
                report("Bad bootstrap state length");
            }
            byte[] bootstrap = new byte[bootstrapLength];
            in.readFully(bootstrap);
            int controlLength = in.readInt();
            byte[] control = null;
            if (controlLength >= 0) {
                if (controlLength > in.available()) {
                    report("Bad control state length");
                }
                control = new byte[controlLength];
                in.readFully(control);
            }
            if (in.available() != 0) {
                report("Trailing bytes after session configuration");
            }
            return new PortCompositeKey(role, displayName, new PortDurableState(bootstrap, control));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Truncated session configuration", e);
        }
    }
}
