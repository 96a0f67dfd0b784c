package unnamed;

/** Base of the pooled allocators (ByteBufCache), whose arenas (DirectBufferAllocator) take it as their parent. */
public class PooledAllocator extends BufferAllocator {
}
