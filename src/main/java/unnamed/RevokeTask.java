package unnamed;

/**
 * The timers of a RelayNotifyClient. Kind 0 is the periodic check (every 20 s while retryOnClose
 * is set): an unhealthy client is shut down as REVOKED. Kind 1 fires when the relay's hello did
 * not arrive within 5 s, and kind 2 when a request got no completion within 5 s; both shut the
 * client down with TIMEOUT, which fails every pending request.
 */
public final class RevokeTask implements Task {
    public final RelayNotifyClient client;
    public final int kind;

    public RevokeTask(RelayNotifyClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        RelayNotifyClient client = this.client;
        if (this.kind == 0) {
            if (!client.isHealthy()) {
                client.shutdown(ConnectionErrorCode.REVOKED);
            }
        } else {
            client.shutdown(ConnectionErrorCode.TIMEOUT);
        }
        return Unit.INSTANCE;
    }
}
