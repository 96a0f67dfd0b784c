package unnamed;

/**
 * Seals a relay's root to the recovery kit of one account, as the vault held it at one
 * generation: the relay sealer handed to the relay upload, which gives it the relay id, the
 * relay's kit id and its epoch. The vault's own step (a COMPLETE record with its kit padlock)
 * does the sealing.
 */
public final class RootSealer implements RelaySealer {
    public final SecureVault vault;
    public final String accountId;
    public final long generation;

    public RootSealer(SecureVault vault, String accountId, long generation) {
        this.vault = vault;
        this.accountId = accountId;
        this.generation = generation;
    }

    @Override
    public final byte[] sealRelayRoot(String relayId, byte[] relayKitId, byte[] relayEpoch) {
        return (byte[]) new DeferredAction3(vault, accountId, generation, relayId, relayKitId, relayEpoch).execute();
    }
}
