package unnamed;

/**
 * Handle of a read loop: guesses the size of the next read buffer and keeps the bytes read so far.
 * threshold is the number of bytes the last read tried to fill and hint the total read in this loop.
 */
public abstract class BaseController extends CachePool {
    public final MessageReadConfig config;
    public int threshold;
    public int hint;
    public int lastBytesRead;

    public BaseController(MessageReadConfig config) {
        this.config = config;
    }

    /** The size of the next buffer to read into; a handle overrides this or getIndex. */
    public int nextSize() {
        return getIndex();
    }

    public int getIndex() {
        return nextSize();
    }

    public void onBytesRead(int bytes) {
        this.lastBytesRead = bytes;
        if (bytes > 0) {
            this.hint += bytes;
        }
    }

    public void onReadComplete() {
    }
}
