package unnamed;

import java.util.function.BiConsumer;

/**
 * The client side of a recovery connection: runs actions against the vault's profile and posts
 * notes to a peer's relay address through the outbox the connection hands in.
 */
public final class ExchangeClient {
    public final SecureVault vault;
    /** Receives each encoded note with the address it goes to. */
    public final BiConsumer<String, byte[]> outbox;

    public ExchangeClient(SecureVault vault, BiConsumer<String, byte[]> outbox) {
        this.vault = vault;
        this.outbox = outbox;
    }

    /** Runs [block] on the vault's profile, as one vault action. */
    public final Object runAction(Action2 block) {
        return vault.runWithDefault(block);
    }

    /**
     * Posts a note to [address]: the version, then the key, request, note and the two optional
     * fields in that order (see WireCodec.joinAfter).
     */
    public final void send(String address, byte[] key, byte[] request, byte[] note, byte[] optionalFirst, byte[] optionalSecond, int version) {
        outbox.accept(address, WireCodec.joinAfter(version, key, request, note, optionalFirst, optionalSecond));
    }
}
