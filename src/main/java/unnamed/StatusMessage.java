package unnamed;

public final class StatusMessage extends RecoveryRelayResponse {
    public final long statusCode;
    /** The same value under the name the ledger reads: the inbox's last sequence number. */
    public final long sequence;

    public StatusMessage(long statusCode, byte[] senderNonce) {
        super("STATUS", senderNonce);
        this.statusCode = statusCode;
        this.sequence = statusCode;
        // The code must fit in unsigned 32 bits: 0 through 4294967295. The check runs after the
        // super call and the field store.
        ProtocolCodecs.checkArgument(0 <= statusCode && statusCode < 1L << 32);
    }
}
