/*
 * Keeps a window size and mode for building codec sessions. openSession returns a ThreadLocalCache
 * with the mode for thread-local use and a BufferPool otherwise, and createSession builds a
 * SlotChunkFactory from both values. The no-argument constructor sets the window size to 4096.
 */
package unnamed;

public final class CodecFactory {
    public int windowSize;
    public int mode;

    public CodecFactory() {
        this.windowSize = 4096;
    }

    public Objects2 openSession(boolean threadLocal) {
        int i2 = this.mode;
        if (threadLocal) {
            return new ThreadLocalCache(i2);
        }
        return new BufferPool();
    }

    public SlotFactory createSession(ArenaBase entry) {
        return new SlotChunkFactory(entry, this.windowSize, this.mode);
    }

    public CodecFactory(int i2, int i3) {
        this.windowSize = i2;
        this.mode = i3;
    }

    public CodecFactory(int i2) {}
}
