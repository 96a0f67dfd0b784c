package unnamed;

import java.util.Hashtable;
import org.bouncycastle.asn1.anssi.ANSSINamedCurves;

/** The ANSSI named curves, by OID. */
public final class AnssiCurves {
    public static final Hashtable BY_OID = LibraryCurveHolder.table(ANSSINamedCurves.getNames(), ANSSINamedCurves::getOID, ANSSINamedCurves::getByNameLazy);

    private AnssiCurves() {
    }
}
