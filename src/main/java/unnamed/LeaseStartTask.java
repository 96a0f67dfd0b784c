package unnamed;

/**
 * The preparation factory a pairing window starts with (mode 3): it asks the coordinator's
 * scheduler to prepare the transport slot for the reserved key, handing on the window's
 * transport-allowed check, and returns the preparation's future.
 */
public final class LeaseStartTask implements PrepareFactory {
    public final Object owner;
    public final Object key;
    public final Object reserved;
    public final int mode;

    public LeaseStartTask(Object owner, Object key, Object reserved, int mode) {
        this.owner = owner;
        this.key = key;
        this.reserved = reserved;
        this.mode = mode;
    }

    @Override
    public Object create(Object transportAllowed) {
        switch (this.mode) {
            case 3:
                return ((PairCoordinator) this.owner).scheduler.prepare((Key5) this.key, (OwnerRef) this.reserved, transportAllowed);
            default:
                throw new IllegalStateException("LeaseStartTask mode " + this.mode);
        }
    }
}
