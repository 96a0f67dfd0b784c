package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gates one service opens for its calls: the tickets handed out, the gate now in use and how
 * many gates are open. Releasing a ticket closes its gate and counts it down once.
 */
public final class GatePool {
    public final ConcurrentHashMap tickets = new ConcurrentHashMap();
    public final AtomicInteger active = new AtomicInteger();
    public Gate current;
    public volatile boolean open = true;

    public final boolean isOpen() {
        return this.open;
    }

    /** Stops handing out gates; gates already open stay counted until released. */
    public final synchronized void close() {
        this.open = false;
    }
}
