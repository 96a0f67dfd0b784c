package unnamed;

/**
 * A value provider picked by mode. Mode 15 is the monotonic time source a client context hands to
 * its live backends: System.nanoTime, boxed.
 */
public final class ProviderFn implements Task {
    public final Object target;
    public final int mode;

    public ProviderFn(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 15:
                return System.nanoTime();
            default:
                throw new IllegalStateException("No provider for mode " + this.mode);
        }
    }
}
