package unnamed;

/**
 * PUT: writes one sealed capsule into a recovery inbox at the given sequence number.
 */
public final class OutboundMessage extends RecoveryRelayRequest {
    public final long sequence;
    public final ImmutableBytes capsule;

    public OutboundMessage(long sequence, byte[] instanceId, byte[] locator, byte[] capability, byte[] capsule) {
        super(ProtocolOpcode.PUT, instanceId, locator, capability);
        this.sequence = sequence;
        // Capsules are 1 to 4096 bytes; the sequence is a positive safe integer.
        if (capsule.length < 1 || capsule.length > 4096) {
            throw new IllegalArgumentException("Invalid capsule size");
        }
        this.capsule = new ImmutableBytes(capsule);
        if (sequence < 1 || sequence > 9007199254740991L) {
            throw new IllegalArgumentException("Invalid sequence");
        }
    }
}
