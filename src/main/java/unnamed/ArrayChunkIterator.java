/*
 * Walks the slots of a chunked array from a start index up to an exclusive end, yielding each
 * non-null element that is not a chunk marker. Each constructor fixes the backing form and then
 * calls advance() once, so the first element is already fetched. next() hands out that prefetched
 * element and fetches the following one, while hasNext() only checks whether one is held. Because
 * nulls are skipped, a null nextValue is the end signal. The index, table and mask fields change
 * as iteration proceeds, with no locking.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import sun.misc.Unsafe;

/**
 * Iterates the non-null elements of a chunked array between two slot indices.
 * {@link #kind} selects the backing store: 0 reads a single AtomicReferenceArray with a given mask,
 * 1 walks chained AtomicReferenceArray chunks and 2 walks chained Object[] chunks through Unsafe.
 * In the chained forms a forward marker in a slot means the next chunk is stored in the slot
 * after the mask, and the same index is read again there.
 */
public final class ArrayChunkIterator implements Iterator {
    /**
     * Fixed at construction; advance() switches on it, and every value other than 0 and 1 takes
     * the Object[] path.
     */
    public final int kind;
    /** slot index */
    public long index;
    /** exclusive index */
    public final long indexLimit;
    /**
     * In the chained forms this is the chunk length minus 2, so element reads use i & mask and the
     * link to the next chunk sits in slot mask + 1, the last slot; it is reset whenever a link is
     * followed.
     */
    public int mask;
    /**
     * The current chunk, replaced by the linked chunk when a forward marker is met.
     */
    public Serializable table;
    /**
     * The element the next call to next() will return, or null once iteration is over.
     */
    public Object nextValue;

    public ArrayChunkIterator(AtomicReferenceArray map, long start, long endExclusive) {
        kind = 1;
        // The chained forms halve start and end, so start 6 and end 12 visit slots 3, 4 and 5.
        indexLimit = endExclusive >> 1;
        index = start >> 1;
        table = map;
        mask = map.length() - 2;
        nextValue = advance();
    }

    public ArrayChunkIterator(Object[] map, long start, long endExclusive) {
        kind = 2;
        indexLimit = endExclusive >> 1;
        index = start >> 1;
        table = map;
        mask = map.length - 2;
        nextValue = advance();
    }

    /**
     * Unlike the chained constructors, this one uses start and end unchanged as slot indices and
     * takes its mask from the caller.
     */
    public ArrayChunkIterator(long start, long endExclusive, int mask, AtomicReferenceArray map) {
        kind = 0;
        index = start;
        indexLimit = endExclusive;
        this.mask = mask;
        table = map;
        nextValue = advance();
    }

    /**
     * Index is advanced before each read, so a later call resumes after the slot just returned;
     * returns null once index reaches indexLimit or a chain ends.
     */
    public final Object advance() {
        long limit = indexLimit;
        switch (kind) {
            case 0: {
                int chunkMask = mask;
                AtomicReferenceArray array = (AtomicReferenceArray) table;
                Object element;
                do {
                    long i = index;
                    if (i >= limit) {
                        return null;
                    }
                    index = i + 1L;
                    element = array.get((int) (i & chunkMask));
                } while (element == null);
                return element;
            }
            case 1: {
                Object element;
                while (true) {
                    long i = index;
                    if (i >= limit) {
                        return null;
                    }
                    index = i + 1L;
                    element = ((AtomicReferenceArray) table).get((int) (mask & i));
                    if (element == null) {
                        continue;
                    }
                    // A forward marker means this chunk has been superseded: the link is fetched
                    // from slot mask + 1 and the same i is read again in that chunk with its own
                    // mask.
                    if (element != SizePolicy.FORWARD_MARKER) {
                        break;
                    }
                    Object next = ((AtomicReferenceArray) table).get(mask + 1);
                    // An end marker or an empty link slot ends iteration even when index is still
                    // below the limit.
                    if (next == SizePolicy.END_MARKER || next == null) {
                        return null;
                    }
                    AtomicReferenceArray nextArray = (AtomicReferenceArray) next;
                    table = nextArray;
                    mask = nextArray.length() - 2;
                    element = ((AtomicReferenceArray) table).get((int) (i & mask));
                    // If that slot in the new chunk is null, the loop moves on to i + 1, now
                    // reading the new chunk.
                    if (element != null) {
                        break;
                    }
                }
                return element;
            }
            default: {
                Object element;
                while (true) {
                    long i = index;
                    if (i >= limit) {
                        return null;
                    }
                    index = i + 1L;
                    Object[] array = (Object[]) table;
                    // Same steps as case 1, but slots are read with volatile Unsafe loads at byte
                    // offsets instead of through AtomicReferenceArray.
                    long offset = UnsafeArrays.offset(i, mask);
                    Unsafe unsafe = UnsafeAccess.UNSAFE;
                    element = unsafe.getObjectVolatile(array, offset);
                    if (element == null) {
                        continue;
                    }
                    if (element != ChunkMarkers.FORWARD_MARKER) {
                        break;
                    }
                    int nextSlot = mask + 1;
                    // The link slot's offset is built directly from the array base offset and the
                    // per-element shift.
                    Object next = unsafe.getObjectVolatile((Object[]) table,
                            UnsafeArrays.baseOffset + ((long) nextSlot << UnsafeArrays.indexShift));
                    if (next == ChunkMarkers.END_MARKER || next == null) {
                        return null;
                    }
                    Object[] nextArray = (Object[]) next;
                    table = nextArray;
                    mask = nextArray.length - 2;
                    element = unsafe.getObjectVolatile(nextArray, UnsafeArrays.offset(i, mask));
                    if (element != null) {
                        break;
                    }
                }
                return element;
            }
        }
    }

    @Override
    public final boolean hasNext() {
        return nextValue != null;
    }

    @Override
    public final Object next() {
        // Returns the prefetched element and prefetches the next; when nothing is held it calls
        // Failures.noSuchElement().
        Object current = nextValue;
        if (current != null) {
            nextValue = advance();
            return current;
        }
        Failures.noSuchElement();
        return null;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("remove");
    }
}
