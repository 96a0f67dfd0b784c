package unnamed;

/**
 * A change to an account record's kit, applied in one step: the record the change yields takes
 * the place of the one it was given.
 */
public final class KitUpdate {
    public final Transform change;

    public KitUpdate(Transform change) {
        this.change = change;
    }

    public final AccountRecord applyTo(AccountRecord record) {
        return (AccountRecord) change.transform(record);
    }
}
