package unnamed;

/**
 * A message handed to a relay client's loop: the client keeps it as the value its openings carry
 * (pendingValue). Mode 0 (publish) also starts queued openings so they pick it up; mode 1
 * (broadcast) only stores it.
 */
public final class RelayMessageTask implements Task {
    public final RelayClient client;
    public final Object message;
    public final int mode;

    public RelayMessageTask(RelayClient client, Object message, int mode) {
        this.client = client;
        this.message = message;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        this.client.pendingValue = this.message;
        if (this.mode == 0) {
            this.client.drainQueue();
        }
        return Unit.INSTANCE;
    }
}
