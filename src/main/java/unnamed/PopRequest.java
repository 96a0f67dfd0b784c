package unnamed;

/**
 * A proof-of-possession request a recovery peer sent: the challenge frame to answer, the recovery
 * contexts of the exchange and its options, and the vault whose identity answers it.
 */
public final class PopRequest {
    public final SecureVault vault;
    public final Object challenge;
    public final RecoveryContext context;
    public final RecoveryContext options;

    public PopRequest(SecureVault vault, PopChallengeFrame challenge, RecoveryContext context, RecoveryContext options) {
        this.vault = vault;
        this.challenge = challenge;
        this.context = context;
        this.options = options;
    }
}
