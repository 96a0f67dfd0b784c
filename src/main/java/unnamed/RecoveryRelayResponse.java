/*
 * Base for relay responses that hold a status string and a body wrapped by the protocol codec. The
 * text form shows only the status.
 */
package unnamed;

public abstract class RecoveryRelayResponse {
    public final String status;
    public final ImmutableBytes body;

    public RecoveryRelayResponse(String string, byte[] arrby) {
        this.status = string;
        this.body = ProtocolCodecs.wrap(16, arrby);
    }

    @Override
    public final String toString() {
        return ResourceUtils.concat3("RecoveryRelayResponse(", this.status, ", REDACTED)");
    }
}
