package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A live table's binding of one peer path to the control session that serves it, with the peer
 * id the session must be ready for. inFlight is set while a refresh for the binding is queued.
 */
public final class TableBinding {
    public final ControlSession session;
    public final String key;
    public final AtomicBoolean inFlight = new AtomicBoolean(false);

    public TableBinding(ControlSession session, String key) {
        this.session = session;
        this.key = key;
    }

    @Override
    public final String toString() {
        return "TableBinding(REDACTED)";
    }
}
