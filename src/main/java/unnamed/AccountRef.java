package unnamed;

/** An account a key address resolves to, by id. */
public final class AccountRef {
    public final String accountId;

    public AccountRef(String accountId) {
        this.accountId = accountId;
    }
}
