package unnamed;

/**
 * Holds the component that hosts trust changes (the persona connection), made on first use by its
 * factory and kept afterwards.
 */
public final class TrustHost implements Task {
    public final Task factory;
    public Object value;

    public TrustHost(Task factory) {
        this.factory = factory;
    }

    @Override
    public synchronized Object get() {
        if (this.value == null) {
            this.value = this.factory.get();
        }
        return this.value;
    }
}
