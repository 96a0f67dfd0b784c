package unnamed;

/**
 * The key a proof-of-possession challenge carries to the counterpart: the public half of the key
 * pair the proof was started with, carried as it is, for the counterpart named by a return
 * proposal.
 */
public final class PossessionKeys {
    public final SecretBytes key;

    private PossessionKeys(SecretBytes key) {
        this.key = key;
    }

    public static PossessionKeys derive(SessionKeyHolder counterpart, byte[] publicKey) {
        if (!(counterpart.target instanceof RecoveryReturnProposal)) {
            throw new IllegalArgumentException("No return proposal for the counterpart");
        }
        return new PossessionKeys(new SecretBytes(publicKey));
    }
}
