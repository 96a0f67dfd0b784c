package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bounded, deterministic CBOR codec and the small helpers that travel with it (UTF-8 labels,
 * SHA-256 digests, requirement checks, word-array helpers of the binary-field elements).
 *
 * Encoding writes the shortest heads, definite lengths only, and map keys in the byte order of
 * their encodings; a duplicate key fails. Decoding accepts exactly that form and gives
 * {@link CborUnsignedValue}, {@link CborInteger} (negative), {@link CborByteStringValue}, {@link CborText},
 * {@link CborArray}, {@link CborLongKeyMap} (unsigned keys as {@link CborKey}), {@link CborMap}
 * (text keys), {@link CborBool} and {@link CborNull}.
 */
public final class CborCodec {
    public static final CborLimits2 LIMITS = CborLimits2.DEFAULT;

    public CborCodec() {
    }

    // ---- encoding -------------------------------------------------------------------------

    public static byte[] encode(String text) {
        return toBytes(text);
    }

    /**
     * The meeting rendezvous in its 67-byte form (see CborEncoder.toBytes): version byte 2, a
     * 2-byte big-endian count, the 32-byte address and the 32-byte board.
     */
    public static CborEncoder parse(byte[] encoded) {
        if (encoded.length != 67 || encoded[0] != 2) {
            throw new IllegalArgumentException("Invalid rendezvous: expected 67 bytes of version 2");
        }
        int count = ((encoded[1] & 0xFF) << 8) | (encoded[2] & 0xFF);
        return new CborEncoder(Arrays.copyOfRange(encoded, 3, 35), Arrays.copyOfRange(encoded, 35, 67), count, 8);
    }

    /** The recovery route context in its canonical encoding; see CborFields.parseContext. */
    public static RecoveryRouteContext wrap(byte[] encoded) {
        return CborFields.parseContext(encoded);
    }

    public static byte[] encode(Object value) {
        return encode(value, null);
    }

    public static byte[] encode(Object value, Object limits) {
        int[] b = bounds(limits);
        Writer writer = new Writer(b[0], b[1], b[2]);
        writer.write(value, 0);
        return writer.out.toByteArray();
    }

    public static byte[] encodeCbor(Object value, Object limits) {
        return encode(value, limits);
    }

    public static byte[] encodeValue(Object value) {
        return encode(value, null);
    }

    public static byte[] encodeMap(Map map) {
        return encode(map, null);
    }

    /** Encodes the bytes as one CBOR byte string. */
    public static byte[] encodeBytes(byte[] bytes) {
        return encode(bytes, null);
    }

    public static byte[] encodeDescriptor(RecoveryAccountDescriptor descriptor) {
        return IdentityRecoveryCodec.serializeAccountDescriptor(descriptor);
    }

    public static byte[] encodeCertificate(RecoveryDeviceEpochCertificate certificate) {
        return IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate);
    }

    // ---- decoding -------------------------------------------------------------------------

    public static CborItem decode(byte[] data) {
        return decode(data, null);
    }

    public static CborItem decode(byte[] data, Object limits) {
        int[] b = bounds(limits);
        if (data.length > b[2]) {
            throw new IllegalArgumentException("Encoded CBOR exceeds maxBytes");
        }
        Reader reader = new Reader(data, b[0], b[1]);
        CborItem item = (CborItem) reader.read(0);
        if (reader.pos != data.length) {
            throw new IllegalArgumentException("Trailing bytes after CBOR item");
        }
        return item;
    }

    /**
     * Reads a connection record as SaveConnectionTask writes it: 0 the protocol version, 1 the
     * invitation link (already read into invitation), 2 and 3 the local and the peer
     * introduction, 4 and 5 the two nonces, 6 the evidence request, 7 the 32-byte binding, 8 the
     * sealed digest, 9 the optional verifier and 10 the peer pin's timestamp. Like a recovered
     * record, it must belong to the authority (its local account and certificate, and the binding
     * of both); it reads as null when the peer's contact pin is gone, blocked, or from another
     * timestamp or epoch. The result is the connection with both introductions and the record's
     * digest (RecoveryStore2 kind 8), which openSection checks the same bytes against.
     */
    public static RecoveryStore2 decodeRecord(byte[] bytes, MeetingService invitation, String authority,
            SwitchingTask authorityOf, SwitchingFunction contactPin) {
        LongKeyMap fields = ProtocolCodecs.parseMap(16384, bytes);
        IntRange anyLength = new IntRange(1, 3072, 1);
        MeetingIntroduction local = ProtocolCodecs.parseIntroduction(ProtocolCodecs.extractBytes(fields, 2, anyLength), (MeetingInvitation) null, 0, null, null);
        MeetingIntroduction peer = ProtocolCodecs.parseIntroduction(ProtocolCodecs.extractBytes(fields, 3, anyLength), (MeetingInvitation) null, 1, null, null);
        ValuePair own = (ValuePair) authorityOf.invoke();
        byte[] ownAccount = (byte[]) own.first;
        byte[] ownCertificate = (byte[]) own.second;
        try {
            ProtocolCodecs.require(ProtocolCodecs.bytesEqual(ownAccount, KeyEncoding.encodeAccount(local.descriptor))
                    && ProtocolCodecs.bytesEqual(ownCertificate, KeyEncoding.encodeCertificate(local.contact))
                    && MessageDigest.isEqual(ProtocolCodecs.extractBytes(fields, 7, new IntRange(32, 32, 1)),
                            ProtocolCodecs.sha256Of(ownAccount, ownCertificate)));
        } finally {
            Arrays.fill(ownAccount, (byte) 0);
            Arrays.fill(ownCertificate, (byte) 0);
        }
        String peerAccount = Utils.toHex(peer.descriptor.key.getBytes());
        AccountContactPin pin = (AccountContactPin) contactPin.apply(peerAccount);
        if (pin == null || pin.blocked || pin.timestamp != ProtocolCodecs.readLong(fields, 10)
                || pin.epoch != peer.contact.epoch) {
            return null;
        }
        byte[] digest = ProtocolCodecs.hashParts(bytes);
        // The relation is named by the two nonces it was agreed with, the transcript by the record.
        byte[] relationId = ProtocolCodecs.sha256Of(ProtocolCodecs.extractBytes(fields, 4, anyLength),
                ProtocolCodecs.extractBytes(fields, 5, anyLength));
        RecoveryRouteContext route = new RecoveryRouteContext(local.descriptor, peer.descriptor, local.contact,
                peer.contact, relationId, digest);
        BootstrapIdentity device = peer.contact.content;
        MeetingConnection connection = new MeetingConnection(peerAccount, device.keys.personId.value,
                device.displayName, Utils.toHex(peer.contact.publicKey.getBytes()), local.contact.epoch,
                peer.contact.epoch, route, ProtocolCodecs.readLong(fields, 0), invitation.alias);
        return new RecoveryStore2(connection, local, peer, digest);
    }

    public static CborItem decodeCborLimited(byte[] data, Object limits) {
        return decode(data, limits);
    }

    /** Decodes and, when canonical is set, also requires that re-encoding gives the same bytes. */
    public static CborItem decodeExact(byte[] data, Object limits, boolean canonical) {
        CborItem item = decode(data, limits);
        if (canonical && !Arrays.equals(encode(item, limits), data)) {
            throw new IllegalArgumentException("CBOR is not in canonical form");
        }
        return item;
    }

    /** {maxDepth, maxItems, maxBytes} of any of the limit types the callers pass. */
    private static int[] bounds(Object limits) {
        if (limits == null) {
            return new int[]{LIMITS.maxDepth, LIMITS.maxItems, LIMITS.maxBytes};
        }
        if (limits instanceof CborLimits2) {
            CborLimits2 l = (CborLimits2) limits;
            return new int[]{l.maxDepth, l.maxItems, l.maxBytes};
        }
        if (limits instanceof CborOptions) {
            CborOptions l = (CborOptions) limits;
            return new int[]{l.maxDepth, l.maxItems, l.maxBytes};
        }
        if (limits instanceof CborLimits) {
            CborLimits l = (CborLimits) limits;
            return new int[]{l.maxDepth, l.maxTokens, l.maxBytes};
        }
        return new int[]{
                intField(limits, LIMITS.maxDepth, "maxDepth"),
                intField(limits, LIMITS.maxItems, "maxItems", "maxTokens"),
                intField(limits, LIMITS.maxBytes, "maxBytes")};
    }

    private static int intField(Object holder, int fallback, String... names) {
        for (String name : names) {
            try {
                Field field = holder.getClass().getField(name);
                if (field.getType() == int.class) {
                    return field.getInt(holder);
                }
            } catch (ReflectiveOperationException ignored) {
                // not this name
            }
        }
        return fallback;
    }

    private static final class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int maxDepth;
        final int maxItems;
        final int maxBytes;
        int count;

        Writer(int maxDepth, int maxItems, int maxBytes) {
            this.maxDepth = maxDepth;
            this.maxItems = maxItems;
            this.maxBytes = maxBytes;
        }

        void head(int major, long value) {
            int type = major << 5;
            if (value >= 0 && value < 24) {
                put(new byte[]{(byte) (type | value)});
            } else if (value >= 0 && value < 0x100) {
                put(new byte[]{(byte) (type | 24), (byte) value});
            } else if (value >= 0 && value < 0x10000) {
                put(new byte[]{(byte) (type | 25), (byte) (value >>> 8), (byte) value});
            } else if (value >= 0 && value < 0x100000000L) {
                put(new byte[]{(byte) (type | 26), (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
            } else {
                byte[] b = new byte[9];
                b[0] = (byte) (type | 27);
                for (int i = 0; i < 8; i++) {
                    b[8 - i] = (byte) (value >>> (8 * i));
                }
                put(b);
            }
        }

        void put(byte[] bytes) {
            if (bytes.length > maxBytes - out.size()) {
                throw new IllegalArgumentException("Encoded CBOR exceeds maxBytes");
            }
            out.write(bytes, 0, bytes.length);
        }

        void count(int depth) {
            if (depth > maxDepth) {
                throw new IllegalArgumentException("CBOR nesting exceeds maxDepth");
            }
            if (++count > maxItems) {
                throw new IllegalArgumentException("CBOR item count exceeds maxItems");
            }
        }

        void write(Object value, int depth) {
            count(depth);
            if (value == null || value == CborNull.INSTANCE) {
                put(new byte[]{(byte) 0xf6});
            } else if (value instanceof Boolean || value instanceof CborBool || value instanceof CborBoolean) {
                boolean flag = value instanceof Boolean ? (Boolean) value
                        : value instanceof CborBool ? ((CborBool) value).value : ((CborBoolean) value).value;
                put(new byte[]{(byte) (flag ? 0xf5 : 0xf4)});
            } else if (value instanceof CborUnsigned) {
                head(0, ((CborUnsigned) value).value);
            } else if (value instanceof CborKey) {
                head(0, ((CborKey) value).value);
            } else if (value instanceof CborInteger) {
                signed(((CborInteger) value).value);
            } else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                signed(((Number) value).longValue());
            } else if (value instanceof CborText) {
                text(((CborText) value).value);
            } else if (value instanceof StringValue2) {
                text(((StringValue2) value).value);
            } else if (value instanceof String) {
                text((String) value);
            } else if (value instanceof CborBytes) {
                bytes(((CborBytes) value).bytes);
            } else if (value instanceof CborByteString) {
                bytes(((CborByteString) value).bytes);
            } else if (value instanceof byte[]) {
                bytes((byte[]) value);
            } else if (value instanceof CborArray) {
                array(((CborArray) value).items, depth);
            } else if (value instanceof Object[]) {
                array(Arrays.asList((Object[]) value), depth);
            } else if (value instanceof List) {
                array((List<?>) value, depth);
            } else if (value instanceof CborMap) {
                map(((CborMap) value).entries, depth);
            } else if (value instanceof LongKeyMap) {
                map(((LongKeyMap) value).entries.entrySet(), depth);
            } else if (value instanceof CborMapHolder) {
                map(((CborMapHolder) value).entries.entrySet(), depth);
            } else if (value instanceof CborLongKeyMap) {
                map(((CborLongKeyMap) value).entries.entrySet(), depth);
            } else if (value instanceof Map) {
                map(((Map<?, ?>) value).entrySet(), depth);
            } else {
                count--;
                write(unwrap(value), depth);
            }
        }

        void signed(long v) {
            if (v >= 0) {
                head(0, v);
            } else {
                head(1, -1L - v);
            }
        }

        void text(String s) {
            byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
            head(3, utf8.length);
            put(utf8);
        }

        void bytes(byte[] b) {
            head(2, b.length);
            put(b);
        }

        void array(List<?> items, int depth) {
            if (items.size() > (long) maxItems - count) {
                throw new IllegalArgumentException("CBOR container exceeds maxItems");
            }
            head(4, items.size());
            for (Object item : items) {
                write(item, depth + 1);
            }
        }

        void map(Collection<?> entries, int depth) {
            if (entries.size() * 2L > (long) maxItems - count) {
                throw new IllegalArgumentException("CBOR container exceeds maxItems");
            }
            List<byte[][]> encoded = new ArrayList<>(entries.size());
            for (Object entry : entries) {
                Object[] kv = keyValue(entry);
                Writer keyWriter = new Writer(maxDepth, maxItems - count, maxBytes);
                keyWriter.write(kv[0], depth + 1);
                Writer valueWriter = new Writer(maxDepth, maxItems - count - keyWriter.count, maxBytes);
                valueWriter.write(kv[1], depth + 1);
                count += keyWriter.count + valueWriter.count;
                encoded.add(new byte[][]{keyWriter.out.toByteArray(), valueWriter.out.toByteArray()});
            }
            encoded.sort(new KeyOrder(2));
            for (int i = 1; i < encoded.size(); i++) {
                if (Arrays.equals(encoded.get(i - 1)[0], encoded.get(i)[0])) {
                    throw new IllegalArgumentException("CBOR map contains a duplicate key");
                }
            }
            head(5, encoded.size());
            for (byte[][] kv : encoded) {
                put(kv[0]);
                put(kv[1]);
            }
        }
    }

    private static Object[] keyValue(Object entry) {
        if (entry instanceof Map.Entry) {
            return new Object[]{((Map.Entry<?, ?>) entry).getKey(), ((Map.Entry<?, ?>) entry).getValue()};
        }
        if (entry instanceof CborMapEntry) {
            return new Object[]{((CborMapEntry) entry).key, ((CborMapEntry) entry).value};
        }
        if (entry instanceof CborEntry) {
            CborEntry e = (CborEntry) entry;
            return new Object[]{e.key != null ? e.key : e.intKey, e.value};
        }
        if (entry instanceof CborField) {
            return new Object[]{((CborField) entry).name, ((CborField) entry).value};
        }
        if (entry instanceof ValuePair) {
            return new Object[]{((ValuePair) entry).first, ((ValuePair) entry).second};
        }
        for (String[] names : new String[][]{{"first", "second"}, {"key", "value"}}) {
            try {
                return new Object[]{entry.getClass().getField(names[0]).get(entry), entry.getClass().getField(names[1]).get(entry)};
            } catch (ReflectiveOperationException ignored) {
                // not a pair under these names
            }
        }
        throw new IllegalArgumentException("Not a CBOR map entry: " + entry.getClass().getName());
    }

    /**
     * The content of a value class of the sibling codecs (a byte, text, array or map holder),
     * read from its one public content field.
     */
    private static Object unwrap(Object value) {
        for (String name : new String[]{"items", "entries", "bytes", "value", "text", "data"}) {
            try {
                Field field = value.getClass().getField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    Object content = field.get(value);
                    if (content != null && content != value) {
                        return content;
                    }
                }
            } catch (ReflectiveOperationException ignored) {
                // try the next name
            }
        }
        throw new IllegalArgumentException("Unsupported CBOR value: " + value.getClass().getName());
    }

    static final class Reader {
        final byte[] data;
        final int maxDepth;
        final int maxItems;
        int pos;
        int count;
        /** Set by CborDecoder, whose callers read integers as CborInteger and booleans as CborBoolean. */
        boolean tableForms;

        Reader(byte[] data, int maxDepth, int maxItems) {
            this.data = data;
            this.maxDepth = maxDepth;
            this.maxItems = maxItems;
        }

        int next() {
            if (pos >= data.length) {
                throw new IllegalArgumentException("Truncated CBOR");
            }
            return data[pos++] & 0xff;
        }

        long argument(int info) {
            if (info < 24) {
                return info;
            }
            int size;
            switch (info) {
                case 24: size = 1; break;
                case 25: size = 2; break;
                case 26: size = 4; break;
                case 27: size = 8; break;
                default: throw new IllegalArgumentException("Indefinite or reserved CBOR length");
            }
            long v = 0;
            for (int i = 0; i < size; i++) {
                v = (v << 8) | next();
            }
            long min = size == 1 ? 24 : size == 2 ? 0x100 : size == 4 ? 0x10000 : 0x100000000L;
            if (Long.compareUnsigned(v, min) < 0) {
                throw new IllegalArgumentException("Non-canonical CBOR integer encoding");
            }
            return v;
        }

        int length(long v) {
            if (v < 0 || v > data.length - pos && v > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("CBOR length out of range");
            }
            return (int) v;
        }

        CborValue read(int depth) {
            if (depth > maxDepth) {
                throw new IllegalArgumentException("CBOR nesting exceeds maxDepth");
            }
            if (++count > maxItems) {
                throw new IllegalArgumentException("CBOR item count exceeds maxItems");
            }
            int initial = next();
            int major = initial >>> 5;
            int info = initial & 31;
            if (major == 7) {
                switch (info) {
                    case 20: return tableForms ? new CborBoolean(false) : new CborBool(false);
                    case 21: return tableForms ? new CborBoolean(true) : new CborBool(true);
                    case 22: return CborNull.INSTANCE;
                    default: throw new IllegalArgumentException("Unsupported CBOR simple or float value");
                }
            }
            long arg = argument(info);
            switch (major) {
                case 0:
                    return tableForms ? new CborInteger(arg) : new CborUnsignedValue(arg);
                case 1:
                    if (arg < 0) {
                        throw new IllegalArgumentException("CBOR negative integer out of range");
                    }
                    return new CborInteger(-1L - arg);
                case 2:
                case 3: {
                    int n = length(arg);
                    if (n > data.length - pos) {
                        throw new IllegalArgumentException("Truncated CBOR");
                    }
                    byte[] b = Arrays.copyOfRange(data, pos, pos + n);
                    pos += n;
                    if (major == 2) {
                        return new CborByteStringValue(b);
                    }
                    try {
                        return new CborText(StandardCharsets.UTF_8.newDecoder()
                                .decode(java.nio.ByteBuffer.wrap(b)).toString());
                    } catch (java.nio.charset.CharacterCodingException e) {
                        throw new IllegalArgumentException("CBOR text is not valid UTF-8", e);
                    }
                }
                case 4: {
                    int n = length(arg);
                    if (n > (long) maxItems - count) {
                        throw new IllegalArgumentException("CBOR container exceeds maxItems");
                    }
                    List<CborValue> items = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        items.add(read(depth + 1));
                    }
                    return new CborArray(items);
                }
                case 5: {
                    int n = length(arg);
                    if (n * 2L > (long) maxItems - count) {
                        throw new IllegalArgumentException("CBOR container exceeds maxItems");
                    }
                    LinkedHashMap<CborItem, CborValue> map = new LinkedHashMap<>();
                    boolean textKeys = true;
                    for (int i = 0; i < n; i++) {
                        CborValue key = read(depth + 1);
                        if (key instanceof CborUnsigned || key instanceof CborInteger) {
                            key = new CborKey(key instanceof CborInteger ? ((CborInteger) key).value : ((CborUnsigned) key).value);
                            textKeys = false;
                        } else if (!(key instanceof CborText)) {
                            throw new IllegalArgumentException("Unsupported CBOR map key");
                        }
                        if (map.put((CborItem) key, read(depth + 1)) != null) {
                            throw new IllegalArgumentException("CBOR map contains a duplicate key");
                        }
                    }
                    if (n > 0 && textKeys) {
                        List<CborMapEntry> entries = new ArrayList<>(n);
                        for (Map.Entry<CborItem, CborValue> e : map.entrySet()) {
                            entries.add(new CborEntry((CborText) e.getKey(), e.getValue()));
                        }
                        return new CborMap(entries);
                    }
                    for (CborItem key : map.keySet()) {
                        if (!(key instanceof CborKey)) {
                            throw new IllegalArgumentException("CBOR map mixes key types");
                        }
                    }
                    return new CborLongKeyMap(map);
                }
                default:
                    throw new IllegalArgumentException("CBOR tags are not supported");
            }
        }
    }

    // ---- labels, digests, checks ----------------------------------------------------------

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encodeUtf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] labelBytes(String label) {
        return label.getBytes(StandardCharsets.UTF_8);
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** Requires a value that fits an unsigned 32-bit field. */
    public static void checkUnsigned(long value) {
        require(0L <= value && value <= 4294967295L);
    }

    public static byte[] hash(byte[] data) {
        return sha256(data);
    }

    public static byte[] digest(byte[] data) {
        return sha256(data);
    }

    public static byte[] digestOf(byte[] data) {
        return sha256(data);
    }

    /** Key identifier: the SHA-256 digest of the encoded key. */
    public static byte[] keyId(byte[] key) {
        return sha256(key);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The body of the one HTTP/1.1 response on the stream, read as HttpMessages reads the relay's
     * answers to a request that asks for Connection: close; closes the stream when close is set.
     */
    public static byte[] readAll(InputStream input, boolean close) throws IOException {
        try {
            return HttpMessages.readResponse(new ClientAdapter.StreamSource(input), 65536, true).body;
        } finally {
            if (close) {
                input.close();
            }
        }
    }

    public static int nextPowerOfTwo(int value) {
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }

    /** A queue capacity rounded up to a power of two, at least 2. */
    public static int normalizeCapacity(int capacity) {
        require(capacity >= 1);
        return Math.max(2, nextPowerOfTwo(capacity));
    }

    /** The IANA name of a TLS extension type. */
    public static String extensionName(int type) {
        switch (type) {
            case 0: return "server_name";
            case 1: return "max_fragment_length";
            case 5: return "status_request";
            case 10: return "supported_groups";
            case 11: return "ec_point_formats";
            case 13: return "signature_algorithms";
            case 14: return "use_srtp";
            case 15: return "heartbeat";
            case 16: return "application_layer_protocol_negotiation";
            case 18: return "signed_certificate_timestamp";
            case 21: return "padding";
            case 22: return "encrypt_then_mac";
            case 23: return "extended_master_secret";
            case 28: return "record_size_limit";
            case 35: return "session_ticket";
            case 41: return "pre_shared_key";
            case 42: return "early_data";
            case 43: return "supported_versions";
            case 44: return "cookie";
            case 45: return "psk_key_exchange_modes";
            case 47: return "certificate_authorities";
            case 48: return "oid_filters";
            case 49: return "post_handshake_auth";
            case 50: return "signature_algorithms_cert";
            case 51: return "key_share";
            case 65281: return "renegotiation_info";
            default: return "UNKNOWN";
        }
    }

    // ---- 64-bit word arrays of the binary-field elements ---------------------------------

    public static boolean isZero(long[] words) {
        for (long w : words) {
            if (w != 0L) {
                return false;
            }
        }
        return true;
    }

    public static boolean isOne(long[] words) {
        if (words[0] != 1L) {
            return false;
        }
        for (int i = 1; i < words.length; i++) {
            if (words[i] != 0L) {
                return false;
            }
        }
        return true;
    }

    public static boolean equal(long[] a, long[] b) {
        return Arrays.equals(a, b);
    }

    public static void copy(long[] source, long[] target) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }

    /** Little-endian words as a non-negative BigInteger. */
    public static BigInteger toBigInteger(long[] words) {
        byte[] bytes = new byte[words.length * 8];
        for (int i = 0; i < words.length; i++) {
            long w = words[i];
            for (int j = 0; j < 8; j++) {
                bytes[bytes.length - 1 - (i * 8 + j)] = (byte) (w >>> (8 * j));
            }
        }
        return new BigInteger(1, bytes);
    }

    /** Copies the limbs into table at pos. */
    public static void copyInts(int pos, int[] limbs, int[] table) {
        System.arraycopy(limbs, 0, table, pos, limbs.length);
    }

    /** Copies the words into limbs at offset. */
    public static void packLimbs(int offset, long[] words, long[] limbs) {
        System.arraycopy(words, 0, limbs, offset, words.length);
    }

    // ---- view helpers, handed on to the shared ones in TableProtocol ---------------------

    public static android.widget.LinearLayout.LayoutParams marginParams(android.content.Context context, int topDp, int bottomDp, int height, int defaults) {
        return TableProtocol.createMarginParams(context, topDp, bottomDp, height, defaults);
    }

    public static android.widget.LinearLayout.LayoutParams createMarginParams(android.content.Context context, int topDp, int bottomDp, int height, int defaults) {
        return TableProtocol.createMarginParams(context, topDp, bottomDp, height, defaults);
    }

    public static android.widget.TextView label(android.content.Context context, String text, float size, int weight, int color) {
        return TableProtocol.createStyledText(context, text, size, weight, color);
    }

    public static android.widget.TextView createText(android.content.Context context, String text, float size, int weight, int color) {
        return TableProtocol.createStyledText(context, text, size, weight, color);
    }

    public static android.widget.TextView createDefaultText(android.content.Context context, String text, float size, int weight, int color) {
        return TableProtocol.createStyledText(context, text, size, weight, color);
    }

    public static android.widget.TextView createDisplayText(android.content.Context context, String text, float size) {
        return TableProtocol.createDisplayText(context, text, size);
    }

    public static android.widget.TextView createBodyTextSmall(android.content.Context context, String text, float size) {
        return TableProtocol.createBodyTextSmall(context, text, size);
    }

    public static android.widget.TextView statusText(android.content.Context context, String text, float size) {
        return TableProtocol.createBodyTextSmall(context, text, size);
    }

    public static android.widget.TextView emptyText(android.content.Context context, String text, float size) {
        return TableProtocol.createShadowedText(context, text, size);
    }

    public static android.widget.TextView heading(android.content.Context context, String text, boolean accent) {
        return TableProtocol.createLabel(context, text, accent);
    }

    public static android.widget.TextView hint(android.content.Context context, String text) {
        return TableProtocol.createBodyText(context, text);
    }

    public static android.graphics.Typeface typeface(android.content.Context context, int weight) {
        return TableProtocol.getDmSansTypeface(context, weight);
    }

    public static android.graphics.drawable.GradientDrawable roundedBackground(int color, float radius, Integer border, int borderWidth) {
        return TableProtocol.createSolidDrawable(color, radius, border, borderWidth);
    }

    public static android.graphics.drawable.GradientDrawable createSolidDrawable(int color, float radius, Integer border, int borderWidth) {
        return TableProtocol.createSolidDrawable(color, radius, border, borderWidth);
    }

    public static android.graphics.drawable.Drawable createRoundedBackground(android.content.Context context, float radius, int defaults) {
        return TableProtocol.createRoundedBackground(context, radius, defaults);
    }

    public static android.widget.TextView createAvatarView(android.content.Context context, String name, int sizeDp) {
        return TableProtocol.createMonogram(context, name, sizeDp);
    }

    public static void setLineHeightFactor(android.widget.TextView view, float factor) {
        TableProtocol.setLineHeightFactor(view, factor);
    }

    public static void styleCard(android.view.ViewGroup group, float radius, float elevationDp, int defaults) {
        TableProtocol.styleCard(group, radius, elevationDp, defaults);
    }

    public static int dpToPx(android.content.Context context, float dp) {
        return TableProtocol.dpToPx(context, dp);
    }

    /** How many elements fall under each key (in first-seen key order). */
    public static LinkedHashMap countGroups(IterableMapper grouping) {
        LinkedHashMap<Object, Integer> counts = new LinkedHashMap<>();
        java.util.Iterator it = grouping.iterator();
        while (it.hasNext()) {
            Object group = grouping.map(it.next());
            counts.put(group, counts.getOrDefault(group, 0) + 1);
        }
        return counts;
    }

    // ---- log message formatting ------------------------------------------------------------

    /** A log message with "{}" replaced by [arg]; a Throwable argument becomes the throwable. */
    public static CertificateBase formatSingle(Object arg, String format) {
        return formatted(org.slf4j.helpers.MessageFormatter.format(format, arg));
    }

    public static CertificateBase formatPair(String format, Object first, Object second) {
        return formatted(org.slf4j.helpers.MessageFormatter.format(format, first, second));
    }

    public static CertificateBase formatArray(String format, Object[] args) {
        return formatted(org.slf4j.helpers.MessageFormatter.arrayFormat(format, args));
    }

    private static CertificateBase formatted(org.slf4j.helpers.FormattingTuple tuple) {
        CertificateBase result = new CertificateBase(0);
        result.message = tuple.getMessage();
        result.throwable = tuple.getThrowable();
        return result;
    }

    /** The canonical string of an X.500 attribute value, which its hash is taken from. */
    public static String wrapValue(Asn1Item value) {
        return ConverterForm.canonicalString(value);
    }

    /** Appends an X.500 attribute as type=value, the type by its short name where names has one. */
    public static void appendSequence(StringBuilder sb, SequenceObject typeAndValue, Hashtable names) {
        ConverterForm.appendTypeAndValue(sb, typeAndValue, names);
    }

    /** Shows a bottom sheet whose content fill builds (a ScrollableDialog). */
    public static void present(android.app.Activity activity, BinaryOperation fill) {
        new ScrollableDialog(activity, fill).show();
    }

    /** Opens a flow's bottom sheet, its content filled by fill: the same sheet as present. */
    public static void openFlow(android.app.Activity activity, BinaryOperation fill) {
        present(activity, fill);
    }

    /** The bottom sheet that fill fills, not yet shown: the scope that takes it shows it. */
    public static ScrollableDialog bindCallbacks(android.app.Activity activity, BinaryOperation fill) {
        return new ScrollableDialog(activity, fill);
    }

    /** Stops the sheet animation kept in handleRef, and any running on view. */
    public static void clearPending(RefOrRegex handleRef, android.view.View view) {
        Object pending = handleRef.T;
        handleRef.T = null;
        if (pending instanceof android.animation.Animator) {
            ((android.animation.Animator) pending).cancel();
        }
        view.animate().cancel();
    }

    /**
     * Fades the dim behind dialog from one amount to another over duration ms, while view is
     * attached and the activity is not finishing; the animation is kept in handleRef.
     */
    public static void animateDim(RefOrRegex handleRef, android.app.Dialog dialog, android.view.View view, android.app.Activity activity,
            float from, float to, long duration) {
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new DimUpdateListener((ScrollableDialog) dialog, (android.widget.ScrollView) view, activity));
        handleRef.T = animator;
        animator.start();
    }

    /** Builds and shows the bottom sheet that fill fills; the caller then sets its listeners. */
    public static ScrollableDialog createDialog(android.app.Activity activity, BinaryOperation fill) {
        ScrollableDialog dialog = new ScrollableDialog(activity, fill);
        dialog.show();
        return dialog;
    }
}
