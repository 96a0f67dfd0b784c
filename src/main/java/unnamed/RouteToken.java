package unnamed;

/**
 * The inbox a route points at, as a write reaches it: the relay, the inbox's instance id, its
 * locator (the write token) and the write capability. The three secrets are held as SecretBytes,
 * copies of the route's own.
 */
public final class RouteToken {
    public final Object relayId;
    public final Object inboxKey;
    public final Object writeToken;
    public final Object capability;
    private final RecoveryStore2 route;

    /** The token of a route descriptor (relayId, instanceId, locator, writeCapability). */
    public RouteToken(RecoveryStore2 route) {
        this.route = route;
        this.relayId = (String) route.backing;
        this.inboxKey = new SecretBytes(((ImmutableBytes) route.stateV).getBytes());
        this.writeToken = new SecretBytes(((ImmutableBytes) route.stateK).getBytes());
        this.capability = new SecretBytes(((ImmutableBytes) route.counterSource).getBytes());
    }

    /** The route's canonical encoding: its four fields as a CBOR map. */
    public byte[] encoded() {
        return CborFields.encode(this.route.toParams(), ListFactory.DEFAULT_LIMITS);
    }

    @Override
    public String toString() {
        return "RouteToken(REDACTED)";
    }
}
