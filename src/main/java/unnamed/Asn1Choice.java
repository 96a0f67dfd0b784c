package unnamed;

/** An ASN.1 CHOICE: it encodes as the alternative it holds, with no tag of its own. */
public interface Asn1Choice {
}
