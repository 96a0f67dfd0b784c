package unnamed;

import java.util.Hashtable;

/** The ANSSI named curves, by OID. */
public final class AnssiCurves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(3);

    private AnssiCurves() {
    }
}
