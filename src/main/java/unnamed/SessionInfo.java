package unnamed;

/** What the screens know of a live session: its id. */
public final class SessionInfo {
    public final String sessionId;

    public SessionInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SessionInfo && Objects2.equal(this.sessionId, ((SessionInfo) other).sessionId);
    }

    @Override
    public int hashCode() {
        return this.sessionId == null ? 0 : this.sessionId.hashCode();
    }

    @Override
    public String toString() {
        return "SessionInfo(REDACTED)";
    }
}
