package unnamed;

/**
 * A table of curve points under the names getSize, getPoint and lookupConstantTime.
 */
public abstract class AbstractLookupTable extends Curve25519Field {
    public abstract int getSize();

    public abstract CodeBlock getPoint(int index);

    public abstract CodeBlock lookupConstantTime(int index);

    @Override
    public final int rowCount() {
        return getSize();
    }

    @Override
    public final CodeBlock selectRow(int index) {
        return getPoint(index);
    }

    @Override
    public final CodeBlock selectConstantTime(int index) {
        return lookupConstantTime(index);
    }
}
