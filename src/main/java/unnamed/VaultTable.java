package unnamed;

/**
 * A table of artifacts kept in the vault, each under its owner; the owners' work on the table
 * runs through its executor, one task at a time per owner and session key.
 */
public final class VaultTable {
    public final OwnerExecutor executor;

    public VaultTable(OwnerExecutor executor) {
        this.executor = executor;
    }
}
