package unnamed;

/**
 * The rule for which relays the account authority may use: only the ones the account names
 * itself (a Kotlin object; the vault is opened with that set).
 */
public final class RelayPolicy {
    public static final RelayPolicy INSTANCE = new RelayPolicy();

    private RelayPolicy() {
    }
}
