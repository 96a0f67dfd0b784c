package unnamed;

/** Parsers of stored recovery records. */
public final class RecordParsers {
    private RecordParsers() {
    }

    /** One segment of a segment header, as HeaderSegment reads it. */
    public static HeaderSegment readSegment(java.io.DataInputStream stream) throws java.io.IOException {
        return HeaderSegment.read(stream);
    }

    /** A route grant, verified against the route context it was issued for. */
    public static RecoveryRouteGrant parseGrant(byte[] grantBytes, RecoveryRouteContext context) {
        return Utils.verifyRouteGrant(grantBytes, context);
    }
}
