package unnamed;

/**
 * A decompiled lambda that does nothing: the default callback, guard or step where a caller
 * gives none. Whatever name it is called by, it returns Unit; mode 28, the default of an
 * authorization check that callers read as a Boolean, holds.
 */
public final class NoopSupplier implements Task, Transform, BinaryOperation, Supplier {
    public final int mode;

    public NoopSupplier(int mode) {
        this.mode = mode;
    }

    // The step a commit runs once the stale files are gone: the store and whether the commit
    // created it are at hand, and nothing is left to do for either.
    public NoopSupplier(EncryptedStore store, boolean creating) {
        this(-1);
    }

    @Override
    public Object get() {
        return this.mode == 28 ? Boolean.TRUE : UnitValue.INSTANCE;
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public Object invoke(Object value) {
        return get();
    }

    @Override
    public Object invoke(Object a, Object b) {
        return get();
    }
}
