package unnamed;

/**
 * Two transfer steps run as one (mode 3): the first step's bytes are kept in the slot, so a caller
 * can wipe them on failure, and handed to the second, whose result is the chain's.
 */
public final class CallbackChain implements Task {
    public final Task first;
    public final PayloadCallback second;
    public final Slot slot;
    public final int mode;

    public CallbackChain(Task first, PayloadCallback second, Slot slot, int mode) {
        this.first = first;
        this.second = second;
        this.slot = slot;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        byte[] head = (byte[]) this.first.invoke();
        this.slot.value = head;
        return this.second.apply(head);
    }
}
