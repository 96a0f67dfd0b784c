package unnamed;

/** Mode 5: marks the content of channelId as awaited in store, under the deadline being set. */
public final class DeadlineTask implements Task {
    public final ContentStore store;
    public final String channelId;
    public final int mode;

    public DeadlineTask(ContentStore store, String channelId, int mode) {
        this.store = store;
        this.channelId = channelId;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        store.awaited.add(channelId);
        return Unit.INSTANCE;
    }
}
