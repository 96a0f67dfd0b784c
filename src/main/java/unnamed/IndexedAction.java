/*
 * Binds a vault and a lease into a Task whose run removes that lease's session from the vault and
 * returns Unit.
 */
package unnamed;

public final class IndexedAction implements Task {
    public final int kind;
    public final SecureVault owner;
    public final AccountLiveLease payload;

    public IndexedAction(SecureVault owner, AccountLiveLease payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final Object run() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        AccountLiveLease payload = this.payload;
        SecureVault owner = this.owner;
        // Each kind, 0, 1, 2 or any other value, makes the same removeSession call, so kind does
        // not change the outcome.
        switch (kind) {
            case 0:
                owner.removeSession(payload);
                break;
            case 1:
                owner.removeSession(payload);
                break;
            case 2:
                owner.removeSession(payload);
                break;
            default:
                owner.removeSession(payload);
                break;
        }
        return unit;
    }
}
