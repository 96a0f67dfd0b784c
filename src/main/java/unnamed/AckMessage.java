/*
 * Builds an ACK relay request that adds a sequence number and a 32-byte digest to the recovery
 * envelope, protected sender and auth tag held by the parent.
 */
package unnamed;

public final class AckMessage extends RecoveryRelayRequest {
    public final ImmutableBytes digest;
    public final long sequenceNumber;

    public AckMessage(long sequenceNumber, byte[] recoveryEnvelope, byte[] protectedSender, byte[] authTag, byte[] digest) {
        super(ProtocolOpcode.ACK, recoveryEnvelope, protectedSender, authTag);
        this.sequenceNumber = sequenceNumber;
        this.digest = ProtocolCodecs.fixedBytes(32, digest);
        ProtocolCodecs.validateCounter(sequenceNumber);
    }
}
