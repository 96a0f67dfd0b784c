package unnamed;

import java.util.List;

/**
 * A step run under a RelayServiceOwner's lock with the list of resources to close after it. Mode 1
 * closes the owner: it takes no more leases and every lease it holds is released.
 */
public final class OwnerCallback implements Action2 {
    public final RelayServiceOwner owner;
    public final int mode;

    public OwnerCallback(RelayServiceOwner owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        List pendingCloses = (List) value;
        switch (this.mode) {
            case 1: {
                if (!this.owner.closed) {
                    this.owner.closed = true;
                    this.owner.releaseAll(pendingCloses);
                    this.owner.lastKey = null;
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("OwnerCallback mode " + this.mode);
        }
    }
}
