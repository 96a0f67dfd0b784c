package unnamed;

import java.util.Hashtable;

/** The X9.62 named curves, by OID. */
public final class X962Curves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(0);

    private X962Curves() {
    }
}
