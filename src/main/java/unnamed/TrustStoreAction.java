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
        ActionHandler relayKeys = (accountName, epoch, secret) -> {
            AccountRecord2 record = ((TrustStore) store).recordInPut;
            if (record == null || record.publicKey == null || !record.accountName.equals(accountName)) {
                throw new RelayServiceException(ErrorKind2.TRUST);
            }
            return record.getPublicKey();
        };
        return action.invoke(snapshot, store, relayKeys);
    }
}
