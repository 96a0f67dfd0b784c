package unnamed;

/** Base of the ASN.1 structures that build their primitive form on demand (toAsn1Object). */
public abstract class Encryptor extends Asn1Encodable {
}
