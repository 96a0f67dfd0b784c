package unnamed;

/** Direct buffer whose ByteBuffers subclasses allocate and free themselves; reads and writes as in AbstractDirectAllocator. */
public class AbstractPooledAllocator extends AbstractDirectAllocator {
    public AbstractPooledAllocator(BufferAllocator alloc, int initialCapacity, int maxCapacity, boolean flag) {
        super(alloc, initialCapacity, maxCapacity, flag);
    }
}
