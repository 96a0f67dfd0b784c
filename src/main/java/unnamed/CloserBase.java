package unnamed;

/** Handler that sets up, here closes, each new child channel handed to it. */
public abstract class CloserBase {
    public abstract void close(Channel channel);
}
