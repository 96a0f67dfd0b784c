package unnamed;

/**
 * A recovery inbox request that carries no payload: kind 0 is CLOSE, 1 READ and 2 STATUS. The
 * instance id is the 16-byte nonce, then the 32-byte locator and capability.
 */
public final class ReadRequest extends RecoveryRelayRequest {
    public ReadRequest(int kind, byte[] instanceId, byte[] locator, byte[] capability) {
        super(opcodeFor(kind), instanceId, locator, capability);
    }

    private static ProtocolOpcode opcodeFor(int kind) {
        switch (kind) {
            case 0:
                return ProtocolOpcode.CLOSE;
            case 1:
                return ProtocolOpcode.READ;
            case 2:
                return ProtocolOpcode.STATUS;
            default:
                throw new IllegalArgumentException("Unknown read request kind " + kind);
        }
    }
}
