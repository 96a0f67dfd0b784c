package unnamed;

/**
 * A meeting invitation link with an introduction (https://HOST/i#dp1.PAYLOAD), read back with a
 * receiver's checks: the relay invitation it carries and the introduction bound to it.
 */
public final class InviteLink {
    public final String link;
    public final MeetingInvitation2 invitation;
    public final MeetingIntroduction introduction;

    public InviteLink(String link, MeetingInvitation2 invitation, MeetingIntroduction introduction) {
        this.link = link;
        this.invitation = invitation;
        this.introduction = introduction;
    }

    /** Redacted, since the link carries the invitation's secrets. */
    @Override
    public String toString() {
        return "InviteLink(REDACTED)";
    }
}
