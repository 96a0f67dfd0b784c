package unnamed;

/** The link a polling client sends over; polls are queued only while it is up. */
public final class PollLink {
    public volatile boolean up;

    public final boolean isUp() {
        return up;
    }
}
