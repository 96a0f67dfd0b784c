package unnamed;

/** One of the four handlers (slots 0 to 3) of a connection's context, bound to that context. */
public final class SlotHandler {
    public final RecoveryContext context;
    public final int slot;

    public SlotHandler(RecoveryContext context, int slot) {
        this.context = context;
        this.slot = slot;
    }
}
