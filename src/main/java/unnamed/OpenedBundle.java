package unnamed;

/** An opened meeting bundle: the sender (its identity and route) and the route it was sent for. */
public final class OpenedBundle {
    public final Route sender;
    public final String routeId;
    public final long expiresAt;

    public OpenedBundle(Route sender, String routeId, long expiresAt) {
        this.sender = sender;
        this.routeId = routeId;
        this.expiresAt = expiresAt;
    }
}
