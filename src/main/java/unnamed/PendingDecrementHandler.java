/*
 * Completion callback that takes one event off owner's pendingCount and forwards it, as an
 * EventHandle, to owner.handleEvent together with the stored index.
 */
package unnamed;

public final class PendingDecrementHandler implements RelayDefaults {
    public final int kind;
    public final Connection4 owner;
    public final int index;

    public PendingDecrementHandler(Connection4 owner, int n, int n2) {
        this.kind = n2;
        this.owner = owner;
        this.index = n;
    }

    @Override
    public final void onComplete(ResultFuture o) {
        final int kind = this.kind;
        final int index = this.index;
        final Connection4 owner = this.owner;
        // Both branches behave the same. The count is decremented before handleEvent runs, so
        // handleEvent already sees the lower pendingCount.
        switch (kind) {
            default: {
                final Connection4 connection4 = owner;
                final int n = index;
                final EventHandle eventHandle = (EventHandle)o;
                --connection4.pendingCount;
                connection4.handleEvent(eventHandle, n);
                return;
            }
            case 0: {
                final Connection4 connection5 = owner;
                final int n2 = index;
                final EventHandle eventHandle2 = (EventHandle)o;
                --connection5.pendingCount;
                connection5.handleEvent(eventHandle2, n2);
                return;
            }
        }
    }
}
