package unnamed;

/**
 * ERROR: the relay refused a recovery inbox request, with the reason in code.
 */
public final class DeniedResponse extends RecoveryRelayResponse {
    public final RemoteErrorCode code;

    public DeniedResponse(byte[] instanceId, RemoteErrorCode code) {
        super("ERROR", instanceId);
        code.getClass();
        this.code = code;
    }
}
