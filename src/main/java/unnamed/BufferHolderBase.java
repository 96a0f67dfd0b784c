package unnamed;

import java.nio.ByteBuffer;

/**
 * Forwards state queries and reference-count calls to getDelegate(). retain and touch return this
 * wrapper rather than the delegate, so callers keep holding the wrapper.
 */
public abstract class BufferHolderBase extends Buffer2 {

    public BufferHolderBase(int w) {
        super(w);
    }

    @Override
    public final BufferHolder touch() {
        return touchSelf();
    }

    @Override
    public final BufferHolder touch(Object obj) {
        return touchWith(obj);
    }

    @Override
    public final BufferHolder retain() {
        return retainSelf();
    }

    @Override
    public final boolean isDirect() {
        return delegateIsDirect();
    }

    /**
     * The public methods are final and call overridable hooks like this one. Subclasses change
     * behaviour through the hooks.
     */
    public boolean delegateIsDirect() {
        return getDelegate().isDirect();
    }

    @Override
    public final boolean isReadOnly() {
        return getDelegate().isReadOnly();
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        return getDelegate().nioBuffer(index, length);
    }

    @Override
    public final boolean isReadable() {
        return delegateIsReadable();
    }

    public boolean delegateIsReadable() {
        return getDelegate().isReadable();
    }

    @Override
    public final int capacity() {
        return delegateCapacity();
    }

    public int delegateCapacity() {
        return getDelegate().capacity();
    }

    public BufferHolder retainSelf() {
        getDelegate().retain();
        return this;
    }

    public BufferHolder touchSelf() {
        getDelegate().touch();
        return this;
    }

    public BufferHolder touchWith(Object o) {
        getDelegate().touch(o);
        return this;
    }

    @Override
    public boolean hasMemoryAddress() {
        return getDelegate().hasMemoryAddress();
    }
}
