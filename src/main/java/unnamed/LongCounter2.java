package unnamed;

/** A counter of bytes or events that many threads add to. */
public interface LongCounter2 {
    void add(long delta);

    void increment();

    long value();
}
