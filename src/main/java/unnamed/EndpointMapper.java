package unnamed;

/**
 * Turns a relay service record's endpoints into the connection entries the transports dial: host,
 * port, server name, pinned keys and certificate.
 */
public final class EndpointMapper {
    private EndpointMapper() {
    }

    public static NotificationReceiveEndpoint toInfo(RelayServiceEndpoint endpoint) {
        return ProtocolCodec.toPackedEntry(endpoint);
    }

    /** The record's single endpoint of the given kind; none or several fail the requirement. */
    public static NotificationReceiveEndpoint select(AccountRecord2 account, EventKind kind) {
        RelayServiceEndpoint match = null;
        for (Object item : account.endpoints) {
            RelayServiceEndpoint endpoint = (RelayServiceEndpoint) item;
            if (endpoint.kind == kind) {
                if (match != null) {
                    throw new IllegalArgumentException("Collection contains more than one matching element.");
                }
                match = endpoint;
            }
        }
        if (match == null) {
            throw new java.util.NoSuchElementException("Collection contains no element matching the predicate.");
        }
        return toInfo(match);
    }
}
