package unnamed;

import java.util.Arrays;

/**
 * The secret of one encrypted blob, with the context it is bound to; a prepared blob keeps the
 * context bytes followed by the secret.
 */
public final class BlobSecret {
    public final ImmutableBytes context;
    private final byte[] secret;

    public BlobSecret(byte[] context, byte[] secret) {
        this.context = new ImmutableBytes(context);
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    /** Callers get a fresh copy each time, and wipe it. */
    public final byte[] getSecret() {
        return Arrays.copyOf(secret, secret.length);
    }
}
