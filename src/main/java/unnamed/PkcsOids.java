package unnamed;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/** PKCS object identifiers of the public-key algorithms, from the library's registry. */
public final class PkcsOids {
    public static final ObjectIdentifier rsaEncryption = oid(PKCSObjectIdentifiers.rsaEncryption);
    public static final ObjectIdentifier rsassaPss = oid(PKCSObjectIdentifiers.id_RSASSA_PSS);
    public static final ObjectIdentifier dhKeyAgreement = oid(PKCSObjectIdentifiers.dhKeyAgreement);
    public static final ObjectIdentifier hashSignature = oid(PKCSObjectIdentifiers.id_alg_hss_lms_hashsig);

    private PkcsOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
