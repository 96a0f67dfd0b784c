package unnamed;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kit secrets this process has been given, each kept under its padlock (its public key), so a
 * record's padlock finds the secret that opens its kit. Secrets are held in memory only.
 */
public final class KitSecrets {
    private final ConcurrentHashMap<String, byte[]> secrets = new ConcurrentHashMap<>();

    /** Keeps a copy of secret under its padlock. */
    public final void remember(byte[] secret) {
        secrets.put(ByteArrays.join(PinHasher.hash(secret), new HexDigitTransform(0)), Arrays.copyOf(secret, secret.length));
    }

    /** A copy of the secret behind padlock; null when none was given. */
    public final byte[] lookup(byte[] padlock) {
        byte[] secret = padlock != null ? secrets.get(ByteArrays.join(padlock, new HexDigitTransform(0))) : null;
        return secret != null ? Arrays.copyOf(secret, secret.length) : null;
    }
}
