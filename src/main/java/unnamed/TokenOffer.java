package unnamed;

/** What a cancellable relay offer points at: the table (or relay target) to switch to, and when it was offered. */
public final class TokenOffer {
    public final String targetId;
    public final long offeredAt;

    public TokenOffer(String targetId, long offeredAt) {
        this.targetId = targetId;
        this.offeredAt = offeredAt;
    }

    @Override
    public final String toString() {
        return "TokenOffer(targetId=" + this.targetId + ", offeredAt=" + this.offeredAt + ')';
    }
}
