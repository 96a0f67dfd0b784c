package unnamed;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;

/** The OIDs of the Chinese national curves: SM2 and the two WAPI names of the 192-bit curve. */
public final class CurveParams {
    public static final ObjectIdentifier SM2P256V1 = new ObjectIdentifier(GMObjectIdentifiers.sm2p256v1.getId());
    public static final ObjectIdentifier WAPIP192V1 = new ObjectIdentifier(GMObjectIdentifiers.wapip192v1.getId());
    public static final ObjectIdentifier WAPI192V1 = new ObjectIdentifier(GMObjectIdentifiers.wapi192v1.getId());

    private CurveParams() {
    }
}
