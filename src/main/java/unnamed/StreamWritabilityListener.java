package unnamed;

/** Told when a stream's writable flag flips in a ChannelWritabilityHandler. */
public interface StreamWritabilityListener {
    void writabilityChanged(Session stream);
}
