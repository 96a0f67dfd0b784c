package unnamed;

import java.util.concurrent.Semaphore;

/** Bounds how many loads run at once: permits is the semaphore a load takes a permit from. */
public final class Limiter {
    public final Object permits;

    public Limiter(int count) {
        this.permits = new Semaphore(count);
    }
}
