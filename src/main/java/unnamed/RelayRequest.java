package unnamed;

/**
 * A request to the account's relay made for one account state: the vault it reads from, and the
 * account label and expiry it was made for (together its key, "label:expiresAt"). control carries
 * its status, so a screen that goes away can cancel it.
 */
public final class RelayRequest {
    public final SecureVault vault;
    public final String label;
    public final long expiresAt;
    public final RequestControl control = new RequestControl();

    public RelayRequest(SecureVault vault, String label, long expiresAt) {
        this.vault = vault;
        this.label = label;
        this.expiresAt = expiresAt;
    }

    public final String key() {
        return label + ":" + expiresAt;
    }

    /** Whether the account this request was made for is still the vault's account. */
    public final boolean isCurrent() {
        if (control.isCancelled()) {
            return false;
        }
        AccountSnapshot account = vault.openDefaultStore(null);
        return account != null && label.equals(account.label) && account.expiresAt != null && account.expiresAt.longValue() == expiresAt;
    }

    @Override
    public final String toString() {
        return "RelayRequest(" + control.get() + ")";
    }
}
