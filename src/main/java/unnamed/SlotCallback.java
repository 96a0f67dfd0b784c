package unnamed;

/**
 * A decompiled lambda with two captured values. Kind 2 is the completion check of a pairing
 * stream's fence slot: the slot may complete only while the coordinator still holds this exact
 * stream state as active and the state is neither closed nor already flushing.
 */
public final class SlotCallback implements Task {
    public final Object first;
    public final Object second;
    public final int kind;

    public SlotCallback(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        PairCoordinator coordinator = (PairCoordinator) this.first;
        StreamState state = (StreamState) this.second;
        return Boolean.valueOf(coordinator.activeSessions.get(state.key) == state && !state.closed.get() && !state.flushPending && coordinator.isActive(state.key));
    }
}
