package unnamed;

/** A stream that is active on its connection, as stream visitors get it. */
public abstract class ActiveStream extends AbstractStream {
    public ActiveStream(int id, StreamStatus endpoint) {
        super(id, endpoint);
    }
}
