package unnamed;

/**
 * Told by the supervisor store when a write commits (kind 6). It counts the commits while the
 * write is still open, and marks the write failed when it comes after the caller closed it.
 */
public final class StoreWriteCallback implements Transform {
    public final BooleanHolder open;
    public final BooleanHolder committed;
    public final BooleanHolder failed;
    public final RecoverySupervisor supervisor;
    public final Object listener;
    public final MutableInt count;
    public final int kind;

    public StoreWriteCallback(BooleanHolder open, BooleanHolder committed, BooleanHolder failed, RecoverySupervisor supervisor, Object listener, MutableInt count, int kind) {
        this.open = open;
        this.committed = committed;
        this.failed = failed;
        this.supervisor = supervisor;
        this.listener = listener;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public Object apply(Object revision) {
        if (!open.flag) {
            failed.flag = true;
            return Unit.INSTANCE;
        }
        count.value++;
        committed.flag = true;
        return Unit.INSTANCE;
    }
}
