package unnamed;

/**
 * An ASN.1 string type: its value as text. Implementations name the method asString, hexString
 * or getHexString; each name answers with the one a class overrides.
 */
public interface Encodable {
    String[] STRING_NAMES = {"asString", "hexString", "getHexString"};

    default String asString() {
        return textOf(this);
    }

    default String hexString() {
        return textOf(this);
    }

    default String getHexString() {
        return textOf(this);
    }

    static String textOf(Encodable value) {
        for (String name : STRING_NAMES) {
            try {
                java.lang.reflect.Method m = value.getClass().getMethod(name);
                if (m.getDeclaringClass() != Encodable.class) {
                    return (String) Asn1Encodable.invoke(m, value);
                }
            } catch (NoSuchMethodException ignored) {
                // not under this name
            }
        }
        throw new IllegalStateException(value.getClass().getName() + " has no string form");
    }
}
