package unnamed;

/** A session or channel that can be closed. */
public interface CloseableSession {
    Object close();
}
