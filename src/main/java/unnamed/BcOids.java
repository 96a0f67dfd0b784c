package unnamed;

import org.bouncycastle.asn1.bc.BCObjectIdentifiers;

/** Post-quantum object identifiers of the library's own arc (SPHINCS+, Dilithium, Kyber) used by the public-key table. */
public final class BcOids {
    public static final ObjectIdentifier extraParam1 = oid(BCObjectIdentifiers.sphincsPlus_sha2_128s);
    public static final ObjectIdentifier extraParam2 = oid(BCObjectIdentifiers.sphincsPlus_sha2_128f);
    public static final ObjectIdentifier extraParam3 = oid(BCObjectIdentifiers.sphincsPlus_sha2_192s);
    public static final ObjectIdentifier extraParam4 = oid(BCObjectIdentifiers.sphincsPlus_sha2_192f);
    public static final ObjectIdentifier extraParam5 = oid(BCObjectIdentifiers.sphincsPlus_sha2_256s);
    public static final ObjectIdentifier extraParam6 = oid(BCObjectIdentifiers.sphincsPlus_sha2_256f);
    public static final ObjectIdentifier extraParam7 = oid(BCObjectIdentifiers.sphincsPlus_shake_128s);
    public static final ObjectIdentifier extraParam8 = oid(BCObjectIdentifiers.sphincsPlus_shake_128f);
    public static final ObjectIdentifier extraParam9 = oid(BCObjectIdentifiers.sphincsPlus_shake_192s);
    public static final ObjectIdentifier extraParam10 = oid(BCObjectIdentifiers.sphincsPlus_shake_192f);
    public static final ObjectIdentifier extraParam11 = oid(BCObjectIdentifiers.sphincsPlus_shake_256s);
    public static final ObjectIdentifier extraParam12 = oid(BCObjectIdentifiers.sphincsPlus_shake_256f);
    public static final ObjectIdentifier extraParam13 = oid(BCObjectIdentifiers.sphincsPlus_sha2_128s_r3);
    public static final ObjectIdentifier extraParam14 = oid(BCObjectIdentifiers.sphincsPlus_sha2_128f_r3);
    public static final ObjectIdentifier extraParam15 = oid(BCObjectIdentifiers.sphincsPlus_sha2_192s_r3);
    public static final ObjectIdentifier extraParam16 = oid(BCObjectIdentifiers.sphincsPlus_sha2_192f_r3);
    public static final ObjectIdentifier extraParam17 = oid(BCObjectIdentifiers.sphincsPlus_sha2_256s_r3);
    public static final ObjectIdentifier extraParam18 = oid(BCObjectIdentifiers.sphincsPlus_sha2_256f_r3);
    public static final ObjectIdentifier extraParam19 = oid(BCObjectIdentifiers.sphincsPlus_shake_128s_r3);
    public static final ObjectIdentifier extraParam20 = oid(BCObjectIdentifiers.sphincsPlus_shake_128f_r3);
    public static final ObjectIdentifier extraParam21 = oid(BCObjectIdentifiers.sphincsPlus_shake_192s_r3);
    public static final ObjectIdentifier extraParam22 = oid(BCObjectIdentifiers.sphincsPlus_shake_192f_r3);
    public static final ObjectIdentifier extraParam23 = oid(BCObjectIdentifiers.sphincsPlus_shake_256s_r3);
    public static final ObjectIdentifier extraParam24 = oid(BCObjectIdentifiers.sphincsPlus_shake_256f_r3);
    public static final ObjectIdentifier kind13Param1 = oid(BCObjectIdentifiers.dilithium2);
    public static final ObjectIdentifier kind13Param2 = oid(BCObjectIdentifiers.dilithium3);
    public static final ObjectIdentifier kind13Param3 = oid(BCObjectIdentifiers.dilithium5);
    public static final ObjectIdentifier kind13Param4 = oid(BCObjectIdentifiers.dilithium2_aes);
    public static final ObjectIdentifier kind13Param5 = oid(BCObjectIdentifiers.dilithium3_aes);
    public static final ObjectIdentifier kind13Param6 = oid(BCObjectIdentifiers.dilithium5_aes);
    public static final ObjectIdentifier kind14Param1 = oid(BCObjectIdentifiers.kyber512);
    public static final ObjectIdentifier kind14Param2 = oid(BCObjectIdentifiers.kyber768);
    public static final ObjectIdentifier kind14Param3 = oid(BCObjectIdentifiers.kyber1024);

    private BcOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
