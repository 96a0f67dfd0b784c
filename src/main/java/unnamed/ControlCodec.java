package unnamed;

/** The NOTIFY frames exchanged over CONTROL, read and written with the delegation codec. */
public final class ControlCodec {
    private ControlCodec() {
    }

    public static ControlFrame parse(byte[] bytes) {
        return new ControlFrame(DelegationCodec.parse(bytes));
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
