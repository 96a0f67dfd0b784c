package unnamed;

/** The body of a TIME_REPLY: the peer's clock reading in milliseconds when it answered. */
public final class TimeReply implements CborValue {
    public final long time;

    public TimeReply(long time) {
        this.time = time;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof TimeReply && ((TimeReply) other).time == this.time;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.time);
    }

    @Override
    public final String toString() {
        return "TimeReply(time=" + this.time + ')';
    }
}
