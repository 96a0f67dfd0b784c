package unnamed;

import java.util.List;

/**
 * A step run under a RelayServiceOwner's lock around a relay account scope. Mode 10 runs before
 * and after the scope's callback: the scope must still be current, and every lease that is no
 * longer fresh is released.
 */
public final class ScopedRelayAction implements Action2 {
    public final RelayServiceOwner owner;
    public final RelayScope scope;
    public final String key;
    public final int mode;

    public ScopedRelayAction(RelayServiceOwner owner, RelayScope scope, String key, int mode) {
        this.owner = owner;
        this.scope = scope;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        if (this.mode != 10) {
            throw new IllegalStateException("ScopedRelayAction mode " + this.mode);
        }
        List pendingCloses = (List) value;
        this.scope.binding.check();
        for (Object lease : Lists.snapshot(this.owner.entries.values())) {
            this.owner.releaseIfExpired((RelayLease) lease, pendingCloses);
        }
        return Unit.INSTANCE;
    }
}
