package unnamed;

/**
 * A set of channels kept for reuse: the primary channel, the channels copied from a template and
 * the ones derived from them, how many are still pending, and the template generation they were
 * made from.
 */
public final class ChannelSet implements TransformerState {
    public Channel primary;
    public Channel[] channels;
    public Channel[] derived;
    public int pending;
    public int generation;
}
