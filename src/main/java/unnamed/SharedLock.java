package unnamed;

import java.util.concurrent.Semaphore;

/** Lock shared by the reflection helpers: a semaphore with the given number of holders at a time. */
public final class SharedLock extends Semaphore {
    public SharedLock(int permits) {
        super(permits);
    }
}
