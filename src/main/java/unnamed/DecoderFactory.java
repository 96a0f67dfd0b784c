/*
 * Pool subclass whose create wraps each handle it receives in a new SlicedNioBuffer.
 */
package unnamed;

public final class DecoderFactory extends Pool {
    public DecoderFactory() {
        super();
    }

    public DecoderFactory(int size) {
        super(size);
    }

    @Override
    public final Object create(ValueObserver handle) {
        return new SlicedNioBuffer(handle);
    }
}
