package unnamed;

/**
 * Running count of the bytes an allocator has handed out.
 */
public final class MemoryUsage {
    public final LongCounter2 value = ByteArrayConstants.newCounter();
}
