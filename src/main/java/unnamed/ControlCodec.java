package unnamed;

/** The NOTIFY frames exchanged over CONTROL, read and written with the delegation codec. */
public final class ControlCodec {
    private ControlCodec() {
    }

    public static ControlFrame parse(byte[] bytes) {
        return new ControlFrame(DelegationCodec.parse(bytes));
    }

    /**
     * A recovery control (a CBOR map with its type and binding) taken under keys: the binding's
     * request id and transcript hash must be those of the keys' binding, else the schema check
     * fails.
     */
    public static ControlEnvelope decodeControl(byte[] encoded, BindingKeys keys) {
        java.util.LinkedHashMap map = CborSupport.requireMap(CborSupport.decode(encoded, Objects2.POP_LIMITS), null);
        java.util.LinkedHashMap binding = CborSupport.requireMap((CborValue) MapUtils.getValueOrThrow(map, "binding"), null);
        BindingParams params = (BindingParams) keys.binding;
        CborSupport.requireSchema(java.util.Arrays.equals(CborSupport.requireBytes(binding, "requestId", new StepRange(16, 16, 1)), params.requestId.toBytes())
                && java.util.Arrays.equals(CborSupport.requireBytes(binding, "transcriptHash", new StepRange(32, 32, 1)), params.transcriptHash.toBytes()));
        return new ControlEnvelope(CborSupport.requireText(map, "type"), encoded);
    }

    /** The 32-byte receipt for payload sent under binding. */
    public static byte[] receiptFor(Peer binding, byte[] payload) {
        return DelegationCodec.digest(binding, payload);
    }

    /** A signed frame of the given kind from binding on channel. */
    public static byte[] frame(int kind, Peer binding, String channel, byte[] payload) {
        return DelegationCodec.encodeSigned(kind, binding, channel, payload);
    }
}
