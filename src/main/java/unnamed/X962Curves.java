package unnamed;

import java.util.Hashtable;
import org.bouncycastle.asn1.x9.X962NamedCurves;

/** The X9.62 named curves, by OID. */
public final class X962Curves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(X962NamedCurves.getNames(), X962NamedCurves::getOID, X962NamedCurves::getByNameLazy);

    private X962Curves() {
    }
}
