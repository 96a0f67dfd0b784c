package unnamed;

import java.util.Arrays;

/**
 * Where an opened bundle came from: the sender's identity, the route id it named (also read as
 * its name) and the payload that travelled with it.
 */
public final class Route {
    public final IdentityRecord identity;
    public final String routeId;
    public final String name;
    public final byte[] payload;
    // The sender's identity, read as the route's device.
    public final IdentityRecord device;

    public Route(IdentityRecord identity, String routeId, byte[] payload) {
        identity.getClass();
        routeId.getClass();
        this.identity = this.device = identity;
        this.routeId = this.name = routeId;
        this.payload = payload;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Route)) {
            return false;
        }
        Route o = (Route) other;
        return identity.equals(o.identity) && routeId.equals(o.routeId) && Arrays.equals(payload, o.payload);
    }

    @Override
    public final int hashCode() {
        return (identity.hashCode() * 31 + routeId.hashCode()) * 31 + Arrays.hashCode(payload);
    }

    /** The payload is shown by length only. */
    @Override
    public final String toString() {
        return "Route(routeId=" + routeId + ", payload=" + (payload == null ? "null" : payload.length + " bytes") + ")";
    }
}
