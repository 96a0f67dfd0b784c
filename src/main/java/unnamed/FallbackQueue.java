package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The bounded queue used where the array queue's memory access is not available: the same
 * contract, many threads offering and polling, offer failing once it is full.
 */
public final class FallbackQueue extends LinkedBlockingQueue<Object> {
    public FallbackQueue(int capacity) {
        super(capacity);
    }
}
