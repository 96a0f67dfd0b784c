package unnamed;

/**
 * An event of a document read (PreparedChunk, EndMarker, ReadAborted). It also holds two shared
 * constants: EMPTY_BYTES, and m, the default clock.
 */
public class ReadEvent {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final Clock m = new Clock();
}
