package unnamed;

/**
 * A pending serve attempt as its server sees it: whether it has waited too long, and a way to
 * give it up.
 */
public interface ServeHandle {
    boolean isStale();

    void cancel();
}
