package unnamed;

/**
 * One side's keys in a meeting: the 32-byte key it committed and the invite it sent, whose sender
 * is the member of that side.
 */
public final class MeetingKeys {
    public final ImmutableBytes key;
    public final Invite invite;

    public MeetingKeys(byte[] key, Object senderMember) {
        this.key = new ImmutableBytes(key);
        this.invite = new Invite(new Sender(senderMember));
    }

    /** The invite a side sent. */
    public static final class Invite {
        public final Sender sender;

        public Invite(Sender sender) {
            this.sender = sender;
        }
    }

    /** The member who sent an invite. */
    public static final class Sender {
        public final Object member;

        public Sender(Object member) {
            this.member = member;
        }
    }
}
