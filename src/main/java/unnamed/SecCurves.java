package unnamed;

import java.util.Hashtable;
import org.bouncycastle.asn1.sec.SECNamedCurves;

/** The SEC 2 named curves, by OID. */
public final class SecCurves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(SECNamedCurves.getNames(), SECNamedCurves::getOID, SECNamedCurves::getByNameLazy);

    private SecCurves() {
    }
}
