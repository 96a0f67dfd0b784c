package unnamed;

/** A notice remembered by the share session, with the session it was written in. */
public final class RecentNotice {
    public final Notice notice;
    public final String session;

    public RecentNotice(Notice notice, String session) {
        this.notice = notice;
        this.session = session;
    }
}
