/*
 * A SizePolicy that reports capacity -1, measures an array by its length, returns values unchanged
 * from identity and returns Integer.MAX_VALUE from saturatingAdd whatever its arguments.
 */
package unnamed;

public final class UnboundedSizer extends SizePolicy {
    public UnboundedSizer(int size) {
        super(size);
    }

    @Override
    public int getCapacity() {
        return -1;
    }

    @Override
    public int measure(Object[] array) {
        return array.length;
    }

    @Override
    public long saturatingAdd(long a, long b) {
        return 2147483647L;
    }

    @Override
    public long identity(long value) {
        return value;
    }
}
