package unnamed;

/**
 * Encodes the CANCEL frame that withdraws a pairing grant still pending with a peer: the peer's
 * fingerprint as key, then the generation and sequence the grant was offered under, with no peer
 * key (CANCEL is the one frame type that may leave it empty).
 */
public final class PairCancelStep implements BinaryOperation {
    public final RelayNotifyClient client;
    public final byte[] fingerprint;
    public final long generation;
    public final long sequence;
    /** The lambda kind callers build; 2 is the only one. */
    public final int kind;

    public PairCancelStep(RelayNotifyClient client, byte[] fingerprint, long generation, long sequence, int kind) {
        this.client = client;
        this.fingerprint = fingerprint;
        this.generation = generation;
        this.sequence = sequence;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object requestId, Object hello) {
        // As for the other pairing frames, only the v2 protocol can build it.
        ((NotifyHello) hello).getClass();
        if (!client.v2Protocol) {
            Errors.failWith(ConnectionErrorCode.CONFIG);
            throw null;
        }
        return PairProofCodec.encodeFrame(ReservationStatus.CANCEL.wireCode, (Long) requestId, fingerprint, generation, sequence, new byte[32]);
    }
}
