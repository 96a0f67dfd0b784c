/*
 * Pairs an identity with a 32-byte secret stored as a private copy of the input; getSecret hands
 * out a fresh copy on each call.
 */
package unnamed;

import java.util.Arrays;

public final class SharedSecret {

    public final Task identity;

    public final byte[] secret;

    public SharedSecret(Task identity, byte[] secret) {
        super();
        this.identity = identity;

        // The length is checked on the copy, so any length other than 32 is rejected.
        final byte[] localCopy = Arrays.copyOf(secret, secret.length);

        if (localCopy.length != 32) {
            ErrorReporter.reportMessage("Failed requirement.");
            throw null;
        }

        this.secret = localCopy;
    }

    public final byte[] getSecret() {
        return Arrays.copyOf(secret, secret.length);
    }
}
