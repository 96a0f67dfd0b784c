package unnamed;

/**
 * Holder of the vault's shared defaults; its value is filled on first use by the code that needs
 * it and read through lazyInstance.
 */
public final class VaultDefaults {
    public static final RefOrRegex lazyInstance = new RefOrRegex();

    private VaultDefaults() {
    }
}
