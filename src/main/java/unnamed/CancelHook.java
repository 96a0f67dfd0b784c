package unnamed;

/**
 * Decompiled cancel callbacks picked by mode. Mode 25 belongs to an operation that was refused at
 * once (the context was busy): its future has already failed, so cancelling has nothing to stop.
 */
public final class CancelHook implements Supplier {
    public final int mode;

    public CancelHook(int mode) {
        this.mode = mode;
    }

    @Override
    public Object get() {
        switch (this.mode) {
            case 25:
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("CancelHook mode " + this.mode);
        }
    }
}
