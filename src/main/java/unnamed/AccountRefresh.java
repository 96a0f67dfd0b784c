package unnamed;

/**
 * Re-reads the stored account record before a recovery document is handled, so the checks that
 * follow see the account as it is now; gives the fresh status. The account shown when the
 * recovery started is kept for the caller's later comparison.
 */
public final class AccountRefresh implements Transform {
    public final AccountSnapshot account;

    public AccountRefresh(AccountSnapshot account) {
        this.account = account;
    }

    @Override
    public Object invoke(Object value) {
        SecureVault vault = (SecureVault) value;
        synchronized (vault) {
            vault.ensureOpen();
            vault.store.refresh(null);
            return vault.openDefaultStore(null);
        }
    }
}
