package unnamed;

import java.util.Hashtable;

/** The TeleTrusT (Brainpool) named curves, by OID. */
public final class TeleTrustCurves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(2);

    private TeleTrustCurves() {
    }
}
