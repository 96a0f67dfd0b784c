package unnamed;

/** An HTTP/2 PING frame: its eight bytes of content, and whether it answers a ping. */
public final class PingFrame implements Frame2 {
    public final long content;
    public final boolean ack;

    public PingFrame(long content, boolean ack) {
        this.content = content;
        this.ack = ack;
    }

    @Override
    public String name() {
        return "PING";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PingFrame && ((PingFrame) other).content == content && ((PingFrame) other).ack == ack;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(content) * 31 + (ack ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PingFrame(content=" + content + ", ack=" + ack + ')';
    }
}
