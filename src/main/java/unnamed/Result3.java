package unnamed;

import java.util.Arrays;

/**
 * A negotiated TLS secret: the crypto provider that made it and its bytes. getBytes hands out a
 * copy; close wipes the bytes, after which getBytes fails.
 */
public final class Result3 {
    public final Object crypto;
    public byte[] secret;

    public Result3(Object crypto, byte[] secret) {
        this.crypto = crypto;
        this.secret = secret;
    }

    public final synchronized byte[] getBytes() {
        if (this.secret == null) {
            throw new IllegalStateException("Secret has been destroyed");
        }
        return this.secret.clone();
    }

    public final synchronized void close() {
        if (this.secret != null) {
            Arrays.fill(this.secret, (byte) 0);
            this.secret = null;
        }
    }
}
