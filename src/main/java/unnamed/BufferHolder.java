/*
 * Mutable holder that pairs a ValueObserver source with its metadata, a buffer, and a mark that
 * starts at -1.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BufferHolder {
    public final ValueObserver source;
    public CacheEntry metadata;
    public ByteBuffer buffer;
    public long mark = -1;

    public BufferHolder(ValueObserver source) {
        this.source = source;
    }
}
