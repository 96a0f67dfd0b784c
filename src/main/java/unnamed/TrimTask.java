package unnamed;

/** Run periodically on an event loop: trims the cache of the thread it runs on. */
public final class TrimTask implements Runnable {
    public final ByteBufCache owner;

    public TrimTask(ByteBufCache owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Object cache = owner.threadCache.get();
        if (cache != null) {
            ((Cache) cache).trim();
        }
    }
}
