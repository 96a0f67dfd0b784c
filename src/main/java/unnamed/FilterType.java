/*
 * Two shared predicates exposed as Transforms: kind 0 tests whether the argument is a
 * ProtocolException2, and any other kind tests for a ClosedException. Each returns a boxed
 * Boolean, false for null.
 */
package unnamed;

public final class FilterType implements Transform {
    public static final FilterType PROTOCOL_EXCEPTION_FILTER = new FilterType(0);
    public static final FilterType CLOSED_EXCEPTION_FILTER = new FilterType(1);
    public final int kind;

    public FilterType(int i) {
        kind = i;
    }

    @Override
    public final Object apply(Object ref) {
        switch (kind) {
            case 0: {
                return Boolean.valueOf(ref instanceof ProtocolException2);
            }
            default: {
                return Boolean.valueOf(ref instanceof ClosedException);
            }
        }
    }
}
