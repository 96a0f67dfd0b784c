package unnamed;

/**
 * A bound reference to one no-argument member, used as a store's key check or a roster source.
 * The last constructor argument picks the member: 27 and 28 SocialTableManager.isCurrent(), 29
 * KeyTriple.get() (the cached verified table roster).
 */
public final class StateReference extends FunctionReference implements Task, Supplier {
    public final int selector;

    public StateReference(int arity, Object receiver, Class owner, String name, String signature, int selector) {
        super(arity, receiver, owner, name, signature);
        this.selector = selector;
    }

    @Override
    public final Object get() {
        switch (selector) {
            case 27:
            case 28:
                return ((SocialTableManager) this.receiver).isCurrent();
            default:
                return ((KeyTriple) this.receiver).get();
        }
    }
}
