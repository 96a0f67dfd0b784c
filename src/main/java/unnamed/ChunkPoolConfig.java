package unnamed;

/** Largest chunk kept in the chunk cache for reuse; larger ones are freed. */
public final class ChunkPoolConfig {
    public static final int maxCachedCapacity = SystemProperties.getInt(1 << 20, "io.netty.allocator.maxCachedChunkCapacity");

    private ChunkPoolConfig() {
    }
}
