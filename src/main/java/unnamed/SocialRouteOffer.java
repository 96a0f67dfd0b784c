package unnamed;

import java.util.Arrays;

/**
 * A route offer between two roster members, as parseJoinMessage accepts it: who sent it, to whom,
 * and the 67-byte join secret it carries. toString never prints the secret.
 */
public final class SocialRouteOffer {
    public final String sender;
    public final String recipient;
    public final byte[] secret;

    public SocialRouteOffer(String sender, String recipient, byte[] secret) {
        this.sender = sender;
        this.recipient = recipient;
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    @Override
    public String toString() {
        return "SocialRouteOffer(sender=" + this.sender + ", recipient=" + this.recipient + ")";
    }
}
