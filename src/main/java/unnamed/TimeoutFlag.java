package unnamed;

/** Set once a read has run out of time, read by the reader before it hands out its result. */
public final class TimeoutFlag {
    public volatile boolean flag;
}
