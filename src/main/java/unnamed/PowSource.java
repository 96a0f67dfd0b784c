package unnamed;

/**
 * A proof-of-work search over a nonce range: the first nonce in [rowLo, rowHiExclusive) whose
 * hash has the target number of leading zero bits, or -1. The aborted task is asked regularly
 * and throws to stop the search.
 */
public interface PowSource extends AutoCloseable {
    long search(long rowLo, long rowHiExclusive, int target, Task aborted);

    @Override
    void close();
}
