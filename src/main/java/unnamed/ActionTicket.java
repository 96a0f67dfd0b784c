package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One pending UI action: it stays active until cancelled, and a result is applied only while it
 * is still active.
 */
public final class ActionTicket {
    public final AtomicBoolean active = new AtomicBoolean(true);
}
