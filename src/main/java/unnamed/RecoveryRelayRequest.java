/*
 * A base relay request holding an opcode and three byte fields of fixed length; `toString` shows
 * only the opcode name.
 */
package unnamed;

public abstract class RecoveryRelayRequest {
    public final ProtocolOpcode kind;
    public final ImmutableBytes nonce;
    public final ImmutableBytes tag;
    public final ImmutableBytes tokenHash;

    @Override
    public final String toString() {
        return ResourceUtils.concat3("RecoveryRelayRequest(", this.kind.name(), ", REDACTED)");
    }

    public RecoveryRelayRequest(ProtocolOpcode kind, byte[] nonce, byte[] tokenHash, byte[] tag) {
        this.kind = kind;
        // Each field goes through `fixedLength` with its required size: 16 bytes for the nonce,
        // and 32 each for the token hash and the tag.
        this.nonce = ProtocolCodecs.fixedLength(16, nonce);
        this.tokenHash = ProtocolCodecs.fixedLength(32, tokenHash);
        this.tag = ProtocolCodecs.fixedLength(32, tag);
    }
}
