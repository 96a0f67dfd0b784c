/*
 * Holds a cache and evicts it when the holder is finalized. The eviction does not happen if clear
 * has already nulled the cache.
 */
package unnamed;

public final class CacheHolder {

    /**
     * Volatile, so a clear on one thread is seen by the finalizer thread.
     */
    private volatile Cache cache;

    public CacheHolder(Cache cache) {
        this.cache = cache;
    }

    public static void clear(CacheHolder holder) {
        holder.cache = null;
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            // The field is read once and nulled before eviction, so evict(true) runs at most once
            // per holder even if finalize were called twice.
            Cache cache = this.cache;
            this.cache = null;

            if (cache != null) {
                cache.evict(true);
            }
        }
    }
}
