/*
 * Caches two values that subclass factories create on first request. Both getters synchronize on
 * the instance, so a factory is not run twice at the same time. A null result is not cached, so
 * the next call runs that factory again.
 */
package unnamed;

public abstract class LazyPair {
    public CurveBase secondary;
    public PrimaryValue primary;

    public abstract CurveBase createSecondary();

    public abstract PrimaryValue createPrimary();

    public LazyPair() {
    }

    public final synchronized CurveBase getSecondary() {
        CurveBase value = this.secondary;
        if (value == null) {
            value = createSecondary();
            this.secondary = value;
        }
        return value;
    }

    /** The domain parameters, under the name the curve tables call them by. */
    public final PrimaryValue get() {
        return getPrimary();
    }

    public final synchronized PrimaryValue getPrimary() {
        PrimaryValue value = this.primary;
        if (value == null) {
            value = createPrimary();
            this.primary = value;
        }
        return value;
    }
}
