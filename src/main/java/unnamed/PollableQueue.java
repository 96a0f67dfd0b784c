package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

/** A bounded queue that many threads offer to and poll from; offer fails once it is full. */
public final class PollableQueue extends ArrayBlockingQueue<Object> {
    public PollableQueue(int capacity) {
        super(capacity);
    }
}
