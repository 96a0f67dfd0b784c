package unnamed;

import java.util.Comparator;

/** A SET element with its DER encoding, for sorting the elements of a DER SET. */
public final class EncodedElement {
    /** Orders encodings as unsigned bytes, a shorter prefix first (X.690, 11.6). */
    public static final Comparator ENCODING_ORDER = new KeyOrder(3);

    public final Asn1Item element;
    public final byte[] encoding;

    public EncodedElement(Asn1Item element, byte[] encoding) {
        this.element = element;
        this.encoding = encoding;
    }
}
