package unnamed;

/** What a cancellable relay offer points at: the table (or relay target) to switch to, and when it was offered. */
public final class TokenOffer {
    public final String targetId;
    public final long offeredAt;

    public TokenOffer(String targetId, long offeredAt) {
        this.targetId = targetId;
        this.offeredAt = offeredAt;
    }

    /** True when a table at domain with this name and scope is the one offered: its name is the target. */
    public final boolean matches(String domain, String name, String scope) {
        return this.targetId.equals(name);
    }

    @Override
    public final String toString() {
        return "TokenOffer(targetId=" + this.targetId + ", offeredAt=" + this.offeredAt + ')';
    }
}
