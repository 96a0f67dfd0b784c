package unnamed;

/** A request waiting for a channel: the owner the channel comes from and where its outcome goes. */
public final class Target2 {
    public final Object owner;
    public final ResultSink callback;

    public Target2(Object owner, ResultSink callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
