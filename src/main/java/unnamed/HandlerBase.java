package unnamed;

import java.util.ArrayDeque;

/**
 * A queue of buffers, each optionally followed by the listener to tell when it has been written,
 * from which any number of bytes can be taken at once: remove joins the buffers it takes
 * (mergeBuffers, merge) and passes their listeners on to the promise of the joined write.
 * Subclasses choose how buffers are joined.
 */
public class HandlerBase {
    public final Object owner;
    public final ArrayDeque<Object> entries;
    public int readableBytes;

    public HandlerBase() {
        this(null, 4);
    }

    public HandlerBase(Object owner, int initSize) {
        this.owner = owner;
        this.entries = new ArrayDeque<>(initSize);
    }

    /** A listener that completes promise as the write it is added to completes, or null for none. */
    public static CompletionListener toListener(WritePromise writePromise) {
        if (!(writePromise instanceof Completion)) {
            return null;
        }
        return new CompletionCallback(4, writePromise);
    }

    /** Queues buf, and listener (if any) to be told once buf is written. */
    public final void add(AbstractByteBuf buf, CompletionListener listener) {
        entries.add(buf);
        if (listener != null) {
            entries.add(listener);
        }
        incrementReadableBytes(buf.readableBytes());
    }

    public final void incrementReadableBytes(int increment) {
        int next = readableBytes + increment;
        if (next < readableBytes) {
            throw new IllegalStateException("buffer queue length overflow: " + readableBytes + " + " + increment);
        }
        readableBytes = next;
    }

    public final boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Takes up to bytes bytes from the head of the queue as one buffer; the listeners of the
     * buffers taken are added to aggregatePromise. An empty queue gives emptyResult().
     */
    public final AbstractByteBuf remove(Object alloc, int bytes, OutboundPromise aggregatePromise) {
        if (bytes < 0) {
            throw new IllegalArgumentException("bytes: " + bytes + " (expected: >= 0)");
        }
        if (entries.isEmpty()) {
            return emptyResult();
        }
        bytes = Math.min(bytes, readableBytes);
        int originalBytes = bytes;
        AbstractByteBuf toReturn = null;
        AbstractByteBuf entryBuffer = null;
        try {
            for (;;) {
                Object entry = entries.poll();
                if (entry == null) {
                    break;
                }
                if (entry instanceof CompletionListener) {
                    aggregatePromise.addListener((CompletionListener) entry);
                    continue;
                }
                entryBuffer = (AbstractByteBuf) entry;
                int bufferBytes = entryBuffer.readableBytes();
                if (bufferBytes > bytes) {
                    // Only part of this buffer is taken; the rest stays at the head.
                    entries.addFirst(entryBuffer);
                    if (bytes > 0) {
                        entryBuffer = entryBuffer.readSlice(bytes).retain();
                        toReturn = toReturn == null ? entryBuffer : mergeBuffers(bufferAllocator(alloc), toReturn, entryBuffer);
                        bytes = 0;
                    }
                    entryBuffer = null;
                    break;
                }
                bytes -= bufferBytes;
                if (toReturn == null) {
                    // A first buffer that is not all that is taken goes into one of the full size.
                    toReturn = bufferBytes == originalBytes ? entryBuffer
                            : allocateBuffer(bufferAllocator(alloc), entryBuffer, originalBytes);
                } else {
                    toReturn = mergeBuffers(bufferAllocator(alloc), toReturn, entryBuffer);
                }
                entryBuffer = null;
            }
        } catch (Throwable cause) {
            Releaser.releaseQuietly(entryBuffer);
            Releaser.releaseQuietly(toReturn);
            aggregatePromise.completeExceptionally(cause);
            throw cause;
        }
        readableBytes -= originalBytes - bytes;
        return toReturn;
    }

    private static BufferAllocator bufferAllocator(Object alloc) {
        return alloc instanceof BufferAllocator ? (BufferAllocator) alloc : LeakAwareAllocator.DEFAULT;
    }

    /** Releases every queued buffer and fails every queued listener with cause. */
    public final void releaseAndFailAll(Object invoker, Throwable cause) {
        Renderer failed = new Renderer();
        failed.setException(cause);
        Throwable pending = null;
        for (;;) {
            Object entry = entries.poll();
            if (entry == null) {
                break;
            }
            try {
                if (entry instanceof AbstractByteBuf) {
                    readableBytes -= ((AbstractByteBuf) entry).readableBytes();
                    Releaser.releaseQuietly(entry);
                } else {
                    ((CompletionListener) entry).onComplete(failed);
                }
            } catch (Throwable t) {
                if (pending == null) {
                    pending = t;
                }
            }
        }
        if (pending != null) {
            throw new IllegalStateException(pending);
        }
    }

    public final void failAll(Object invoker, Throwable cause) {
        releaseAndFailAll(invoker, cause);
    }

    /** Joins next after cumulation; by default through merge. */
    public AbstractByteBuf mergeBuffers(BufferAllocator alloc, AbstractByteBuf cumulation, AbstractByteBuf next) {
        return merge(alloc instanceof Allocator ? (Allocator) alloc : LeakAwareAllocator.DEFAULT, cumulation, next);
    }

    /** Joins next after cumulation in a composite buffer. */
    public AbstractByteBuf merge(Allocator alloc, AbstractByteBuf cumulation, AbstractByteBuf next) {
        if (cumulation instanceof Accumulator) {
            return ((Accumulator) cumulation).append(next);
        }
        Accumulator composite = alloc.preferDirect ? alloc.newDirectBuffer(entries.size() + 2)
                : alloc.newHeapBuffer(entries.size() + 2);
        try {
            composite.append(cumulation);
            composite.append(next);
        } catch (Throwable t) {
            composite.release();
            Releaser.releaseQuietly(next);
            throw t;
        }
        return composite;
    }

    /** The first of several buffers taken by remove, given room for size bytes; by default as it is. */
    public AbstractByteBuf allocateBuffer(BufferAllocator alloc, AbstractByteBuf first, int size) {
        return first;
    }

    /** What remove gives for an empty queue; by default createEmpty(). */
    public AbstractByteBuf emptyResult() {
        return createEmpty();
    }

    public AbstractByteBuf createEmpty() {
        return null;
    }
}
