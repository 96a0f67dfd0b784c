package unnamed;

/**
 * A listener on a table's content, picked by mode. Mode 3 belongs to the thumbnail cache: a
 * change seen under the generation it was made for starts a load run, or asks the running one to
 * go again; a change under an older generation is ignored.
 */
public final class StoreListener implements Runnable {
    public final Object owner;
    public final long generation;
    public final int mode;

    public StoreListener(Object owner, long generation, int mode) {
        this.owner = owner;
        this.generation = generation;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode != 3) {
            throw new IllegalStateException("No store listener for mode " + mode);
        }
        ThumbnailCache cache = (ThumbnailCache) owner;
        synchronized (cache) {
            if (cache.generation != generation || cache.currentSession == null) {
                return;
            }
            if (cache.executing) {
                cache.pendingRerun = true;
                return;
            }
            cache.executing = true;
            cache.pendingRerun = false;
        }
        try {
            cache.executor.execute(new ActionRunnable(27, cache));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            synchronized (cache) {
                cache.executing = false;
            }
        }
    }
}
