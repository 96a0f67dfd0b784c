package unnamed;

/** What ProtocolCodec.openPair opens: a reader over both halves, and the channel binding them. */
public final class OpenPairResult {
    public final PairReader reader;
    public final BindingChannel channel;

    public OpenPairResult(PairReader reader, BindingChannel channel) {
        this.reader = reader;
        this.channel = channel;
    }
}
