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
        // The relay key of a new principal is the public key of the verified service record that the
        // store is putting for that relay.
        return action.invoke(snapshot, store, new LookupRequest(store, null, 6));
    }
}
