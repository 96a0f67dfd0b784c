package unnamed;

/** Release step that zeroes a byte array nobody will show any more. */
public final class BytesCallback implements Transform, Task {
    public final byte[] bytes;
    public final int code;

    public BytesCallback(byte[] bytes, int code) {
        this.bytes = bytes;
        this.code = code;
    }

    @Override
    public final Object invoke(Object value) {
        return invoke();
    }

    @Override
    public final Object invoke() {
        java.util.Arrays.fill(bytes, (byte) 0);
        return Unit.INSTANCE;
    }
}
