/*
 * Read-only window of length elements over another AbstractListView, starting at offset. get
 * shifts the index by offset into source. subList builds a new view directly on source with the
 * offsets summed, so nested views never chain.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends AbstractListView implements RandomAccess {
    public final AbstractListView source;
    public final int offset;
    public final int length;

    @Override
    public final int size() {
        return length;
    }

    @Override
    public final Object get(int index) {
        int size = this.length;
        // The index is checked against this view's length, not against the source size.
        if (index >= 0 && index < size) {
            int position = this.offset + index;
            return this.source.get(position);
        }
        ThrowHelpers.throwIndexOutOfBounds(
                "index: ".concat(String.valueOf(index)).concat(", size: ").concat(String.valueOf(size)));
        return null;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        BinaryReader.checkRange(fromIndex, toIndex, this.length);
        // For example, with offset 2, subList(1, 3) gives a view on source from 3 to 5.
        int currentOffset = this.offset;
        return new SubListView(this.source, fromIndex + currentOffset, toIndex + currentOffset);
    }

    public SubListView(AbstractListView source, int fromIndex, int toIndex) {
        super(0);
        this.source = source;
        this.offset = fromIndex;
        BinaryReader.checkRange(fromIndex, toIndex, source.size());
        this.length = toIndex - fromIndex;
    }
}
