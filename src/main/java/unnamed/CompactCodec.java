/*
 * Translates envelope packets between the canonical RpcCodec form and a compact CBOR frame, using
 * static name and code tables built once at class load. encodeCompact checks the envelope ids with
 * checkEnvelope, maps the operation name to a code in the table for its direction, and sends
 * padded operations through encodeReply. decodeCompact validates each frame item, rebuilds the
 * packet through RpcCodec, and then calls encodeCompact to confirm the input was canonical.
 * peekOperation and operationName consult only the tables. encodeErrorReply builds an ERROR_REPLY
 * packet and compacts it like any other reply.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Compact form of envelope packets. The operation name becomes a numeric code and
 * the call UUID becomes 16 raw bytes; the envelope ids are not carried. The frame
 * is the CBOR array [op, sequence, uuidBytes, body], with a trailing byte-string
 * pad for operations of fixed size. Decoding rebuilds the packet and checks that
 * compacting it again reproduces the input byte for byte.
 */
public abstract class CompactCodec {

    /** Operations whose compact form is padded, mapped to the padded size in KiB. */
    public static final Map<Integer, Integer> paddedOperations = MapExtensions.Y0(new ValuePair[]{
            new ValuePair(15, 7),
            new ValuePair(19, 18)});

    /**
     * Request and reply tables share no code, and the reply flag decides which table a code or
     * name is looked up in.
     */
    public static final LinkedHashMap<Integer, String> requestNames = MapExtensions.X0(
            new ValuePair(0x01, "TIME_PROBE"),
            new ValuePair(0x02, "PRESENCE_REQUEST"),
            new ValuePair(0x03, "END"),
            new ValuePair(0x04, "CATALOG"),
            new ValuePair(0x06, "COMMENT"),
            new ValuePair(0x07, "COMMENTS"),
            new ValuePair(0x08, "COPY_OFFER"),
            new ValuePair(0x09, "RECEIPT"),
            new ValuePair(0x0A, "COPY_RECEIPT_GET"),
            new ValuePair(0x0B, "TABLE_LINE"),
            new ValuePair(0x12, "PREVIEW"));

    public static final LinkedHashMap<Integer, String> replyNames = MapExtensions.X0(
            new ValuePair(0x0C, "TIME_REPLY"),
            new ValuePair(0x0D, "ACTION_REPLY"),
            new ValuePair(0x0E, "EMPTY_REPLY"),
            new ValuePair(0x0F, "CATALOG_REPLY"),
            new ValuePair(0x10, "COMMENTS_REPLY"),
            new ValuePair(0x11, "ERROR_REPLY"),
            new ValuePair(0x13, "PREVIEW_REPLY"));

    public static final LinkedHashMap<String, Integer> requestCodes;

    public static final LinkedHashMap<String, Integer> replyCodes;

    // Inverse tables: operation name to code.
    static {
        // Each inverse map starts with a capacity of at least 16. A name listed twice would keep
        // the later code, though no name is listed twice.
        Iterable<Map.Entry<Integer, String>> requestEntries = requestNames.entrySet();
        int requestCapacity = kotlin.collections.MapsKt.mapCapacity(CollectionUtil.sizeOrDefault(requestEntries));
        LinkedHashMap<String, Integer> requestInverse = new LinkedHashMap<>(requestCapacity < 16 ? 16 : requestCapacity);
        for (Map.Entry<Integer, String> entry : requestEntries) {
            requestInverse.put(entry.getValue(), entry.getKey());
        }
        requestCodes = requestInverse;
        Iterable<Map.Entry<Integer, String>> replyEntries = replyNames.entrySet();
        int replyCapacity = kotlin.collections.MapsKt.mapCapacity(CollectionUtil.sizeOrDefault(replyEntries));
        LinkedHashMap<String, Integer> replyInverse = new LinkedHashMap<>(replyCapacity >= 16 ? replyCapacity : 16);
        for (Map.Entry<Integer, String> entry : replyEntries) {
            replyInverse.put(entry.getValue(), entry.getKey());
        }
        replyCodes = replyInverse;
    }

    /** Matches a lowercase UUID. */
    public static final RegexPattern uuidPattern =
            new RegexPattern("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");

    /** Matches 64 lowercase hex characters. */
    public static final RegexPattern sha256HexPattern = new RegexPattern("[0-9a-f]{64}");

    /** Checks that the envelope ids are 64 lowercase hex characters and that the first two differ. */
    public static void checkEnvelope(String me, String peer, String session) {
        // An id that doesn't match the pattern, or equal me and peer, ends in ErrorReporter.fail.
        if (!sha256HexPattern.matches2(me)
                || !sha256HexPattern.matches2(peer)
                || !sha256HexPattern.matches2(session)
                || me.equals(peer)) {
            ErrorReporter.fail("Invalid compact envelope");
        }
    }

    /** Compacts a canonical {@link RpcCodec} packet into canonical {@link CborArray} bytes. */
    public static byte[] encodeCompact(byte[] packet, String me, String peer, String session, boolean reply) {
        Objects.requireNonNull(peer);
        Objects.requireNonNull(session);
        checkEnvelope(me, peer, session);
        LivePacket envelope = RpcCodec.decodeRequest(true, packet);
        // The compact frame drops these three ids, and decodeCompact restores them from its
        // arguments. A packet whose ids differ from the arguments could not round-trip, so it is
        // refused.
        if (!Objects2.areEqual((String) envelope.sender, me)
                || !Objects2.areEqual((String) envelope.recipient, peer)
                || !Objects2.areEqual((String) envelope.keyId, session)) {
            ErrorReporter.fail("Compact envelope mismatch");
            return null;
        }
        String name = (String) envelope.kind;
        // A reply name compacted as a request, or the reverse, finds no code here and fails.
        Integer code = reply ? replyCodes.get(name) : requestCodes.get(name);
        if (code == null) {
            ErrorReporter.fail("Operation outside the compact table");
            return null;
        }
        String uuid = (String) envelope.callId;
        // Only the lowercase dashed form passes. UUID.toString produces that same form in
        // decodeCompact, which lets the recompaction check there match.
        if (!uuidPattern.matches2(uuid)) {
            ErrorReporter.fail("Non-canonical call");
            return null;
        }
        // With the dashes removed, the 32 hex characters are read two at a time. For example, "ff"
        // parses to 255 and casts to byte -1.
        String hex = StringUtils.replace(uuid, "-", "");
        byte[] uuidBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            String byteHex = hex.substring(i * 2, i * 2 + 2);
            BinaryReader.checkRadix(16);
            uuidBytes[i] = (byte) Integer.parseInt(byteHex, 16);
        }
        try {
            CborInteger operation = new CborInteger(code.intValue());
            Long sequence = (Long) envelope.sequence;
            if (sequence == null) {
                throw new IllegalStateException("Required value was null.");
            }
            List list = Lists.listOf(new CborValue[]{
                    operation,
                    new CborInteger(sequence.longValue()),
                    new CborByteString(uuidBytes),
                    (CborValue) envelope.payload
            });
            // Padded codes get a fixed target length. Code 15 maps to 7 KiB, so its target is 7 *
            // 1024 - 38 = 7130 bytes.
            Integer payloadPadding = paddedOperations.get(code);
            byte[] result = payloadPadding != null
                    ? encodeReply(list, payloadPadding * 1024 - 38)
                    : TableProtocol.encodeCbor(new CborArray(list), RpcCodec.LIMITS);
            return result;
        } finally {
            // The uuid bytes are zeroed after encoding, even when encoding throws.
            Arrays.fill(uuidBytes, 0, uuidBytes.length, (byte) 0);
        }
    }

    /**
     * Restores the canonical packet from a compact one (the operation from its
     * code and the uuid from its 16 bytes), compacts it again and verifies that
     * this reproduces the received input byte by byte.
     */
    public static byte[] decodeCompact(byte[] input, String me, String peer, String session, boolean reply) {
        checkEnvelope(me, peer, session);
        // RpcCodec.LIMITS bounds the decoding, and any top-level value other than an array is
        // rejected next.
        CborValue decoded = TableProtocol.decodeCborLimited(input, RpcCodec.LIMITS);
        CborArray outer = decoded instanceof CborArray ? (CborArray) decoded : null;
        if (outer == null) {
            ThrowHelpers.throwIllegalState("Invalid compact packet");
            return null;
        }
        List<CborValue> items = outer.items;
        if (items.size() != 4 && items.size() != 5) {
            ErrorReporter.fail("Invalid compact packet");
            return null;
        }
        CborInteger operation = items.get(0) instanceof CborInteger ? (CborInteger) items.get(0) : null;
        if (operation == null) {
            ThrowHelpers.throwIllegalState("Invalid compact operation");
            return null;
        }
        long code = operation.value;
        String name = null;
        // Checking the range before the int cast stops large values from wrapping. Without it,
        // 4294967297 would cast to 1 and read as TIME_PROBE.
        if (0L <= code && code < 256L) {
            name = (reply ? replyNames : requestNames).get((int) code);
        }
        if (name == null) {
            ErrorReporter.fail("Unknown or wrong-direction compact operation");
            return null;
        }
        Integer opCodeInt = (int) code;
        // Now that the code is known, padded operations need exactly five items and all others
        // need four.
        if (items.size() != (paddedOperations.containsKey(opCodeInt) ? 5 : 4)) {
            ErrorReporter.fail("Invalid compact packet");
            return null;
        }
        if (items.size() == 5) {
            // Only the pad's type is checked here. Its length and zero content are enforced by the
            // recompaction comparison below, because encodeReply always writes a zero-filled pad.
            if (!(items.get(4) instanceof CborByteString)) {
                ErrorReporter.fail("Invalid padding");
                return null;
            }
        }
        CborInteger sequence = items.get(1) instanceof CborInteger ? (CborInteger) items.get(1) : null;
        if (sequence == null) {
            ThrowHelpers.throwIllegalState("Invalid compact sequence");
            return null;
        }
        long seq = sequence.value;
        // Sequence numbers start at 1, so zero and negative values are refused.
        if (seq <= 0L) {
            ErrorReporter.fail("Invalid compact sequence");
            return null;
        }
        CborByteString uuidBytes = items.get(2) instanceof CborByteString ? (CborByteString) items.get(2) : null;
        if (uuidBytes == null) {
            ThrowHelpers.throwIllegalState("Invalid compact call");
            return null;
        }
        byte[] uuidRaw = uuidBytes.getBytes();
        String uuidText;
        try {
            if (uuidRaw.length != 16) {
                throw new IllegalArgumentException("Invalid compact call");
            }
            // The first eight bytes become the most significant half and the last eight the least,
            // both big-endian. This matches the order in which encodeCompact wrote the hex pairs.
            ByteBuffer buffer = ByteBuffer.wrap(uuidRaw);
            long msb = buffer.getLong();
            long lsb = buffer.getLong();
            uuidText = new UUID(msb, lsb).toString();
        } finally {
            Arrays.fill(uuidRaw, 0, uuidRaw.length, (byte) 0);
        }
        // The dropped ids come back from the arguments: me as sender, peer as recipient and
        // session as key id. Item 3 is carried over as the body unchanged.
        byte[] packet = RpcCodec.encodeRequest(new LivePacket(
                uuidText,
                name,
                me,
                peer,
                session,
                items.get(3),
                Long.valueOf(seq)));
        try {
            // Recompacting must yield identical bytes. Any other encoding of the same content,
            // such as a longer integer form or a different pad, is rejected.
            byte[] recompressed = encodeCompact(packet, me, peer, session, reply);
            try {
                if (!Arrays.equals(recompressed, input)) {
                    throw new IllegalArgumentException("Non-canonical compact packet");
                }
            } finally {
                Arrays.fill(recompressed, 0, recompressed.length, (byte) 0);
            }
            return packet;
        } catch (Throwable e) {
            Arrays.fill(packet, 0, packet.length, (byte) 0);
            throw e;
        }
    }

    /**
     * Reads the operation code from the header of a compact packet.
     */
    public static int peekOperation(byte[] input) {
        // Reads only the first two bytes, with no full decoding and no direction check.
        Objects.requireNonNull(input);
        if (input.length < 2) {
            ErrorReporter.fail("Invalid compact packet");
            return 0;
        }
        // 0x84 heads a four-item array; 0x85 a five-item one, allowed only for padded operations.
        int head = input[0] & 0xFF;
        if (head != 0x84) {
            if (head != 0x85) {
                ErrorReporter.fail("Invalid compact packet");
                return 0;
            }
            // CBOR stores unsigned values below 24 in the initial byte itself. Every table code is
            // below 24, so byte 1 is the operation code.
            Integer opCode = input[1] & 0xFF;
            if (!paddedOperations.containsKey(opCode)) {
                ErrorReporter.fail("Invalid compact packet");
                return 0;
            }
        }
        int operation = input[1] & 0xFF;
        // Either table is accepted, because the direction isn't known at this point.
        if (!requestNames.containsKey(operation) && !replyNames.containsKey(operation)) {
            ErrorReporter.fail("Unknown compact operation");
            return 0;
        }
        return operation;
    }

    /** Name of an operation by its code, for diagnostics. */
    public static String operationName(int operation) {
        // The tables share no code, so checking requests first never hides a reply.
        String request = requestNames.get(operation);
        if (request == null) {
            String reply = replyNames.get(operation);
            if (reply == null) {
                ErrorReporter.fail("Unknown compact operation");
                return null;
            }
            return reply;
        }
        return request;
    }

    /**
     * Encodes the items followed by a zero-filled pad sized so that the encoding
     * reaches {@code targetLength} or one byte less.
     */
    public static byte[] encodeReply(List items, int targetLength) {
        // Encodes once without the pad to measure the length, then wipes that trial encoding.
        byte[] compact = TableProtocol.encodeCbor(new CborArray(items), RpcCodec.LIMITS);
        int missing;
        try {
            missing = targetLength - compact.length;
        } finally {
            Arrays.fill(compact, 0, compact.length, (byte) 0);
        }
        // At least one byte must be missing, because even an empty byte string adds a one-byte
        // header.
        if (missing < 1) {
            ErrorReporter.fail("Reply beyond its fixed size");
            return null;
        }
        // The array head stays one byte going from 0x84 to 0x85. The pad's CBOR header takes 1
        // byte for lengths up to 23, 2 bytes up to 255, and 3 bytes from 256, so the pad length is
        // missing minus its header. The caps leave the result one byte short at the boundaries:
        // missing 25 gives a 23-byte pad that adds 24 bytes, and missing 258 gives a 255-byte pad
        // that adds 257.
        int padLength = missing >= 0x103 ? missing - 3 : missing >= 0x1A ? Math.min(missing - 2, 0xFF) : Math.min(missing - 1, 0x17);
        List padded = ListUtil.plus(items, new CborByteString(new byte[padLength]));
        byte[] result = TableProtocol.encodeCbor(new CborArray(padded), RpcCodec.LIMITS);
        // Any other length means the pad arithmetic went wrong, so the result is wiped and
        // rejected.
        if (result.length != targetLength && result.length != targetLength - 1) {
            Arrays.fill(result, 0, result.length, (byte) 0);
            ThrowHelpers.throwIllegalState("Reply padding");
            return null;
        }
        return result;
    }

    /**
     * Builds the compact ERROR_REPLY answering {@code request}, carrying the
     * name of the error code as its body.
     */
    public static byte[] encodeErrorReply(
            byte[] request, ErrorCode3 errorCode, String me, String peer, String session) {
        Objects.requireNonNull(request);
        Objects.requireNonNull(session);
        LivePacket call = RpcCodec.decodeRequest(true, request);
        // The reply keeps the call id, the sequence, and the request's sender, recipient and key
        // id unswapped. encodeCompact therefore accepts it only when those equal me, peer and
        // session.
        byte[] reply = RpcCodec.encodeRequest(new LivePacket(
                (String) call.callId,
                "ERROR_REPLY",
                (String) call.sender,
                (String) call.recipient,
                (String) call.keyId,
                new StringValue2(errorCode.name()),
                (Long) call.sequence));
        try {
            return encodeCompact(reply, me, peer, session, true);
        } finally {
            // The intermediate full-form reply is zeroed once it has been compacted.
            Arrays.fill(reply, 0, reply.length, (byte) 0);
        }
    }

}
