package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import org.bouncycastle.crypto.ec.CustomNamedCurves;

/** The curves the library implements with dedicated arithmetic, by OID. */
public final class CustomCurves {
    private CustomCurves() {
    }

    /** Their parameters, or null for an OID none of them has. */
    public static PrimaryValue byOid(ObjectIdentifier oid) {
        X9ECParametersHolder holder = CustomNamedCurves.getByOIDLazy(new ASN1ObjectIdentifier(oid.getId()));
        return holder == null ? null : new LibraryCurveHolder(holder).get();
    }
}
