/*
 * Holds a key's secret, public key and optional seed as private copies. The constructor rejects
 * the pair with IllegalArgumentException unless the bytes derived from the secret equal the bytes
 * derived from the public key. Each parsed helper is closed whether its derivation succeeds or
 * throws, and both derived arrays are zeroed after the comparison, even when it fails. close()
 * wipes the stored copies, and toString prints no key material.
 */
package unnamed;

import java.util.Arrays;

public final class SocialNotifyEntry implements AutoCloseable {
    public final Peer keyType;
    public final boolean compressed;
    public final byte[] secret;
    public final byte[] publicKey;
    public final byte[] seed;

    public SocialNotifyEntry(
        Peer key,
        byte[] secret,
        byte[] publickey,
        byte[] seed,
        boolean compressed
    ) {
        // getClass() throws NullPointerException on a null secret or public key before anything is
        // copied. The key type and the seed may be null.
        secret.getClass();
        publickey.getClass();

        this.keyType = key;
        this.compressed = compressed;
        // The entry owns these copies, so the caller's arrays can change without affecting them,
        // and close() wipes only the copies.
        this.secret = Arrays.copyOf(secret, secret.length);
        this.publicKey = Arrays.copyOf(publickey, publickey.length);
        this.seed = seed != null ? Arrays.copyOf(seed, seed.length) : null;

        // The key derived from the secret must match the given public key.
        RelayNotifyReceive deckeyx = ProtocolUtil.parseKeyMaterial(secret);
        byte[] deckey = null;
        try {
            deckey = deckeyx.derive();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Objects2.closeFinally(deckeyx, e);
            }
        }
        // Reached only after derive has succeeded, so the helper is closed once on either path.
        Objects2.closeFinally(deckeyx, null);

        RelayNotifySignal pubkeyx = Decoder.decode(publickey);
        byte[] pubkey = null;
        try {
            // Same close-on-both-paths pattern as for the secret above.
            pubkey = pubkeyx.deriveKey();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Objects2.closeFinally(pubkeyx, e);
            }
        }
        Objects2.closeFinally(pubkeyx, null);

        try {
            if (!Arrays.equals(deckey, pubkey)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
        } finally {
            Arrays.fill(deckey, 0, deckey.length, (byte) 0);
            Arrays.fill(pubkey, 0, pubkey.length, (byte) 0);
        }

        // The seed, when present, must decode as well.
        if (seed != null) {
            // Decoding only checks that the seed parses: the result is closed at once and nothing
            // from it is kept.
            Decoder.decode(seed).close();
        }
    }

    @Override
    public final void close() {
        // The fields stay final, so the arrays remain but their contents are cleared. The seed may
        // be null and is zeroed only when present.
        ByteArrays.clear(secret);
        ByteArrays.clear(publicKey);
        byte[] data = this.seed;
        if (data != null) {
            Arrays.fill(data, 0, data.length, (byte) 0);
        }
    }

    @Override
    public final String toString() {
        return "SocialNotifyEntry(REDACTED)";
    }
}
