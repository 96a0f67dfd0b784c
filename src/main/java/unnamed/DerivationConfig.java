package unnamed;

/** The key and context that SessionState binds a request's limit to. */
public final class DerivationConfig {
    public final byte[] derivationKey;
    public final byte[] derivationContext;

    public DerivationConfig(byte[] derivationKey, byte[] derivationContext) {
        this.derivationKey = derivationKey;
        this.derivationContext = derivationContext;
    }
}
