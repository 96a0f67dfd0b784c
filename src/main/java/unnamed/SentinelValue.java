/*
 * Provides two distinct shared marker instances; a package-private constructor forwards a kind and
 * value to DelegatingHandler.
 */
package unnamed;

public final class SentinelValue extends DelegatingHandler {
    public static final SentinelValue UNSET_VALUE = new SentinelValue();
    public static final SentinelValue EMPTY_VALUE = new SentinelValue();

    public SentinelValue() {}

    SentinelValue(int kind, Object value) {
        super(kind, value);
    }
}
