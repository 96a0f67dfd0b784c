/*
 * Task that reads state from a CompositeStateStore; get returns source.readState() for every
 * index, since the zero case and the default case make the same call.
 */
package unnamed;

public final class KeyedSupplier implements Task {
    public final int index;
    public final CompositeStateStore source;

    public KeyedSupplier(CompositeStateStore source, int index) {
        this.index = index;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (index) {
            case 0: {
                return source.readState();
            }
            default: {
                return source.readState();
            }
        }
    }
}
