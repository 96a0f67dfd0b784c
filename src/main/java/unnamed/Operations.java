package unnamed;

/**
 * The operations of the live group RPC (TIME_PROBE, PRESENCE_REQUEST, CATALOG, OPEN, COPY_ACCEPT
 * and the others); Dispatcher.kindOf gives each its lane.
 */
public final class Operations {
    public static final Operations INSTANCE = new Operations();

    private Operations() {
    }
}
