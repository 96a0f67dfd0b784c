package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The default style of X.500 names: the usual short names of the attribute types (CN, O, ...),
 * values written as RFC 4514 strings, and names compared on canonical values, RDN by RDN.
 */
public final class ConverterForm extends ListFactory implements AttributeForm {
    public static final ConverterForm INSTANCE = new ConverterForm();

    /** Attribute type to its short name. */
    public final Hashtable names = new Hashtable();

    private ConverterForm() {
        name("2.5.4.3", "CN");
        name("2.5.4.6", "C");
        name("2.5.4.10", "O");
        name("2.5.4.11", "OU");
        name("2.5.4.7", "L");
        name("2.5.4.8", "ST");
        name("2.5.4.9", "STREET");
        name("2.5.4.5", "SERIALNUMBER");
        name("2.5.4.12", "T");
        name("2.5.4.4", "SURNAME");
        name("2.5.4.42", "GIVENNAME");
        name("2.5.4.43", "INITIALS");
        name("2.5.4.46", "DN");
        name("1.2.840.113549.1.9.1", "E");
        name("0.9.2342.19200300.100.1.25", "DC");
        name("0.9.2342.19200300.100.1.1", "UID");
    }

    private void name(String oid, String shortName) {
        this.names.put(new ObjectIdentifier(oid), shortName);
    }

    /** A name style multiplies no points. */
    @Override
    public CodeBlock scalarMultiply(CodeBlock point, BigInteger k) {
        throw new UnsupportedOperationException();
    }

    /**
     * Equal names have as many RDNs, each equal to one of the other's; the other is read in
     * reverse when the first RDNs start with different attribute types.
     */
    @Override
    public boolean areEqual(AttributeSequence first, AttributeSequence second) {
        ContentHolder[] these = first.elements;
        ContentHolder[] others = second.elements.clone();
        if (these.length != others.length) {
            return false;
        }
        boolean reverse = false;
        if (these.length > 0) {
            SequenceObject a = these[0].getFirst();
            SequenceObject b = others[0].getFirst();
            reverse = a != null && b != null && !a.version.equals(b.version);
        }
        for (ContentHolder rdn : these) {
            boolean found = false;
            for (int j = 0; j < others.length && !found; j++) {
                int k = reverse ? others.length - 1 - j : j;
                if (others[k] != null && rdnEqual(rdn, others[k])) {
                    others[k] = null;
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean rdnEqual(ContentHolder a, ContentHolder b) {
        SequenceObject[] left = a.getAll();
        SequenceObject[] right = b.getAll();
        if (left.length != right.length) {
            return false;
        }
        for (int i = 0; i < left.length; i++) {
            if (!left[i].version.equals(right[i].version)
                    || !canonicalString(left[i].payload).equals(canonicalString(right[i].payload))) {
                return false;
            }
        }
        return true;
    }

    /** The value as an RFC 4514 string: text escaped, anything else as '#' and its DER in hex. */
    public static String valueToString(Asn1Item value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Encodable) {
            String text = ((Encodable) value).asString();
            if (text.startsWith("#")) {
                sb.append('\\');
            }
            sb.append(text);
        } else {
            try {
                sb.append('#').append(org.bouncycastle.util.encoders.Hex.toHexString(value.toASN1Primitive().getEncoded()));
            } catch (IOException e) {
                throw new IllegalArgumentException("Other value has no encoded form", e);
            }
            return sb.toString();
        }
        int start = sb.length() - ((Encodable) value).asString().length();
        for (int i = sb.length() - 1; i >= start; i--) {
            if (",\"\\+=<>;".indexOf(sb.charAt(i)) >= 0) {
                sb.insert(i, '\\');
            }
        }
        // Leading and trailing spaces are escaped too.
        if (sb.length() > 0 && sb.charAt(0) == ' ') {
            sb.insert(0, '\\');
        }
        if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ' ' && !(sb.length() == 2 && sb.charAt(0) == '\\')) {
            sb.insert(sb.length() - 1, '\\');
        }
        return sb.toString();
    }

    /** The value for comparing: lower case, trimmed, with runs of spaces as one. */
    public static String canonicalString(Asn1Item value) {
        String text = valueToString(value).toLowerCase(Locale.ROOT).trim();
        StringBuilder sb = new StringBuilder(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                if (!space) {
                    sb.append(c);
                }
                space = true;
            } else {
                sb.append(c);
                space = false;
            }
        }
        return sb.toString();
    }

    /** Appends type=value, the type by its short name where the table has one. */
    public static void appendTypeAndValue(StringBuilder sb, SequenceObject typeAndValue, Hashtable names) {
        String shortName = (String) names.get(typeAndValue.version);
        sb.append(shortName != null ? shortName : typeAndValue.version.getId());
        sb.append('=');
        sb.append(valueToString(typeAndValue.payload));
    }
}
