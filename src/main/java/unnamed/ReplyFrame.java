package unnamed;

/** A reply the live dispatcher sends back: its kind, its body, and the liveness check of the peer it answers. */
public class ReplyFrame {
    public final String kind;
    public final CborValue payload;
    public final Task live;

    public ReplyFrame(String kind, CborValue payload, Task live) {
        this.kind = kind;
        this.payload = payload;
        this.live = live;
    }

    @Override
    public final String toString() {
        return "ReplyFrame(REDACTED)";
    }
}
