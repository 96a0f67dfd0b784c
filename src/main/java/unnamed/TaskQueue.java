/*
 * Queue contract: offer a LeaseToken, peek, poll, clear, and drain into a HandlePool.
 */
package unnamed;

public interface TaskQueue {
    void clear();

    boolean offer2(LeaseToken leaseToken);

    int drainTo(HandlePool handlePool, int limit);

    Object peek2();

    Object poll();
}
