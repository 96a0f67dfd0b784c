package unnamed;

/**
 * Runs an account action (SwitchTask2 mode 12) on the trust store that the lifecycle guard opened:
 * the action gets the account snapshot, the trust store and the relay key handler.
 */
public final class TrustStoreAction implements Transform {
    public final ActionHandler action;
    public final AccountSnapshot snapshot;
    public final RelayRequest request;

    public TrustStoreAction(ActionHandler action, AccountSnapshot snapshot, RelayRequest request) {
        this.action = action;
        this.snapshot = snapshot;
        this.request = request;
    }

    @Override
    public final Object invoke(Object store) {
        // No relay public key of an account epoch is handed in, so a new principal cannot be
        // made here: the handler refuses with TRUST.
        ActionHandler relayKeys = (accountName, epoch, secret) -> {
            throw new RelayServiceException(ErrorKind2.TRUST);
        };
        return action.invoke(snapshot, store, relayKeys);
    }
}
