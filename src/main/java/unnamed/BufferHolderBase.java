/*
 * Base for buffer wrappers whose state and lifetime belong entirely to whatever unwrap() returns.
 * Subclasses supply unwrap() and may override the non-final hooks ending in 0 or Self. The public
 * methods that call those hooks stay final, so the entry points cannot be bypassed.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Forwards state queries and reference-count calls to unwrap(). retain and touch return this
 * wrapper rather than the delegate, so callers keep holding the wrapper.
 */
public abstract class BufferHolderBase extends ByteBufBase {

    public BufferHolderBase(int w) {
        super(w);
    }

    @Override
    public final AbstractByteBuf touch() {
        return touchSelf();
    }

    @Override
    public final AbstractByteBuf touch(Object obj) {
        return touchWith(obj);
    }

    @Override
    public final AbstractByteBuf retain() {
        return retainSelf();
    }

    @Override
    public final boolean isAccessible() {
        return isAccessible0();
    }

    /**
     * Overridable hook behind the final isAccessible. By default it answers with the delegate's
     * own state.
     */
    public boolean isAccessible0() {
        return unwrap().isAccessible();
    }

    @Override
    public boolean isReadOnly() {
        return unwrap().isReadOnly();
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        // Index and length are passed through unchanged, so they are read in the delegate's index
        // space.
        return unwrap().nioBuffer(index, length);
    }

    @Override
    public final boolean release() {
        return release0();
    }

    /**
     * The wrapper keeps no count of its own here. Releasing it releases the delegate, and the
     * result is true exactly when the delegate reports true.
     */
    public boolean release0() {
        return unwrap().release();
    }

    @Override
    public final int refCount() {
        return refCount0();
    }

    public int refCount0() {
        return unwrap().refCount();
    }

    /**
     * The delegate's return value is discarded. Only its reference count changes.
     */
    public AbstractByteBuf retainSelf() {
        unwrap().retain();
        return this;
    }

    public AbstractByteBuf touchSelf() {
        unwrap().touch();
        return this;
    }

    public AbstractByteBuf touchWith(Object o) {
        unwrap().touch(o);
        return this;
    }

    @Override
    public boolean isContiguous() {
        return unwrap().isContiguous();
    }
}
