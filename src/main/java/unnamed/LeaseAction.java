package unnamed;

import java.security.SecureRandom;

/**
 * Runs with a key-service lease. Mode 13 (Keyring, KeyRecord): opens a conversation about the
 * record's device key for the leased account and files it as a pending confirmation; the result
 * is the new conversation id (16 random bytes in hex).
 */
public final class LeaseAction implements Transform {
    private static final SecureRandom RANDOM = new SecureRandom();
    public final Keyring keyring;
    public final KeyRecord record;
    public final int mode;

    public LeaseAction(Keyring keyring, KeyRecord record, int mode) {
        this.keyring = keyring;
        this.record = record;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object client) {
        ((AccountRef) client).getClass();
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        String conversationId = Utils.toHex(id);
        keyring.addPending(conversationId, record);
        return conversationId;
    }
}
