package unnamed;

/** Where a contact's device key is served: the relay and the account that publishes it. */
public final class KeyAddress {
    public final String relayId;
    public final String accountId;

    public KeyAddress(String relayId, String accountId) {
        this.relayId = relayId;
        this.accountId = accountId;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof KeyAddress && ((KeyAddress) other).relayId.equals(relayId)
                && ((KeyAddress) other).accountId.equals(accountId);
    }

    @Override
    public final int hashCode() {
        return relayId.hashCode() * 31 + accountId.hashCode();
    }
}
