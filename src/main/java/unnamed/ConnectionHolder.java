package unnamed;

import java.security.MessageDigest;
import java.util.LinkedHashMap;

/**
 * The recovery exchanges open on one connection, by name, as the exchange jobs look them up.
 */
public final class ConnectionHolder {
    /** The open exchanges (ExchangeContext) by name. */
    public final LinkedHashMap contexts = new LinkedHashMap();
    /** Runs the exchanges' vault actions and sends their notes. */
    public final ExchangeClient client;
    /** Receives each note text that arrives for a named exchange. */
    public final Transform noteHandler;

    public ConnectionHolder(ExchangeClient client, Transform noteHandler) {
        this.client = client;
        this.noteHandler = noteHandler;
    }

    /**
     * True when the exchange is still unused and was issued the given nonce as its challenge.
     */
    public final synchronized boolean isValidFor(ExchangeContext context, byte[] nonce) {
        byte[] challenge = context.challenge;
        return !context.used && challenge != null && MessageDigest.isEqual(challenge, nonce);
    }
}
