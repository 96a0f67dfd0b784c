package unnamed;

/**
 * The rule for which relays the account authority may use: only the ones the account names
 * itself (a Kotlin object; the vault is opened with that set).
 */
public final class RelayPolicy {
    public static final RelayPolicy INSTANCE = new RelayPolicy();

    private RelayPolicy() {
    }

    /**
     * Whether the account (by its id) may act on the relay entry: a revoked entry never, one
     * bound to an owner only when the owner is this account.
     */
    public boolean allows(AccountEntry entry, String accountId) {
        RelayOwnerBinding owner = entry.ownerBinding;
        return !entry.revoked && (owner == null || owner.ownerId.equals(accountId));
    }
}
