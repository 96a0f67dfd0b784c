package unnamed;

import java.util.concurrent.Semaphore;

/** A fair single-permit semaphore paired with a counter. */
public final class CallGate
{
    /**
     * Fair, so waiting threads get the single permit in arrival order.
     */
    public final Semaphore gate = new Semaphore(1, true);
    public int activeCount = 0;
}
