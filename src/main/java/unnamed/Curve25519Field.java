package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import org.bouncycastle.math.ec.rfc7748.X25519Field;

/**
 * Arithmetic in GF(2^255 - 19) on 10-limb int arrays (26/25-bit limbs), handed on to the
 * library's X25519 field, plus the scalar helpers of the Ed448 signer and a few small shared
 * helpers (SHA-256 hex digests, TLS alert names, close failures).
 *
 * Subclasses are the point tables that the binary and prime curves build, and Refusal.
 */
public class Curve25519Field {
    // The point tables (CtTable, AbstractLookupTable) give these; other subclasses hold no points.

    /** The number of points in the table. */
    public int rowCount() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " holds no points");
    }

    public CodeBlock selectRow(int index) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " holds no points");
    }

    /** Reads every row, so the time taken does not depend on the index. */
    public CodeBlock selectConstantTime(int index) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " holds no points");
    }

    private static final int M24 = 0x00FFFFFF;
    private static final int M25 = 0x01FFFFFF;
    private static final int M26 = 0x03FFFFFF;

    /** The secp256k1 prime p = 2^256 - 2^32 - 977 as 8 little-endian 32-bit words. */
    public static final int[] MODULUS = {0xFFFFFC2F, 0xFFFFFFFE, 0xFFFFFFFF, 0xFFFFFFFF,
            0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF};

    /** Retry delays in milliseconds, by consecutive failure count 0..4. */
    public static final long[] retryDelays = {5000L, 15000L, 60000L, 300000L, 900000L};

    /** The 12-byte header that starts a relay introduction envelope. */
    public static final byte[] introductionHeader = CborCodec.toBytes("DRARANEX-I/1");

    /**
     * The binding of an introduction envelope, its HPKE info and associated data: the relay, the
     * account, the nonce, the sender's role and both sides' encryption keys: SHA-256 over the
     * descriptive label and each field with a 4-byte length prefix.
     */
    public static byte[] deriveIntroductionKey(RelayConfig config, RelayAccount account, byte[] nonce, int senderRole,
            PeerIdentity sender, PeerIdentity recipient) {
        return bindingDigest("introduction-key", ProtocolCodecs.utf8(config.relayId), account.accountId(), nonce,
                new byte[]{(byte) senderRole}, sender.encryptionKey, recipient.encryptionKey);
    }

    /** SHA-256 over the label and the fields, each preceded by its length as 4 big-endian bytes. */
    public static byte[] bindingDigest(String label, byte[]... fields) {
        byte[][] parts = new byte[fields.length + 1][];
        parts[0] = ProtocolCodecs.utf8(label);
        System.arraycopy(fields, 0, parts, 1, fields.length);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(java.nio.ByteBuffer.allocate(4).putInt(part.length).array(), 0, 4);
            out.write(part, 0, part.length);
        }
        return ProtocolCodecs.sha256Of(out.toByteArray());
    }

    /** The order of the Ed448 base point. */
    private static final BigInteger L448 = BigInteger.ONE.shiftLeft(446).subtract(new BigInteger(
            "13818066809895115352007386748515426880336692474882178609894547503885"));

    /** The order of the Ed25519 base point. */
    private static final BigInteger L25519 = BigInteger.ONE.shiftLeft(252).add(new BigInteger(
            "27742317777372353535851937790883648493"));

    // ---- field arithmetic ------------------------------------------------------------------

    public static void add(int[] x, int[] y, int[] z) {
        X25519Field.add(x, y, z);
    }

    /** z = x - y. */
    public static void multiplyLoose(int[] x, int[] y, int[] z) {
        X25519Field.sub(x, y, z);
    }

    public static void multiply(int[] x, int[] y, int[] z) {
        X25519Field.mul(x, y, z);
    }

    /** z = x * 121666, the (A + 2) / 4 constant of the Montgomery ladder. */
    public static void squareChain(int[] x, int[] z) {
        X25519Field.mul(x, 121666, z);
    }

    /** zp = x + y, zm = x - y. */
    public static void multiplyDual(int[] x, int[] y, int[] zp, int[] zm) {
        X25519Field.apm(x, y, zp, zm);
    }

    public static void square(int[] x, int[] z) {
        X25519Field.sqr(x, z);
    }

    public static void invert(int[] x, int[] z) {
        X25519Field.inv(x, z);
    }

    public static void normalize(int[] z) {
        X25519Field.normalize(z);
    }

    /** -1 when x is zero, else 0. */
    public static int zeroMask(int[] x) {
        return X25519Field.isZero(x);
    }

    public static void conditionalSwap(int swap, int[] a, int[] b) {
        X25519Field.cswap(swap, a, b);
    }

    /** Copies the 10 limbs of x at xOff into z at zOff. */
    public static void copyReduced(int xOff, int zOff, int[] x, int[] z) {
        X25519Field.copy(x, xOff, z, zOff);
    }

    /** Decodes 16 little-endian bytes at off into 5 limbs of z at zOff. */
    public static void loadScalar(int off, int zOff, byte[] bs, int[] z) {
        int t0 = readLimb(off, bs);
        int t1 = readLimb(off + 4, bs);
        int t2 = readLimb(off + 8, bs);
        int t3 = readLimb(off + 12, bs);
        z[zOff] = t0 & M26;
        z[zOff + 1] = ((t1 << 6) | (t0 >>> 26)) & M26;
        z[zOff + 2] = ((t2 << 12) | (t1 >>> 20)) & M25;
        z[zOff + 3] = ((t3 << 19) | (t2 >>> 13)) & M26;
        z[zOff + 4] = t3 >>> 7;
        if (zOff == 5) {
            z[zOff + 4] &= M24;
        }
    }

    /** Encodes 5 limbs of x at xOff as 16 little-endian bytes at off. */
    public static void packBytes(int xOff, int off, byte[] bs, int[] x) {
        int x0 = x[xOff], x1 = x[xOff + 1], x2 = x[xOff + 2], x3 = x[xOff + 3], x4 = x[xOff + 4];
        writeLimb(x0 | (x1 << 26), bs, off);
        writeLimb((x1 >>> 6) | (x2 << 20), bs, off + 4);
        writeLimb((x2 >>> 12) | (x3 << 13), bs, off + 8);
        writeLimb((x3 >>> 19) | (x4 << 7), bs, off + 12);
    }

    /** The little-endian 32-bit word at off. */
    public static int readLimb(int off, byte[] bs) {
        return bs[off] & 0xff | (bs[off + 1] & 0xff) << 8 | (bs[off + 2] & 0xff) << 16 | bs[off + 3] << 24;
    }

    public static int readInt(int off, byte[] bs) {
        return readLimb(off, bs);
    }

    private static void writeLimb(int n, byte[] bs, int off) {
        bs[off] = (byte) n;
        bs[off + 1] = (byte) (n >>> 8);
        bs[off + 2] = (byte) (n >>> 16);
        bs[off + 3] = (byte) (n >>> 24);
    }

    // ---- scalars ---------------------------------------------------------------------------

    /**
     * Reduces a little-endian number modulo the group order: 114 bytes (Ed448) give 57 bytes,
     * 64 bytes (Ed25519) give 32.
     */
    public static byte[] reduceBytes(byte[] n) {
        boolean ed448 = n.length > 64;
        BigInteger order = ed448 ? L448 : L25519;
        int size = ed448 ? 57 : 32;
        byte[] be = new byte[n.length];
        for (int i = 0; i < n.length; i++) {
            be[i] = n[n.length - 1 - i];
        }
        byte[] r = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(size, new BigInteger(1, be).mod(order));
        byte[] le = new byte[size];
        for (int i = 0; i < size; i++) {
            le[i] = r[size - 1 - i];
        }
        return le;
    }

    /** Reads the little-endian bytes into as many 32-bit words as z holds (missing bytes are 0). */
    public static void decode(byte[] bytes, int[] z) {
        for (int i = 0; i < z.length; i++) {
            int w = 0;
            for (int j = 3; j >= 0; j--) {
                int k = i * 4 + j;
                w = (w << 8) | (k < bytes.length ? bytes[k] & 0xff : 0);
            }
            z[i] = w;
        }
    }

    /** Writes the first count words of x little-endian into bytes (as far as it reaches). */
    public static void encode(int count, byte[] bytes, int[] x) {
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 4; j++) {
                int k = i * 4 + j;
                if (k < bytes.length) {
                    bytes[k] = (byte) (x[i] >>> (8 * j));
                }
            }
        }
    }

    // ---- account authority -----------------------------------------------------------------

    /**
     * Opens the account vault of the application: the recovery kit store over the active relays,
     * with the mutation hooks the vault runs around its writes and on close.
     */
    public static SecureVault open(android.content.Context context, java.util.Set activeRelays, DelegatingSupplier authorityMutation,
            SwitchingTask relayMutation, DelegatingSupplier fence, DelegatingSupplier accountMutation) {
        return new SecureVault(new DispatchTask6(8, context), new RecoveryKitStore(context, activeRelays),
                authorityMutation, relayMutation, fence, accountMutation);
    }

    /**
     * A DEPARTURE body: the table revised without the member who left, signed and encoded as a
     * PROPOSAL carries it (so
     * TableProtocol.encodeProposalBytes writes it). first is the revised table, second its author.
     */
    public static ValuePair decodeDeparture(IdentityKeyPair identity, byte[] payload) {
        Controller revised = TableProtocol.parseProposal(identity, payload);
        return new ValuePair(revised, revised.authorId);
    }

    /** The departure applied to base: it must revise the same table at the same or a later revision. */
    public static DepartureResult reconcileDeparture(IdentityKeyPair identity, Controller base, byte[] payload) {
        Controller revised = (Controller) decodeDeparture(identity, payload).first;
        Preconditions.require(revised.header.circle.equals(base.header.circle) && revised.header.rosterId >= base.header.rosterId);
        return new DepartureResult(revised, base);
    }

    public static boolean isExpired(long epoch, long now) {
        return SecureIdentityTask.Companion.isAtOrBefore(epoch, now);
    }

    public static String namespaceSecret(String namespace) {
        return "example.vendor.exp6.b1." + namespace + ".identity.v1";
    }

    /** Reads a bootstrap identity: version, personId, displayName and the two 44-byte SPKIs as base64url text. */
    public static BootstrapIdentity parseIdentity(CborValue value) {
        java.util.LinkedHashMap fields = Preconditions.toFieldMap(value, Preconditions.IDENTITY_FIELDS, "identity");
        long version = Preconditions.getLongField("version", fields);
        String personId = Preconditions.getTextField("personId", fields);
        String displayName = Preconditions.getTextField("displayName", fields);
        byte[] signing = Preconditions.decodeBase64UrlChecked(Preconditions.getTextField("signingPublicKey", fields), 44, "signingPublicKey");
        byte[] encryption = Preconditions.decodeBase64UrlChecked(Preconditions.getTextField("encryptionPublicKey", fields), 44, "encryptionPublicKey");
        return new BootstrapIdentity(displayName, new IdentityRecord((int) version, new HexDigest(personId), signing, encryption));
    }

    public static BootstrapIdentity decodeIdentity(CborValue value) {
        return parseIdentity(value);
    }

    // ---- shared helpers --------------------------------------------------------------------

    /** SHA-256 of the bytes as 64 lowercase hex digits. */
    public static String digestOf(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder(64);
            for (byte b : d) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(byte[] data) {
        return digestOf(data);
    }

    public static String checksumOf(byte[] data) {
        return digestOf(data);
    }

    /** An identifier of 1 to 128 letters, digits, '_' or '-'. */
    public static void requireValidId(String id) {
        if (id == null || !id.matches("[A-Za-z0-9_-]{1,128}")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static void fail(CloseReason reason) {
        Curve25519Field.<RuntimeException>sneakyThrow(new LoopbackTransportException(reason));
    }

    public static void raise(CloseReason reason) {
        Curve25519Field.<RuntimeException>sneakyThrow(new LoopbackTransportException(reason));
    }

    public static void abort(CloseReason reason) {
        Curve25519Field.<RuntimeException>sneakyThrow(new LoopbackTransportException(reason));
    }

    /** Throws the (checked) close failure without declaring it, as the Kotlin callers expect. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable failure) throws T {
        throw (T) failure;
    }

    /** The TLS alert description of the code, as name(code). */
    public static String describeCode(short code) {
        String name;
        switch (code) {
            case 0: name = "close_notify"; break;
            case 10: name = "unexpected_message"; break;
            case 20: name = "bad_record_mac"; break;
            case 21: name = "decryption_failed"; break;
            case 22: name = "record_overflow"; break;
            case 30: name = "decompression_failure"; break;
            case 40: name = "handshake_failure"; break;
            case 41: name = "no_certificate"; break;
            case 42: name = "bad_certificate"; break;
            case 43: name = "unsupported_certificate"; break;
            case 44: name = "certificate_revoked"; break;
            case 45: name = "certificate_expired"; break;
            case 46: name = "certificate_unknown"; break;
            case 47: name = "illegal_parameter"; break;
            case 48: name = "unknown_ca"; break;
            case 49: name = "access_denied"; break;
            case 50: name = "decode_error"; break;
            case 51: name = "decrypt_error"; break;
            case 60: name = "export_restriction"; break;
            case 70: name = "protocol_version"; break;
            case 71: name = "insufficient_security"; break;
            case 80: name = "internal_error"; break;
            case 86: name = "inappropriate_fallback"; break;
            case 90: name = "user_canceled"; break;
            case 100: name = "no_renegotiation"; break;
            case 109: name = "missing_extension"; break;
            case 110: name = "unsupported_extension"; break;
            case 112: name = "unrecognized_name"; break;
            case 113: name = "bad_certificate_status_response"; break;
            case 115: name = "unknown_psk_identity"; break;
            case 116: name = "certificate_required"; break;
            case 120: name = "no_application_protocol"; break;
            default: name = "UNKNOWN"; break;
        }
        return name + "(" + code + ")";
    }
}
