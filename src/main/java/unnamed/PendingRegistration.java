package unnamed;

/**
 * The promise a caller gets while a channel's registration is still pending: the first
 * onConnected marks the registration done, the second (once the connect went through) succeeds
 * the promise, and an error at either step fails it.
 */
public final class PendingRegistration extends Callback3 implements ConnectCallbacks {
    public boolean registered;

    public PendingRegistration(Channel channel) {
        super(channel);
    }

    @Override
    public final void onConnected() {
        if (!this.registered) {
            this.registered = true;
            return;
        }
        setSuccess();
    }

    @Override
    public final void onError(Throwable cause) {
        setFailure(cause);
    }
}
