package unnamed;

/** The allocator a pooled buffer and its session factory are made with; they hold it as a type only. */
public class BufferAllocator {
}
