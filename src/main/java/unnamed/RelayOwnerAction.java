package unnamed;

import java.util.List;

/**
 * A step run under a RelayServiceOwner's lock with the list of resources to close after it. Mode 0
 * runs when the bridge's version moved: every lease taken under an older version is released.
 * Mode 1 is the owner's session factory: it opens the relay session of a service record, to its
 * ingress endpoint and its notify relay under the record's key version, and hands it back as the
 * lease's handle.
 */
public final class RelayOwnerAction implements Action2 {
    public final RelayServiceOwner owner;
    public final int mode;

    public RelayOwnerAction(RelayServiceOwner owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        if (this.mode == 1) {
            ExpiringKey relay = ProtocolCodec.buildRelationSnapshot((AccountRecord2) value);
            return new RelayLease.Handle(ProtocolCodec.openSession(relay, relay.keyVersion, null, null));
        }
        if (this.mode != 0) {
            throw new IllegalStateException("RelayOwnerAction mode " + this.mode);
        }
        this.owner.releaseAll((List) value);
        return Unit.INSTANCE;
    }
}
