/*
 * Adapts an Iterable so it can be iterated directly while mapping each byte-array element to an
 * immutable copy of its first 32 bytes. The two classId branches behave identically.
 */
package unnamed;

import java.util.Iterator;

public final class IterableKeyAdapter implements IterableMapper {
    public final int classId;
    public final Iterable iterable;

    public IterableKeyAdapter(Iterable iterable, int i) {
        this.classId = i;
        this.iterable = iterable;
    }

    @Override
    public final Object map(Object obj) {
        switch (this.classId) {
            case 0:
                return ByteArrays.toImmutable(ByteArrays.copyRange((byte[]) obj, 0, 32));
            default:
                return ByteArrays.toImmutable(ByteArrays.copyRange((byte[]) obj, 0, 32));
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.classId) {
            case 0:
                return this.iterable.iterator();
            default:
                return this.iterable.iterator();
        }
    }
}
