package unnamed;

/** Something that can tell whether work may still go on: ensureOpen fails once it is closed. */
public interface Monitor {
    void ensureOpen();
}
