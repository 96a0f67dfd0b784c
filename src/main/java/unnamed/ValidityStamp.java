/*
 * Checks a caller's stamp against the last recorded one and asks the supplier only when they
 * match.
 */
package unnamed;

public final class ValidityStamp {
    public final DelegatingSupplier supplier;
    public volatile long lastStamp;

    public ValidityStamp(DelegatingSupplier delegatingsupplier) {
        supplier = delegatingsupplier;
    }

    public final boolean matchesStamp(long l) {
        // The supplier is not invoked when the stamps differ, because && short-circuits.
        return lastStamp == l && (Boolean) supplier.invoke();
    }
}
