package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

/**
 * Intrinsics and array helpers that the decompiled code calls under many names: null-safe
 * equality, close-with-cause, lateinit failures, byte-array copies, checks and wiping. Pooled
 * buffer caches extend it; take(size) is answered by whichever of poll/acquire a cache overrides.
 */
public class Objects2 {
    /** The rejected-execution policy of the event loops: a task a full loop cannot take is refused. */
    public static final RejectedExecutionPolicy rejectingHandler = new RejectedExecutionPolicy();

    public static final CodeBlock[] EMPTY_CODE_BLOCKS = new CodeBlock[0];

    /** The width-w NAF table of p, its odd multiples and their negations, kept on p (CborEncoder.transform builds it). */
    public static RouterState buildWnaf(CodeBlock p, int width) {
        return (RouterState) p.curve.precompute(p, "bc_wnaf", new CborEncoder(p, p.curve, width, 6));
    }

    public static final byte[] PADDING = new byte[32];

    /**
     * Signs a proof-of-possession exchange with Ed25519. The signer must own the public key the
     * exchange names (expected), or the exchange is rejected before anything is signed.
     */
    public static byte[] signExchange(byte[] input, SigningKeyPair signer, SignaturePublicKey expected) {
        CborSupport.requireSchema(signer.publicKey.equals(expected.identity.key));
        byte[] seed = signer.privateKey.toByteArray();
        try {
            org.bouncycastle.crypto.signers.Ed25519Signer edSigner = new org.bouncycastle.crypto.signers.Ed25519Signer();
            edSigner.init(true, new org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters(seed, 0));
            edSigner.update(input, 0, input.length);
            return edSigner.generateSignature();
        } finally {
            Arrays.fill(seed, (byte) 0);
        }
    }

    /** Checks an exchange's 64-byte Ed25519 signature against the key it names; a mismatch is rejected. */
    public static void verifyExchangeSignature(SignaturePublicKey key, byte[] input, byte[] signature) {
        byte[] publicKey = key.identity.key.material.toByteArray();
        org.bouncycastle.crypto.signers.Ed25519Signer verifier = new org.bouncycastle.crypto.signers.Ed25519Signer();
        verifier.init(false, new org.bouncycastle.crypto.params.Ed25519PublicKeyParameters(publicKey, 0));
        verifier.update(input, 0, input.length);
        CborSupport.requireSchema(signature.length == 64 && verifier.verifySignature(signature));
    }

    /** A recovery request id is 16 bytes, taken against a holder of a recovery proposal. */
    public static void checkRequest(SessionKeyHolder holder, byte[] requestId) {
        if (!(holder.target instanceof RecoveryReturnProposal) || requestId.length != 16) {
            throw new RecoveryWireException(RejectReason.SCHEMA);
        }
    }

    public static void checkRequestId(SessionKeyHolder holder, byte[] requestId) {
        checkRequest(holder, requestId);
    }

    public static void applyKeyBytes(SessionKeyHolder holder, byte[] requestId) {
        checkRequest(holder, requestId);
    }

    public static void checkSeed(SessionKeyHolder holder, byte[] requestId) {
        checkRequest(holder, requestId);
    }

    /** An id handed with a recovery proposal's holder: 16 bytes (request) or 32 (relation). */
    public static void attach(SessionKeyHolder holder, byte[] id) {
        if (!(holder.target instanceof RecoveryReturnProposal) || (id.length != 16 && id.length != 32)) {
            throw new RecoveryWireException(RejectReason.SCHEMA);
        }
    }

    /** Checks an Ed25519 signature by the identity the certificate names; a mismatch is rejected. */
    public static void verifySignature(RecoveryDeviceEpochCertificate certificate, byte[] signed, byte[] signature) {
        byte[] key = certificate.signerKey.keys.signingKey.publicBytes;
        if (!Curve25519Utils.verifySignature(key, signed, signature)) {
            throw new RecoveryWireException(RejectReason.SIGNATURE);
        }
    }

    /** Signs with the identity's Ed25519 key, which must be the one the certificate names. */
    public static byte[] signPayload(byte[] payload, IdentityKeyPair identity, RecoveryDeviceEpochCertificate certificate) {
        if (!java.util.Arrays.equals(identity.ed25519PrivateKey.publicKey().publicBytes, certificate.signerKey.keys.signingKey.publicBytes)) {
            throw new RecoveryWireException(RejectReason.BINDING);
        }
        org.bouncycastle.crypto.signers.Ed25519Signer signer = new org.bouncycastle.crypto.signers.Ed25519Signer();
        signer.init(true, new org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters(identity.ed25519PrivateKey.key, 0));
        signer.update(payload, 0, payload.length);
        return signer.generateSignature();
    }

    /**
     * The length of a saved hash-tree state's body: the bytes before its 32-byte SHA-256 trailer,
     * which must be the digest of the key (when given) and that body.
     */
    public static int readLength(byte[] bytes, byte[] key) {
        if (bytes.length < 32) {
            ErrorReporter.reject("truncated BDS state");
        }
        int size = bytes.length - 32;
        DigestChain digest = new DigestChain();
        if (key != null) {
            digest.update(key, 0, key.length);
        }
        digest.update(bytes, 0, size);
        byte[] expected = new byte[32];
        digest.finish(0, expected);
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(bytes, size, bytes.length))) {
            ErrorReporter.reject("BDS state digest mismatch");
        }
        return size;
    }

    /** The X25519 public key of a 32-byte private key. */
    public static byte[] encodePublicKey(byte[] privateKey) {
        byte[] publicKey = new byte[32];
        org.bouncycastle.math.ec.rfc7748.X25519.generatePublicKey(privateKey, 0, publicKey, 0);
        return publicKey;
    }

    /**
     * Whether buffer holds, at offset, the first macLength bytes of the computed mac; compared in
     * constant time. A tag running past the buffer never matches.
     */
    public static boolean verifyTag(int macLength, int offset, byte[] mac, byte[] buffer) {
        if (offset < 0 || macLength > mac.length || offset > buffer.length - macLength) {
            return false;
        }
        return org.bouncycastle.util.Arrays.constantTimeAreEqual(macLength, mac, 0, buffer, offset);
    }

    public void clear() {
    }

    public boolean offer(ReferenceCountedBuffer buffer) {
        return false;
    }

    public ReferenceCountedBuffer poll(int size) {
        return acquire(size);
    }

    public ReferenceCountedBuffer acquire(int size) {
        return poll(size);
    }

    /** Null-safe equality; arrays compare by content. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    /**
     * A recovery proof map must carry the session's own originDigest and proposalDigest, the ones
     * its challenge was built with; any other pair is a binding failure.
     */
    public static void checkDigests(java.util.LinkedHashMap map, SessionKeyHolder session) {
        byte[] origin = ListFactory.byteString(map, "originDigest", new IntInterval(1, 8192, 1));
        byte[] proposal = ListFactory.byteString(map, "proposalDigest", new IntInterval(1, 8192, 1));
        if (!MessageDigest.isEqual(origin, session.getEncodedKey()) || !MessageDigest.isEqual(proposal, session.getSignature())) {
            throw new RecoveryWireException(RejectReason.BINDING);
        }
    }

    public static boolean equals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsOrBothNull(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsNullable(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsOrNull(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsValue(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean sameValue(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean valuesEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean same(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean sameService(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean sameElements(Set a, Set b) {
        return areEqual(a, b);
    }

    public static boolean equalSets(Set a, Set b) {
        return areEqual(a, b);
    }

    public static boolean arraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean constantTimeAreEqual(byte[] a, byte[] b) {
        return MessageDigest.isEqual(a, b);
    }

    /** True when the first aLength bytes of a equal the first bLength bytes of b, from offset. */
    public static boolean regionEquals(int aLength, int offset, int bLength, byte[] a, byte[] b) {
        return aLength == bLength && Arrays.equals(a, offset, offset + aLength, b, offset, offset + bLength);
    }

    public static int arrayHashCode(byte[] bytes) {
        return Arrays.hashCode(bytes);
    }

    public static int hashArray(byte[] bytes) {
        return Arrays.hashCode(bytes);
    }

    public static int hashBytes(byte[] bytes) {
        return Arrays.hashCode(bytes);
    }

    public static int hashOf(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /** Hashes the first count limbs, high limb first, folding each long into an int. */
    public static int hashLongs(long[] limbs, int count) {
        int hash = 0;
        for (int i = count - 1; i >= 0; i--) {
            long limb = limbs[i];
            hash = hash * 257 ^ (int) limb;
            hash = hash * 257 ^ (int) (limb >>> 32);
        }
        return hash;
    }

    public static void throwUninitialized(String name) {
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    public static void throwUninitializedProperty(String name) {
        throwUninitialized(name);
    }

    public static void fail(String name) {
        throwUninitialized(name);
    }

    public static void requireField(String name) {
        throwUninitialized(name);
    }

    public static void throwNullParameter(String name) {
        throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void requireNonNull(Object value) {
        Objects.requireNonNull(value);
    }

    /** Closes the resource; a failure while closing is added to cause when there is one. */
    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        if (resource == null) {
            return;
        }
        if (cause == null) {
            try {
                resource.close();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }

    public static void closeSuppressed(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeWithSuppressed(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeWithCause(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeWith(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeSuppressing(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeQuietly(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeResource(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeSafely(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeAutoCloseable(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeCloseable(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void closeCloseableFinally(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static void addSuppressed(AutoCloseable resource, Throwable cause) {
        closeFinally(resource, cause);
    }

    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    public static byte[] copyOf(byte[] bytes) {
        return copy(bytes);
    }

    public static byte[] copyBytes(byte[] bytes) {
        return copy(bytes);
    }

    public static byte[] cloneArray(byte[] bytes) {
        return copy(bytes);
    }

    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        checkBounds(bytes, from, to);
        return Arrays.copyOfRange(bytes, from, to);
    }

    public static byte[] copyRange(byte[] bytes, int from, int to) {
        return copyOfRange(bytes, from, to);
    }

    /** Copies the first half of source, as many bytes as target holds. */
    public static void copyHalf(byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, 0, target.length);
    }

    public static void copyInto(byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, 0, source.length);
    }

    /** Throws unless from..to is a range within bytes. */
    public static void checkBounds(byte[] bytes, int from, int to) {
        if (to > bytes.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + bytes.length + ").");
        }
        if (from > to) {
            throw new IllegalArgumentException("fromIndex (" + from + ") is greater than toIndex (" + to + ").");
        }
    }

    public static void validateSegment(byte[] bytes, int from, int to) {
        checkBounds(bytes, from, to);
    }

    public static void requireLength(byte[] bytes, int from, int to) {
        checkBounds(bytes, from, to);
    }

    public static void checkLength(int max, String value) {
        if (value.length() > max) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    public static byte[] concatAll(byte[]... parts) {
        return concat(parts);
    }

    public static boolean contains(short[] values, short value) {
        for (short v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsShort(short[] values, short value) {
        return contains(values, value);
    }

    public static boolean containsInt(int value, int[] values) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isNullOrEmpty(byte[] bytes) {
        return isEmpty(bytes);
    }

    /** Zeroes a byte array, or the state bytes of a journal state. */
    public static void wipe(Object value) {
        if (value instanceof byte[]) {
            Arrays.fill((byte[]) value, (byte) 0);
        } else if (value instanceof ActiveState) {
            wipe(((ActiveState) value).stateBytes);
        }
    }

    public static void clear(byte[] bytes) {
        wipe(bytes);
    }

    public static void destroy(Object value) {
        wipe(value);
    }

    /** Drops leading zero bytes, keeping at least one byte. */
    public static byte[] stripLeadingZeros(byte[] bytes) {
        int start = 0;
        while (start < bytes.length - 1 && bytes[start] == 0) {
            start++;
        }
        return Arrays.copyOfRange(bytes, start, bytes.length);
    }

    /** The number of nonzero digits in the non-adjacent form of value. */
    public static int bitLengthOf(BigInteger value) {
        return value.signum() == 0 ? 0 : value.shiftLeft(1).add(value).xor(value).bitCount();
    }

    /** Exchanges the bits selected by mask with those shift places above them. */
    public static int swapBits(int value, int mask, int shift) {
        int t = (value ^ (value >>> shift)) & mask;
        return t ^ (t << shift) ^ value;
    }

    public static long swapBits64(long value, long mask, int shift) {
        long t = (value ^ (value >>> shift)) & mask;
        return t ^ (t << shift) ^ value;
    }

    /** A record name for a revision: zero-padded so that names sort as revisions do. */
    public static String formatId(long revision) {
        return String.format(java.util.Locale.ROOT, "%020d", revision);
    }

    /** A CBOR head: major type in the top three bits, then the argument in the shortest form. */
    public static byte[] encodeHead(int majorType, long argument) {
        int type = majorType << 5;
        if (argument >= 0 && argument < 24) {
            return new byte[] {(byte) (type | argument)};
        }
        int size = argument >= 0 && argument < 0x100 ? 1 : argument >= 0 && argument < 0x10000 ? 2
                : argument >= 0 && argument < 0x100000000L ? 4 : 8;
        byte[] out = new byte[1 + size];
        out[0] = (byte) (type | (size == 1 ? 24 : size == 2 ? 25 : size == 4 ? 26 : 27));
        for (int i = 0; i < size; i++) {
            out[size - i] = (byte) (argument >>> (8 * i));
        }
        return out;
    }

    /**
     * Reads a QR code from a camera frame's luminance plane (width x height bytes, one per pixel);
     * null when the frame holds no readable code.
     */
    public static String decode(byte[] luminance, int width, int height) {
        com.google.zxing.LuminanceSource source = new com.google.zxing.PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source))).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    /** The app's root settings (its relay id), read from the manifest. */
    public static AppRoot rootOf(android.content.Context context) {
        return AppRoot.of(context);
    }

    /** The window-size cutoffs (by scalar bit length) of the wNAF multipliers. */
    public static final int[] scratch = {13, 41, 121, 337, 897, 2305};

    /** The wNAF window width for a scalar of the given bit length, at most maxWidth. */
    public static int windowWidth(int bits, int maxWidth, int[] cutoffs) {
        return org.bouncycastle.math.ec.WNafUtil.getWindowSize(bits, cutoffs, maxWidth);
    }

    /** The width-w non-adjacent form of k, lowest digit first. */
    public static byte[] toNaf(int width, java.math.BigInteger k) {
        return org.bouncycastle.math.ec.WNafUtil.generateWindowNaf(width, k);
    }

    /** Decode bounds of the proof-of-possession control payloads. */
    public static final CborOptions POP_LIMITS = new CborOptions(8, 256, 3584);
    /** Decode bounds of the reciprocal proof records on the wire. */
    public static final CborOptions wireLimits = new CborOptions(8, 256, 8192);

    /** The deterministic CBOR encoding of a text-keyed map (keys in encoded byte order). */
    public static byte[] encodeCanonical(java.util.Map map) {
        return CborCodec.encodeMap(map);
    }

    public static byte[] encodeTextMap(java.util.Map map) {
        return CborCodec.encodeMap(map);
    }

    public static byte[] encodeMap(java.util.Map map) {
        return CborCodec.encodeMap(map);
    }

    /** Whether dir is root or lies under it, both taken canonically. */
    public static boolean isWithin(java.io.File dir, java.io.File root) {
        if (dir == null) {
            return false;
        }
        try {
            return dir.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Orders by the first selector, then by each next one on ties (Kotlin's compareBy). */
    public static java.util.Comparator compareBy(Transform... selectors) {
        return new KeyExtractor(selectors);
    }

    /**
     * A square black-on-white QR code of the text, size pixels wide. A text too long for one code
     * is drawn as its parts, one code each from top to bottom, as the scanner joins them:
     * "DPQR2:i/n:data", where the data of the parts together is the URL-safe base64 of the text.
     */
    public static android.graphics.Bitmap fromText(int size, String text) {
        int[] pixels = new int[size * size];
        try {
            return android.graphics.Bitmap.createBitmap(qrPixels(size, text, pixels), size, size, android.graphics.Bitmap.Config.ARGB_8888);
        } catch (com.google.zxing.WriterException tooLong) {
            String data = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            int count = (data.length() + 1199) / 1200;
            if (count > FrameDecoder.MAX_PARTS) {
                throw new IllegalArgumentException("Text does not fit a QR code", tooLong);
            }
            android.graphics.Bitmap column = android.graphics.Bitmap.createBitmap(size, size * count, android.graphics.Bitmap.Config.ARGB_8888);
            for (int i = 0; i < count; i++) {
                String part = "DPQR2:" + (i + 1) + "/" + count + ":" + data.substring(i * 1200, Math.min(data.length(), (i + 1) * 1200));
                try {
                    column.setPixels(qrPixels(size, part, pixels), 0, size, 0, i * size, size, size);
                } catch (com.google.zxing.WriterException e) {
                    throw new IllegalArgumentException("Text does not fit a QR code", e);
                }
            }
            return column;
        }
    }

    /** The pixels of a size x size QR code of the text, into [pixels]. */
    private static int[] qrPixels(int size, String text, int[] pixels) throws com.google.zxing.WriterException {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return pixels;
    }

    public static byte[] toBytes(byte[] bytes) {
        return copy(bytes);
    }

    /** A relation id: 64 lowercase hex digits. */
    public static void requireValid(String relationId) {
        if (!HashUtil.matches("[0-9a-f]{64}", relationId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** A count read as an int, which must lie in 0..max. */
    public static int readBoundedCount(java.io.DataInputStream in, int max, String what) throws java.io.IOException {
        int count = in.readInt();
        if (count < 0 || count > max) {
            throw new java.io.IOException("invalid " + what + " count: " + count);
        }
        return count;
    }

    // ---- recovery exchange capsules --------------------------------------------------------
    // Shaped like the recovery return capsule (RecoveryReturnCodec): a CBOR map of profile,
    // version, type, enc and ciphertext, HPKE base mode to the recipient's X25519 key with the
    // label as info and the context as associated data.

    /**
     * The associated data of a capsule: label, kind, a zero byte, the recipient's key and the
     * SHA-256 of the proposal the transcript holds.
     */
    public static byte[] capsuleContext(byte[] label, String kind, KemPublicKey key, SessionKeyHolder transcript) {
        return contextBytes(label, kind, key.key.getBytes(), transcript);
    }

    /** The associated data of a capsule to an account: its X25519 key (keyThree) bound as in capsuleContext. */
    public static byte[] buildContext(byte[] label, String kind, RecoveryAccountDescriptor target, SessionKeyHolder transcript) {
        return contextBytes(label, kind, target.keyThree.getBytes(), transcript);
    }

    /** The same context as buildContext, on the opening side. */
    public static byte[] deriveKey(byte[] label, String kind, RecoveryAccountDescriptor target, SessionKeyHolder transcript) {
        return buildContext(label, kind, target, transcript);
    }

    private static byte[] contextBytes(byte[] label, String kind, byte[] key, SessionKeyHolder transcript) {
        byte[] proposal = ((RecoveryReturnProposal) transcript.target).getPayload();
        try {
            byte[] head = ByteArrays.concat(label, (kind + "\u0000").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return ByteArrays.concat(ByteArrays.concat(head, key), MessageDigest.getInstance("SHA-256").digest(proposal));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            Arrays.fill(proposal, (byte) 0);
        }
    }

    /** Seals payload to the KEM key as a capsule. */
    public static byte[] sealCapsule(byte[] payload, KemPublicKey key, byte[] label, byte[] context, String profile, int version, String type) {
        return seal(payload, key.key.getBytes(), label, context, profile, version, type);
    }

    /** Seals payload to the account's X25519 key (keyThree) as a capsule. */
    public static byte[] sealEnvelope(byte[] payload, RecoveryAccountDescriptor target, byte[] label, byte[] context, String profile, int version, String type) {
        return seal(payload, target.keyThree.getBytes(), label, context, profile, version, type);
    }

    private static byte[] seal(byte[] payload, byte[] recipientKey, byte[] label, byte[] context, String profile, int version, String type) {
        HpkeSender sender = new HpkeFactory().setupSender(new HpkeKey(recipientKey, 0), label);
        byte[] ciphertext = sender.seal(context, payload);
        try {
            return TableProtocol.encodeCbor(ListFactory.mapOf(
                    new ValuePair("profile", new CborString(profile)),
                    new ValuePair("version", new CborInteger(version)),
                    new ValuePair("type", new CborString(type)),
                    new ValuePair("enc", new CborBytes(Objects.requireNonNull(copyBytes(sender.encapsulatedKey)))),
                    new ValuePair("ciphertext", new CborBytes(ciphertext))), ListFactory.encodeLimits);
        } finally {
            Arrays.fill(ciphertext, (byte) 0);
        }
    }

    /** Opens a capsule sealed by sealCapsule with the 32-byte X25519 private key of the KEM key. */
    public static byte[] openCapsule(byte[] capsule, byte[] privateKey, KemPublicKey key, byte[] label, byte[] context, String profile, int version, String type) {
        return open(privateKey, capsule, label, context, profile, version, type);
    }

    /** Opens a capsule sealed by sealEnvelope to the account, with its 32-byte X25519 private key. */
    public static byte[] sealCapsule(byte[] privateKey, byte[] capsule, RecoveryAccountDescriptor target, byte[] label, byte[] context, String profile, int version, String type) {
        return open(privateKey, capsule, label, context, profile, version, type);
    }

    private static byte[] open(byte[] privateKey, byte[] capsule, byte[] label, byte[] context, String profile, int version, String type) {
        java.util.LinkedHashMap fields = ListFactory.checkKeys(ListFactory.decodeEnvelope(capsule, ListFactory.defaultLimits),
                ByteArrays.setOf(new String[]{"profile", "version", "type", "enc", "ciphertext"}));
        ListFactory.require(ListFactory.getText(fields, "profile").equals(profile) && ListFactory.getInt("version", fields) == version
                && ListFactory.getText(fields, "type").equals(type) && privateKey.length == 32);
        byte[] enc = ListFactory.getBytes(fields, "enc", new KdfParams(32, 32, 1));
        byte[] ciphertext = ListFactory.getBytes(fields, "ciphertext", new KdfParams(17, 16384, 1));
        byte[] keyCopy = Arrays.copyOf(privateKey, privateKey.length);
        try {
            FixedKey32 ownPair = new FixedKey32(keyCopy, 0);
            HpkeResult opened = new HpkeFactory().open(enc, new CertificateBase(ownPair.publicKey(), ownPair, 2), label);
            return opened.context.open(ciphertext.length, false, context, ciphertext);
        } finally {
            Arrays.fill(keyCopy, (byte) 0);
        }
    }

    // ---- XMSS BDS states --------------------------------------------------------------------

    /**
     * Writes one BDS state as its length and BouncyCastle's own serialized form of it.
     */
    public static void writeNode(java.io.DataOutputStream out, BdsNode node) throws java.io.IOException {
        byte[] encoded = org.bouncycastle.pqc.crypto.xmss.XMSSUtil.serialize(node.state);
        out.writeInt(encoded.length);
        out.write(encoded);
    }

    /** Reads one BDS state written by writeNode; the library restricts what it deserializes to BDS. */
    public static BdsNode readTreeNode(java.io.DataInputStream in, CodecFactory factory) throws java.io.IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new java.io.IOException("invalid BDS node length: " + length);
        }
        byte[] encoded = new byte[length];
        in.readFully(encoded);
        try {
            return new BdsNode((org.bouncycastle.pqc.crypto.xmss.BDS) org.bouncycastle.pqc.crypto.xmss.XMSSUtil.deserialize(encoded,
                    org.bouncycastle.pqc.crypto.xmss.BDS.class));
        } catch (ClassNotFoundException e) {
            throw new java.io.IOException(e);
        }
    }
}
