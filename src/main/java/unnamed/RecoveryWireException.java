package unnamed;

/**
 * IllegalArgumentException carrying a RejectReason, whose message is a fixed prefix plus the
 * reason's enum name.
 */
public final class RecoveryWireException extends IllegalArgumentException {
    public final RejectReason wire;

    public RecoveryWireException(RejectReason wire) {
        super(ResourceUtils.concat("Recovery routed wire: ", wire.name()));
        this.wire = wire;
    }
}
