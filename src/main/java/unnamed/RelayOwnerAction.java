package unnamed;

import java.util.List;

/**
 * A step run under a RelayServiceOwner's lock with the list of resources to close after it. Mode 0
 * runs when the bridge's version moved: every lease taken under an older version is released.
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
        if (this.mode != 0) {
            throw new IllegalStateException("RelayOwnerAction mode " + this.mode);
        }
        this.owner.releaseAll((List) value);
        return Unit.INSTANCE;
    }
}
