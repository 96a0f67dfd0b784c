package unnamed;

import org.bouncycastle.internal.asn1.rosstandart.RosstandartObjectIdentifiers;

/** Rosstandart (GOST 2012) object identifiers used by the public-key table. */
public final class RosstandartOids {
    public static final ObjectIdentifier gost2012Key256 = oid(RosstandartObjectIdentifiers.id_tc26_gost_3410_12_256);
    public static final ObjectIdentifier gost2012Key512 = oid(RosstandartObjectIdentifiers.id_tc26_gost_3410_12_512);

    private RosstandartOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
