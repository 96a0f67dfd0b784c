package unnamed;

/** What a SessionState is set up with: the bit width of its largest limit and the key derivation it binds requests to. */
public final class Config {
    public final int limitBits;
    public final DerivationConfig clientConfig;

    public Config(int limitBits, DerivationConfig clientConfig) {
        this.limitBits = limitBits;
        this.clientConfig = clientConfig;
    }
}
