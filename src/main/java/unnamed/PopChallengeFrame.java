/*
 * A KeyHolderBase frame fixed to the POP_CHALLENGE byte source. It also keeps challenge, nonce and
 * payload bytes, each wrapped in ImmutableBytes, while body and tag go to the base class.
 */
package unnamed;

public final class PopChallengeFrame extends KeyHolderBase {
    public final ImmutableBytes challenge;
    public final ImmutableBytes nonce;
    public final ImmutableBytes payload;

    public PopChallengeFrame(RecoveryControlBinding recoveryControlBinding, byte[] challengeBytes, byte[] nonceBytes, byte[] payloadBytes, byte[] body, byte[] tag) {
        super(ByteSource.POP_CHALLENGE, recoveryControlBinding, body, tag);
        this.challenge = new ImmutableBytes(challengeBytes);
        this.nonce = new ImmutableBytes(nonceBytes);
        this.payload = new ImmutableBytes(payloadBytes);
    }
}
