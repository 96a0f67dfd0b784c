package unnamed;

import java.util.Hashtable;

/** The SEC 2 named curves, by OID. */
public final class SecCurves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(1);

    private SecCurves() {
    }
}
