package unnamed;

/** Largest pooled buffer that goes back to its pool on release; larger ones are dropped. */
public final class PoolConfig {
    public static final int maxPooledCapacity = SystemProperties.getInt(1 << 20, "io.netty.recycler.maxPooledCapacity");

    private PoolConfig() {
    }
}
