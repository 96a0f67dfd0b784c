/*
 * A frame is a CBOR map: the domain tag under key 0, the type under key 1, and each payload under
 * keys 2, 3 and so on, encoded with DEFAULT_PARAMS. decodeMembership reverses this and accepts
 * only canonical bytes whose tag matches and whose type is 1. The other helpers add a length
 * prefix, hash HTTP requests, check a one-byte ack, and read typed fields from decoded maps.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Canonical encoding and checks for relay membership frames and relay HTTP request digests.
 *
 * The domain tag is stored under key 0 of every frame and the frame type under key 1.
 */
public abstract class RelayWire {
    /**
     * The same limits encode frames and decode and re-encode responses, so the canonical check in
     * decodeMembership compares like with like.
     */
    public static final CborLimits DEFAULT_PARAMS = new CborLimits(2048, 2, 14, 5, 0);

    /** Prefixes the frame body with a big-endian u32 length header. */
    public static final byte[] prefixLength(byte[] body) {
        body.getClass();
        int length = body.length;
        // Only 1 to 2048 bytes are accepted. An empty body or one of 2049 bytes or more fails with
        // CAPACITY. Example: a 300-byte body gets the header 00 00 01 2C, giving 304 bytes in all.
        boolean fits = 1 <= length && length < 2049;
        CborLimits limits = Preconditions.LIMITS;
        if (fits) {
            byte[] array = ByteBuffer.allocate(4).putInt(body.length).array();
            array.getClass();
            return ByteArrays.concat(array, body);
        }
        ErrorReporter.fail(ErrorKind2.CAPACITY);
        return null;
    }

    /**
     * Checks that the nonce binds to the 32-byte bridge channel and wraps certificate,
     * channel and nonce into a type-2 frame.
     */
    public static final byte[] verifyAndWrap(RelayPrincipalCertificate certificate, byte[] bridgeChannelId,
                                             byte[] nonce) {
        certificate.getClass();
        boolean bound = false;
        Preconditions.check(bridgeChannelId.length == 32);
        byte[] certificateWire = certificate.toWire();
        String str = certificate.signingInput;
        MembershipCodec codec = MembershipCodec.INSTANCE;
        byte[][] bArr;
        try {
            if (bridgeChannelId.length == 32) {
                MembershipCodec codec1 = MembershipCodec.INSTANCE;
                // Decodes the nonce against the certificate's signing input. The value under key 2
                // must be exactly 32 bytes and equal bridgeChannelId, or bound stays false.
                if (Arrays.equals(Preconditions.requireBytes((Map) MembershipCodec.decode(str, nonce).second, 2, new IntInterval(32, 32, 1)), bridgeChannelId)) {
                    bound = true;
                }
            }
            // An unbound nonce fails with TRUST.
            Preconditions.require(bound, ErrorKind2.TRUST);
            // In the frame, the certificate goes under key 2, the channel under key 3, and a
            // private copy of the nonce under key 4.
            bArr = new byte[][]{certificateWire, bridgeChannelId, Arrays.copyOf(nonce, nonce.length)};
        } catch (RelayServiceException fail) {
            throw fail;
        } catch (Exception e) {
            ErrorReporter.fail(ErrorKind2.FORMAT);
            return null;
        }
        return encodeFrame(2, bArr);
    }

    /**
     * HTTP relay request digest: SHA-256 over the NUL-terminated domain tag, followed by
     * "POST", the path and the body, each prefixed with its big-endian u32 length.
     * The path must match '/[A-Za-z0-9/._-]{1,255}' and the body is at most 65536 bytes.
     */
    public static final byte[] digestRequest(String path, byte[] body) throws NoSuchAlgorithmException {
        path.getClass();
        Preconditions.check(true);
        // The path needs a leading slash and then 1 to 255 allowed characters. A bare "/" is
        // rejected, so valid paths are 2 to 256 characters long.
        Pattern compile = Pattern.compile("/[A-Za-z0-9/._-]{1,255}");
        compile.getClass();
        Preconditions.check(compile.matcher(path).matches());
        // The body may be at most 65536 bytes, inclusive. Anything larger fails with CAPACITY.
        if (body.length <= 65536) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[][] bArr = new byte[3][];
            Charset charset = KotlinCharsets.b;
            byte[] domain = "DRARANEX-RELAY-HTTP-REQUEST/1\0".getBytes(charset);
            domain.getClass();
            // The NUL-terminated tag is hashed without a length prefix. Only the three fields that
            // follow carry one.
            messageDigest.update(domain);
            bArr[0] = "POST".getBytes(charset);
            bArr[0].getClass();
            bArr[1] = path.getBytes(charset);
            bArr[2] = body;
            bArr[1].getClass();
            // Fields are hashed in the order POST, path, body. Length prefixes keep boundaries
            // unambiguous: "/ab" with body "c" hashes differently from "/a" with body "bc". "POST"
            // contributes 00 00 00 04 followed by its four bytes.
            for (byte[] bArr3 : (List<byte[]>) Lists.asList(bArr)) {
                int length2 = bArr3.length;
                byte[] array = ByteBuffer.allocate(4).putInt(length2).array();
                array.getClass();
                messageDigest.update(array);
                messageDigest.update(bArr3);
            }
            byte[] digest = messageDigest.digest();
            digest.getClass();
            return digest;
        }
        ErrorReporter.fail(ErrorKind2.CAPACITY);
        return null;
    }


    /**
     * Payload i goes under key 2 + i. Two arrays become keys 2 and 3, after the tag at 0 and the
     * type at 1.
     */
    public static byte[] encodeFrame(int i, byte[]... bArr) {
        Integer num = 0;
        StringValue stringValue = new StringValue("DRARANEX-RELAY-MEMBERSHIP-TRANSPORT/1");
        Integer num2 = 1;
        CborUnsigned intValue = new CborUnsigned(i);
        Map map = MapExtensions.g1(Arrays.asList(new ValuePair(num, stringValue), new ValuePair(num2, intValue)));
        ArrayList arrayList = new ArrayList(bArr.length);
        int length = bArr.length;
        int i2 = 0;
        int i3 = 0;
        while (i2 < length) {
            byte[] bArr2 = bArr[i2];
            int i4 = i3 + 1;
            CborKey cborValU64 = new CborKey(2 + i3);
            CborByteString bytesValue = new CborByteString(bArr2);
            arrayList.add(new ValuePair(cborValU64, bytesValue));
            i2++;
            i3 = i4;
        }
        Map mapW;
        if (map.isEmpty()) {
            mapW = MapExtensions.g1(arrayList);
        } else {
            // The copy starts from keys 0 and 1, and the payload entries are then added to it.
            LinkedHashMap copy = new LinkedHashMap(map);
            MapExtensions.d1(copy, arrayList);
            mapW = copy;
        }
        return CborCodec.encode(new CborMapHolder(mapW), DEFAULT_PARAMS);
    }

    public static final void checkAck(byte[] response) {
        // The ack must be exactly the single byte 1. An empty response, a longer response or any
        // other value fails with TRUST.
        boolean a = response.length == 1 && response[0] == 1;
        CborLimits limits = Preconditions.LIMITS;
        if (a) {
            return;
        }
        ErrorReporter.fail(ErrorKind2.TRUST);
    }

    public static LinkedHashMap decodeMembership(byte[] response, IntInterval intRange) {
        int length = response.length;
        boolean versionOk = false;
        // Uses the same 1 to 2048 byte bound as prefixLength. A response outside it fails with
        // CAPACITY.
        boolean fits = 1 <= length && length < 2049;
        CborLimits limits = Preconditions.LIMITS;
        if (fits) {
            CborLimits params = DEFAULT_PARAMS;
            CborItem u = CborCodec.decode(response, params);
            // Re-encoding must reproduce the input byte for byte, which rejects any non-canonical
            // encoding of the same map.
            Preconditions.check(Arrays.equals(CborCodec.encode(u, params), response));
            LinkedHashMap mapE = Preconditions.decodeMap(u, intRange);
            if (Preconditions.requireText(mapE, 0).equals("DRARANEX-RELAY-MEMBERSHIP-TRANSPORT/1")) {
                // Last element of the progression 0..2 with step 1.
                long b = 2L;
                if (0L < 2L) {
                    long r1 = 2L % 1L;
                    long r2 = r1 < 0L ? r1 + 1L : r1;
                    long r3 = 0L % 1L;
                    long r4 = (r2 - (r3 < 0L ? r3 + 1L : r3)) % 1L;
                    b = 2L - (r4 < 0L ? r4 + 1L : r4);
                }
                // The type under key 1 must be a CborUnsigned. Any other item, or a missing one,
                // fails with FORMAT.
                Object obj = FieldUtils.valueAt(1, mapE);
                CborUnsigned intValueT = obj instanceof CborUnsigned ? (CborUnsigned) obj : null;
                if (intValueT == null) {
                    ErrorReporter.fail(ErrorKind2.FORMAT);
                    return null;
                }
                long a2 = intValueT.value;
                // The type must lie in 0 to 2. Only type 1 sets versionOk, so types 0 and 2 pass
                // this range check but fail the next one.
                Preconditions.check(Long.compareUnsigned(a2, Long.MAX_VALUE) <= 0 && 0L <= a2 && a2 <= b);
                if (a2 == 1L) {
                    versionOk = true;
                }
            }
            // A wrong domain tag also leaves versionOk false and fails here.
            Preconditions.check(versionOk);
            return mapE;
        }
        ErrorReporter.fail(ErrorKind2.CAPACITY);
        return null;
    }

    /** The byte string under key in a decoded envelope, its length in min..max by step. */
    public static byte[] requireBytes(int min, int max, int step, LinkedHashMap fields, int key) {
        return Preconditions.requireBytes(fields, key, new IntInterval(min, max, step));
    }

    /** The value under an unsigned integer key, or null. */
    public static Object getByLongKey(long key, LinkedHashMap map) {
        return ResourceUtils.getByLongKey(key, map);
    }
}
