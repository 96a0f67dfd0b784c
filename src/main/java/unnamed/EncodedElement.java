package unnamed;

import java.util.Comparator;

/** A SET element with its DER encoding, for sorting the elements of a DER SET. */
public final class EncodedElement {
    /** Orders encodings as unsigned bytes, a shorter prefix first (X.690, 11.6). */
    public static final Comparator<EncodedElement> ENCODING_ORDER = (a, b) -> {
        byte[] x = a.encoding;
        byte[] y = b.encoding;
        int n = Math.min(x.length, y.length);
        for (int i = 0; i < n; i++) {
            int c = (x[i] & 0xFF) - (y[i] & 0xFF);
            if (c != 0) {
                return c;
            }
        }
        return x.length - y.length;
    };

    public final Asn1Item element;
    public final byte[] encoding;

    public EncodedElement(Asn1Item element, byte[] encoding) {
        this.element = element;
        this.encoding = encoding;
    }
}
