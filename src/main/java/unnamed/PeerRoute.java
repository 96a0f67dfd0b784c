package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * The route a channel runs on: its endpoint, the device (or table key) it is bound to, the label
 * shown for it and the peer addresses (PeerAddress) reachable over it.
 */
public final class PeerRoute {
    public final Endpoint endpoint;
    public final String deviceId;
    public final String label;
    public final List addresses;

    public PeerRoute(Endpoint endpoint, String deviceId, String label, List addresses) {
        this.endpoint = endpoint;
        this.deviceId = deviceId;
        this.label = label;
        this.addresses = addresses;
    }

    /** The route of a live table: its circle and roster revision, its table key and its name. */
    public static PeerRoute of(LiveTableHandle handle) {
        Controller table = handle.backend;
        return new PeerRoute(new Endpoint(table.roster.circle, table.roster.rosterId), table.digest, table.name,
                Collections.emptyList());
    }

    @Override
    public final String toString() {
        return "PeerRoute(REDACTED)";
    }
}
