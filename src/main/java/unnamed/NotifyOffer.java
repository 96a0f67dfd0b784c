package unnamed;

import java.util.Arrays;

/**
 * The local side of one notify offer, kept in the journal under its binding key: the binding it
 * was made for, the local key and the secret whose receipt the peer returns, the peer's delegation
 * once received, and whether the peer acknowledged the offer. Replaced by an updated copy, never
 * changed in place.
 */
public final class NotifyOffer {
    public final NotifyBinding binding;
    public final byte[] localKey;
    public final byte[] secret;
    public final byte[] delegation;
    public final boolean acknowledged;

    public NotifyOffer(NotifyBinding binding, byte[] localKey, byte[] secret, byte[] delegation, boolean acknowledged) {
        this.binding = binding;
        this.localKey = Arrays.copyOf(localKey, localKey.length);
        this.secret = Arrays.copyOf(secret, secret.length);
        this.delegation = delegation != null ? Arrays.copyOf(delegation, delegation.length) : null;
        this.acknowledged = acknowledged;
    }

    @Override
    public final String toString() {
        // Keys and secrets stay out of logs.
        return "NotifyOffer(acknowledged=" + acknowledged + ")";
    }
}
