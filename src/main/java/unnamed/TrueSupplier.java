/*
 * Shared stateless function whose a() always returns Boolean.TRUE.
 */
package unnamed;

public final class TrueSupplier implements KotlinFunction0 {
    public static final TrueSupplier INSTANCE = new TrueSupplier();

    @Override
    public final Object a() {
        return Boolean.TRUE;
    }
}
