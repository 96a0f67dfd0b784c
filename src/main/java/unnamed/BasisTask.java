package unnamed;

/**
 * The validity check a Basis carries. Mode 20 belongs to a basis built on the spot from one
 * service that is being confirmed: nothing outside can revoke it, so it always allows.
 */
public final class BasisTask implements Task {
    public final int mode;

    public BasisTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode != 20) {
            throw new IllegalStateException("BasisTask mode " + this.mode);
        }
        return Boolean.TRUE;
    }
}
