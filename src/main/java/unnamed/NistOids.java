package unnamed;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/** NIST SLH-DSA object identifiers (pure and pre-hash) of the public-key table. */
public final class NistOids {
    public static final ObjectIdentifier kind0Param1 = oid(NISTObjectIdentifiers.id_slh_dsa_sha2_128s);
    public static final ObjectIdentifier kind0Param2 = oid(NISTObjectIdentifiers.id_slh_dsa_sha2_128f);
    public static final ObjectIdentifier kind0Param3 = oid(NISTObjectIdentifiers.id_slh_dsa_sha2_192s);
    public static final ObjectIdentifier kind0Param4 = oid(NISTObjectIdentifiers.id_slh_dsa_sha2_192f);
    public static final ObjectIdentifier kind0Param5 = oid(NISTObjectIdentifiers.id_slh_dsa_sha2_256s);
    public static final ObjectIdentifier kind0Param6 = oid(NISTObjectIdentifiers.id_slh_dsa_sha2_256f);
    public static final ObjectIdentifier kind0Param7 = oid(NISTObjectIdentifiers.id_slh_dsa_shake_128s);
    public static final ObjectIdentifier kind0Param8 = oid(NISTObjectIdentifiers.id_slh_dsa_shake_128f);
    public static final ObjectIdentifier kind0Param9 = oid(NISTObjectIdentifiers.id_slh_dsa_shake_192s);
    public static final ObjectIdentifier kind0Param10 = oid(NISTObjectIdentifiers.id_slh_dsa_shake_192f);
    public static final ObjectIdentifier kind0Param11 = oid(NISTObjectIdentifiers.id_slh_dsa_shake_256s);
    public static final ObjectIdentifier kind0Param12 = oid(NISTObjectIdentifiers.id_slh_dsa_shake_256f);
    public static final ObjectIdentifier kind0Param13 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_sha2_128s_with_sha256);
    public static final ObjectIdentifier kind0Param14 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_sha2_128f_with_sha256);
    public static final ObjectIdentifier kind0Param15 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_sha2_192s_with_sha512);
    public static final ObjectIdentifier kind0Param16 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_sha2_192f_with_sha512);
    public static final ObjectIdentifier kind9Param1 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_sha2_256s_with_sha512);
    public static final ObjectIdentifier kind9Param2 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_sha2_256f_with_sha512);
    public static final ObjectIdentifier kind9Param3 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_shake_128s_with_shake128);
    public static final ObjectIdentifier kind9Param4 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_shake_128f_with_shake128);
    public static final ObjectIdentifier kind9Param5 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_shake_192s_with_shake256);
    public static final ObjectIdentifier kind9Param6 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_shake_192f_with_shake256);
    public static final ObjectIdentifier kind9Param7 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_shake_256s_with_shake256);
    public static final ObjectIdentifier kind9Param8 = oid(NISTObjectIdentifiers.id_hash_slh_dsa_shake_256f_with_shake256);

    private NistOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
