package unnamed;

/**
 * The stream sink of a short-lived notify client bound to its relay client: the client only
 * submits one request, so the notices and receipts the relay streams to it are not kept but
 * closed (wiped) as they arrive.
 */
public final class ClientBinding implements Transform {
    public final DraraNexRelayClient client;
    public final int mode;

    public ClientBinding(DraraNexRelayClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        // Mode 3 is the only one its callers build.
        if (value instanceof AutoCloseable) {
            Objects2.closeFinally((AutoCloseable) value, null);
        }
        return Unit.INSTANCE;
    }
}
