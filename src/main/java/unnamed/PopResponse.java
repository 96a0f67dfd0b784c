/*
 * Holds a response made of recovery request bytes, proof bytes and a signature, each wrapped in a
 * ByteBlock. The binding, responder key id and signature scheme go to KeyHolderBase under the
 * POP_RESPONSE source tag.
 */
package unnamed;

public final class PopResponse extends KeyHolderBase {
    public final ByteBlock recoveryRequestBytes;
    public final ByteBlock recoveryProofBytes;
    public final ByteBlock signature;

    public PopResponse(RecoveryControlBinding recoveryControlBinding, byte[] recoveryRequestBytes, byte[] recoveryProofBytes, byte[] signature, byte[] responderKeyId, byte[] signatureScheme) {
        super(ByteSource.POP_RESPONSE, recoveryControlBinding, responderKeyId, signatureScheme);
        this.recoveryRequestBytes = new ByteBlock(recoveryRequestBytes);
        this.recoveryProofBytes = new ByteBlock(recoveryProofBytes);
        this.signature = new ByteBlock(signature);
    }
}
