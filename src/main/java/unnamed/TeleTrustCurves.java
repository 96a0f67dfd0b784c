package unnamed;

import java.util.Hashtable;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;

/** The TeleTrusT (Brainpool) named curves, by OID. */
public final class TeleTrustCurves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(TeleTrusTNamedCurves.getNames(), TeleTrusTNamedCurves::getOID, TeleTrusTNamedCurves::getByNameLazy);

    private TeleTrustCurves() {
    }
}
