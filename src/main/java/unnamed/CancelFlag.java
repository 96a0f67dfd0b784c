package unnamed;

/** A flag shared between threads; callers read it as value, active or flag. */
public final class CancelFlag {
    public volatile boolean value;
    public volatile boolean active;
    public volatile boolean flag;
}
