/*
 * Holds final references to one route reservation: a token, an epoch number, an expiry time and
 * the request callback, all set once in the constructor.
 */
package unnamed;

public final class RouteEntry {
    public final SecureBuffer       reservationToken;
    public final int                routeEpoch;
    /**
     * Expiry time as milliseconds since the Unix epoch.
     */
    public final long               expiresAtEpochMillis;
    public final ImageCallback      routeRequest;

    public RouteEntry(
            SecureBuffer       reservationToken,
            int                routeEpoch,
            long               expiresAtEpochMillis,
            ImageCallback      routeRequest
    ) {
        this.reservationToken      = reservationToken;
        this.routeEpoch            = routeEpoch;
        this.expiresAtEpochMillis  = expiresAtEpochMillis;
        this.routeRequest          = routeRequest;
    }
}
