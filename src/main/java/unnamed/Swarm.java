package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A table's keep-alive: the executor that runs its queued shutdown task, the flag that lets at
 * most one such task be queued, and the reconnect step the task runs once the flag is cleared.
 */
public final class Swarm {
    public final ScheduledExecutorService keepAlive;
    /** Set while a shutdown task is queued. */
    public final AtomicBoolean spare;
    /** The same flag, under the name the queued task clears it by. */
    public final AtomicBoolean tertiary;
    /** The reconnect step the queued task runs. */
    public final RelayStateTask secondary;

    public Swarm(ScheduledExecutorService keepAlive, RelayStateTask reconnect) {
        this.keepAlive = keepAlive;
        this.spare = new AtomicBoolean(false);
        this.tertiary = this.spare;
        this.secondary = reconnect;
    }
}
