package unnamed;

/**
 * Writes and reads live table hellos, each an integer-keyed map {0: type ordinal, 1: table id, 2: conversation id, 3: nonce}.
 */
public final class HelloCodec {
    private HelloCodec() {
    }

    public static byte[] encode(HelloMessage hello) {
        return CborFields.encodeMap(ProtocolCodecs.mapOf(new ValuePair(0, ProtocolCodecs.cborInt(hello.type.ordinal())),
                new ValuePair(1, new StringValue(hello.tableId)), new ValuePair(2, new StringValue(hello.conversationId)),
                new ValuePair(3, new StringValue(hello.nonce))));
    }

    public static HelloMessage parse(byte[] frame) {
        LongKeyMap map = ProtocolCodecs.decodeMap(4096, frame);
        ProtocolCodecs.requireKeys(map, 3);
        long type = ProtocolCodecs.getLong(map, 0);
        ProtocolCodecs.require(type >= 0 && type < MessageType.values().length);
        return new HelloMessage(MessageType.values()[(int) type], ProtocolCodecs.getString(map, 1),
                ProtocolCodecs.getString(map, 2), ProtocolCodecs.getString(map, 3));
    }

    /** Whether the frame is not a well-formed hello map. */
    public static boolean isMalformed(byte[] frame) {
        return tryParse(frame) == null;
    }

    /** The frame's hello message, or null when it is not a well-formed hello map. */
    public static HelloMessage tryParse(byte[] frame) {
        try {
            return parse(frame);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
