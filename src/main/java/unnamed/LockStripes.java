/*
 * Builds two separate arrays of 64 fair ReentrantLocks once, when the class loads. A fair lock is
 * granted to the thread that has waited longest, and holding a lock in one array never blocks the
 * lock at the same index in the other.
 */
package unnamed;

import java.util.concurrent.locks.ReentrantLock;

public abstract class LockStripes {
    public static final ReentrantLock[] lockStripes;
    public static final ReentrantLock[] otherLockStripes;

    static {
        ReentrantLock[] locks = new ReentrantLock[64];
        for (int i = 0; i < 64; i++) {
            locks[i] = new ReentrantLock(true);
        }
        lockStripes = locks;
        ReentrantLock[] otherLocks = new ReentrantLock[64];
        for (int i2 = 0; i2 < 64; i2++) {
            otherLocks[i2] = new ReentrantLock(true);
        }
        otherLockStripes = otherLocks;
    }
}
