package unnamed;

import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;

/** CryptoPro object identifiers used by the public-key table. */
public final class CryptoProOids {
    public static final ObjectIdentifier gost2001 = oid(CryptoProObjectIdentifiers.gostR3410_2001);

    private CryptoProOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
