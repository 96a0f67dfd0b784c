package unnamed;

import java.util.Arrays;

/**
 * An invitation that an account introduction answers: its 16-byte id, the secret whose digest an
 * introduction carries, the inviter who alone may sign role 0, and the invitation's fields (field
 * 15 holds the 32-byte inviter key). Its secret stays out of {@link #toString()}.
 */
public final class IntroductionInvitation {
    public final LongKeyMap fields;
    public final InviterInfo inviter;
    private final byte[] id;
    private final byte[] secret;

    public IntroductionInvitation(LongKeyMap fields, byte[] id, byte[] secret, InviterInfo inviter) {
        this.fields = fields;
        this.id = Arrays.copyOf(id, id.length);
        this.secret = Arrays.copyOf(secret, secret.length);
        this.inviter = inviter;
    }

    public byte[] id() {
        return Arrays.copyOf(id, id.length);
    }

    public byte[] secret() {
        return Arrays.copyOf(secret, secret.length);
    }

    @Override
    public String toString() {
        return "IntroductionInvitation(REDACTED)";
    }
}
