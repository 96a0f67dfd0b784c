package unnamed;

/**
 * Decompiled predicate lambda bound to one object; mode 27 tells whether a private object of the
 * vault is still listed, that is not withdrawn.
 */
public final class BoundPredicate implements Transform {
    public final int mode;
    public final Object bound;

    public BoundPredicate(int mode, Object bound) {
        this.mode = mode;
        this.bound = bound;
    }

    @Override
    public Object invoke(Object value) {
        return Boolean.valueOf(!((PrivateVault) this.bound).withdrawn.contains(((ImageSource2) value).id));
    }
}
