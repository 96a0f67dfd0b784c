package unnamed;

import java.util.Arrays;

/**
 * The keys the recovery words give, held for one step of the words flow: the recovery key set
 * and the padlock (the padlock public key of the words' secret) that a record keeps to recognise
 * the same words. close wipes both.
 */
public final class RecoveryKey implements AutoCloseable {
    public final SecretBundle2 keys;
    public final byte[] padlock;

    public RecoveryKey(SecretBundle2 keys, byte[] padlock) {
        this.keys = keys;
        this.padlock = padlock;
    }

    /** The account descriptor these keys sign. */
    public final RecoveryAccountDescriptor descriptor() {
        return IdentityRecoveryCodec.createAccountDescriptor(keys);
    }

    /** A copy of the account's root seed, which the caller owns and wipes. */
    public final byte[] rootSeed() {
        synchronized (keys) {
            if (keys.closed) {
                throw new AccountOperationException(ProtocolErrorCode.CLOSED);
            }
            return Arrays.copyOf(keys.secretA, keys.secretA.length);
        }
    }

    @Override
    public final void close() {
        keys.close();
        Arrays.fill(padlock, (byte) 0);
    }

    @Override
    public final String toString() {
        return "RecoveryKey(REDACTED)";
    }
}
