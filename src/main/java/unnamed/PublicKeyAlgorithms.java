/*
 * Maps public-key algorithm OIDs to KeyInfoConverter instances, each built with an int kind, in a
 * table filled once at class load. fromPublicKeyData decodes ASN.1 bytes into a PublicKeyInfo and
 * passes it to fromPublicKeyInfo. That method finds the converter by the key's algorithm OID and
 * returns whatever the converter builds. Many OIDs share a kind, but each explicit put creates its
 * own converter instance.
 */
package unnamed;

import java.util.HashMap;

public abstract class PublicKeyAlgorithms {
    /**
     * Raw HashMap that only the static block below writes. Class initialization finishes before
     * either static method can run, so every lookup sees the full table. Lookup relies on the
     * keys' equals and hashCode.
     */
    public static final HashMap ALGORITHM_FACTORIES = new HashMap<>();

    static {
        // The three RSA identifiers all get kind 15; further down, both DSA identifiers get 3.
        ALGORITHM_FACTORIES.put(PkcsOids.rsaEncryption, new KeyInfoConverter(15));
        ALGORITHM_FACTORIES.put(PkcsOids.rsassaPss, new KeyInfoConverter(15));
        ALGORITHM_FACTORIES.put(X509Oids.rsaAlgorithm, new KeyInfoConverter(15));
        ALGORITHM_FACTORIES.put(X9Oids.dhPublicNumber, new KeyInfoConverter(2));
        ALGORITHM_FACTORIES.put(PkcsOids.dhKeyAgreement, new KeyInfoConverter(1));
        ALGORITHM_FACTORIES.put(X9Oids.dsa, new KeyInfoConverter(3));
        ALGORITHM_FACTORIES.put(OiwOids.dsaWithSha1, new KeyInfoConverter(3));
        ALGORITHM_FACTORIES.put(OiwOids.elGamal, new KeyInfoConverter(8));
        ALGORITHM_FACTORIES.put(X9Oids.ecPublicKey, new KeyInfoConverter(5));
        // Both GOST 2012 key sizes map to kind 11, and both DSTU 4145 byte orders map to kind 4.
        ALGORITHM_FACTORIES.put(CryptoProOids.gost2001, new KeyInfoConverter(10));
        ALGORITHM_FACTORIES.put(RosstandartOids.gost2012Key256, new KeyInfoConverter(11));
        ALGORITHM_FACTORIES.put(RosstandartOids.gost2012Key512, new KeyInfoConverter(11));
        ALGORITHM_FACTORIES.put(UaOids.dstu4145BigEndian, new KeyInfoConverter(4));
        ALGORITHM_FACTORIES.put(UaOids.dstu4145LittleEndian, new KeyInfoConverter(4));
        ALGORITHM_FACTORIES.put(EdecOids.x25519, new KeyInfoConverter(17));
        ALGORITHM_FACTORIES.put(EdecOids.x448, new KeyInfoConverter(18));
        ALGORITHM_FACTORIES.put(EdecOids.ed25519, new KeyInfoConverter(6));
        ALGORITHM_FACTORIES.put(EdecOids.ed448, new KeyInfoConverter(7));
        // Parameter-set OIDs are grouped by kind: six map to 13, three to 14, and eight to 9.
        ALGORITHM_FACTORIES.put(BcOids.kind13Param1, new KeyInfoConverter(13));
        ALGORITHM_FACTORIES.put(BcOids.kind13Param2, new KeyInfoConverter(13));
        ALGORITHM_FACTORIES.put(BcOids.kind13Param3, new KeyInfoConverter(13));
        ALGORITHM_FACTORIES.put(BcOids.kind13Param4, new KeyInfoConverter(13));
        ALGORITHM_FACTORIES.put(BcOids.kind13Param5, new KeyInfoConverter(13));
        ALGORITHM_FACTORIES.put(BcOids.kind13Param6, new KeyInfoConverter(13));
        ALGORITHM_FACTORIES.put(BcOids.kind14Param1, new KeyInfoConverter(14));
        ALGORITHM_FACTORIES.put(BcOids.kind14Param2, new KeyInfoConverter(14));
        ALGORITHM_FACTORIES.put(BcOids.kind14Param3, new KeyInfoConverter(14));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param1, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param2, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param3, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param4, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param5, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param6, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param7, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(NistOids.kind9Param8, new KeyInfoConverter(9));
        ALGORITHM_FACTORIES.put(PkcsOids.hashSignature, new KeyInfoConverter(12));
        // Kind 19 is shared by six identifiers drawn from three OID classes.
        ALGORITHM_FACTORIES.put(PqcOids.kind19Param1, new KeyInfoConverter(19));
        ALGORITHM_FACTORIES.put(PqcOids.kind19Param2, new KeyInfoConverter(19));
        ALGORITHM_FACTORIES.put(EcOids.ecOidFirst, new KeyInfoConverter(19));
        ALGORITHM_FACTORIES.put(EcOids.ecOidSecond, new KeyInfoConverter(19));
        ALGORITHM_FACTORIES.put(IsaraOids.kind19Param1, new KeyInfoConverter(19));
        ALGORITHM_FACTORIES.put(IsaraOids.kind19Param2, new KeyInfoConverter(19));
        // These 24 keys get no converter here: each is handed, together with the map, to
        // ResourceUtils.putNewBuffer, which decides what is stored for it.
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam1);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam2);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam3);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam4);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam5);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam6);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam7);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam8);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam9);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam10);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam11);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam12);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam13);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam14);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam15);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam16);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam17);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam18);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam19);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam20);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam21);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam22);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam23);
        ResourceUtils.putNewBuffer(ALGORITHM_FACTORIES, BcOids.extraParam24);
        // Sixteen NIST identifiers map to kind 0. A later put with a key equal to an earlier one
        // replaces that converter, so order matters only for equal keys.
        ALGORITHM_FACTORIES.put(NistOids.kind0Param1, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param2, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param3, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param4, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param5, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param6, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param7, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param8, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param9, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param10, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param11, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param12, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param13, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param14, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param15, new KeyInfoConverter(0));
        ALGORITHM_FACTORIES.put(NistOids.kind0Param16, new KeyInfoConverter(0));
    }

    /**
     * A null array fails with NullPointerException on length. An empty one goes to
     * ErrorReporter.throwMessage, and the null after it is returned only if that call returns.
     */
    public static FlagOption fromPublicKeyData(byte[] keyInfoData) {
        if (keyInfoData.length != 0) {
            PublicKeyInfo subPubKeyInfo = PublicKeyInfo.fromObject(Asn1Object.fromByteArray(keyInfoData));
            return fromPublicKeyInfo(subPubKeyInfo);
        }
        ErrorReporter.throwMessage("keyInfoData array empty");
        return null;
    }

    /**
     * The converter is found by the OID inside the key's algorithm identifier. An unknown OID goes
     * to ThrowHelpers.throwIoWithValue together with that OID, and a null keyInfo goes to
     * ErrorReporter.throwMessage. In both cases null is returned only if the reporting call
     * returns.
     */
    public static FlagOption fromPublicKeyInfo(PublicKeyInfo keyInfo) {
        if (keyInfo != null) {
            AlgorithmIdentifier subjectPublicKeyInfoKeyId = keyInfo.algorithm;
            KeyInfoConverter converter = (KeyInfoConverter) ALGORITHM_FACTORIES.get(subjectPublicKeyInfoKeyId.algorithm);
            if (converter != null) {
                return converter.convert(keyInfo);
            }
            ThrowHelpers.throwIoWithValue(subjectPublicKeyInfoKeyId.algorithm, "algorithm identifier in public key not recognised: ");
            return null;
        }
        ErrorReporter.throwMessage("keyInfo argument null");
        return null;
    }
}
