package unnamed;

/**
 * Mode 25: the gift cleanup run on a table revision's live source. While the cleanup authority
 * holds and the kept object still has the kind it was kept with, the object is withdrawn.
 */
public final class EntryTask implements Transform {
    public final RecoveryFileEntry entry;
    public final SocialTableManager manager;
    public final SessionReadyCondition ready;
    public final int mode;

    public EntryTask(RecoveryFileEntry entry, SocialTableManager manager, SessionReadyCondition ready, int mode) {
        this.entry = entry;
        this.manager = manager;
        this.ready = ready;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        Dispatcher source = (Dispatcher) value;
        this.manager.requireCurrent();
        if (!(Boolean) this.ready.get()) {
            throw new IllegalStateException("Gift cleanup authority ended");
        }
        if (!Objects2.areEqual(source.openCopy(this.entry.name).kind, this.entry.expectedKey)) {
            throw new IllegalStateException("Gift changed since it was kept");
        }
        source.withdrawObject(this.entry.name);
        return Unit.INSTANCE;
    }
}
