package unnamed;

/** Parsers of stored recovery records. */
public final class RecordParsers {
    private RecordParsers() {
    }

    /** A route grant, verified against the route context it was issued for. */
    public static RecoveryRouteGrant parseGrant(byte[] grantBytes, RecoveryRouteContext context) {
        return Utils.verifyRouteGrant(grantBytes, context);
    }
}
