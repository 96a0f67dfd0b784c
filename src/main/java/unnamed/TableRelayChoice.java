package unnamed;

/**
 * The relay a table is proposed through, checked each time it is asked for: the relay service
 * (named by its 64-hex key, the key the proposal carries as its relay) must be in the relay
 * roster and active, and an explicit relay selection must name that relay first. No relay
 * service gives no relay (a proposal without one).
 */
public final class TableRelayChoice {
    public final String relayServiceId;
    public final RelaySelection selection;
    public final Transform rosterEntry;

    public TableRelayChoice(String relayServiceId, RelaySelection selection, Transform rosterEntry) {
        this.relayServiceId = relayServiceId;
        this.selection = selection;
        this.rosterEntry = rosterEntry;
    }

    /** The relay's hex key, or null without a relay service. */
    public final String resolve() {
        String serviceId = this.relayServiceId;
        if (serviceId == null) {
            return null;
        }
        RosterEntry entry = (RosterEntry) this.rosterEntry.apply(serviceId);
        if (entry == null || !entry.isActive()) {
            throw new IllegalStateException("Relay is not available");
        }
        if (this.selection != null && this.selection.primaryHash != null && !this.selection.primaryHash.equals(serviceId)) {
            throw new IllegalStateException("Relay selection names another relay");
        }
        return serviceId;
    }
}
