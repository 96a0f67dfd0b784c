package unnamed;

/**
 * The account status read for one relay row, held until the row's action runs.
 */
public final class AccountEntryHolder {
    public final AccountSnapshot snapshot;

    public AccountEntryHolder(AccountSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
