package unnamed;

/**
 * A relay client's publish, bound to the client and handed on as a one-argument function: the
 * receipt sink of a short-lived notify client passes what it receives to the relay client's
 * listeners.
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
        this.client.publish(value);
        return Unit.INSTANCE;
    }
}
