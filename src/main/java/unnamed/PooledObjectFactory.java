/*
 * A thread-local variable whose create builds a value by kind: 0 gives
 * ByteArrayConstants.allocate(1024), 1 a WeakHashMap of capacity 32, 2 a 1024-slot ByteBuffer
 * array, 3 a RingBufferPool, and any other kind a default WeakHashMap.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.WeakHashMap;

public final class PooledObjectFactory extends ThreadLocalVariable {
    public final int kind;

    public PooledObjectFactory(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object create() {
        switch (this.kind) {
            case 0:
                return ByteArrayConstants.allocate(1024);
            case 1:
                return new WeakHashMap(32);
            case 2:
                return new ByteBuffer[1024];
            case 3:
                return new RingBufferPool();
            default:
                return new WeakHashMap();
        }
    }
}
