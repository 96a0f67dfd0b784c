/*
 * Carries a frame type, sender, label and secret bytes. close zeros the secret in place, and
 * toString shows none of the fields.
 */
package unnamed;

import java.util.Arrays;

public final class NotifyFrame implements AutoCloseable {
    public final int frameType;
    public final Peer sender;
    public final String label;
    public final byte[] secret;

    public NotifyFrame(int frameType, Peer sender, String label, byte[] secret) {
        this.frameType = frameType;
        this.sender = sender;
        this.label = label;
        this.secret = secret;
    }

    @Override
    public void close() {
        // The constructor keeps the caller's array without copying, so this zeroes that same
        // array.
        Arrays.fill(this.secret, (byte) 0);
    }

    @Override
    public String toString() {
        return "SocialNotifyFrame(REDACTED)";
    }
}
