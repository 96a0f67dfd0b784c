package unnamed;

/**
 * What a recovery exchange binds to: the origin and proposal digests, the version and profile,
 * both sides' keys and nonces, and, for one control, its request id and transcript hash. The byte
 * fields are held as immutable copies.
 */
public final class BindingParams {
    public final ImmutableBytes originDigest;
    public final ImmutableBytes proposalDigest;
    public final int version;
    public final String profile;
    public final ImmutableBytes initiatorKey;
    public final ImmutableBytes responderKey;
    public final ImmutableBytes initiatorNonce;
    public final ImmutableBytes responderNonce;
    public final ImmutableBytes requestId;
    public final ImmutableBytes transcriptHash;

    public BindingParams(byte[] originDigest, byte[] proposalDigest, int version, String profile, byte[] initiatorKey,
            byte[] responderKey, byte[] initiatorNonce, byte[] responderNonce, byte[] requestId, byte[] transcriptHash) {
        this.originDigest = new ImmutableBytes(originDigest);
        this.proposalDigest = new ImmutableBytes(proposalDigest);
        this.version = version;
        this.profile = profile;
        this.initiatorKey = new ImmutableBytes(initiatorKey);
        this.responderKey = new ImmutableBytes(responderKey);
        this.initiatorNonce = new ImmutableBytes(initiatorNonce);
        this.responderNonce = new ImmutableBytes(responderNonce);
        this.requestId = requestId != null ? new ImmutableBytes(requestId) : null;
        this.transcriptHash = transcriptHash != null ? new ImmutableBytes(transcriptHash) : null;
    }

    /** The same binding with the responder nonce replaced. */
    public final BindingParams withResponderNonce(byte[] nonce) {
        return new BindingParams(originDigest.toByteArray(), proposalDigest.toByteArray(), version, profile,
                initiatorKey.toByteArray(), responderKey.toByteArray(), initiatorNonce.toByteArray(), nonce,
                requestId != null ? requestId.toByteArray() : null, transcriptHash != null ? transcriptHash.toByteArray() : null);
    }
}
