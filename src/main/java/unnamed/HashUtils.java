package unnamed;

/**
 * ResourceUtils under another name, with the hash step and check its callers use.
 */
public abstract class HashUtils extends ResourceUtils {
    /** One step of a data-class hash: (hash of value + accumulated) * multiplier. */
    public static int addHash(Object value, int accumulated, int multiplier) {
        return (value.hashCode() + accumulated) * multiplier;
    }

    public static void check(boolean value) {
        ListFactory.require(value);
    }

    public static String concatAll(String a, String b, String c) {
        return a + b + c;
    }
}
