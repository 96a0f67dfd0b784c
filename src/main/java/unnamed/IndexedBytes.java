/*
 * Serializable pair of an index and a byte array; next returns a new pair with the index one
 * higher that shares the same array reference.
 */
package unnamed;

import java.io.Serializable;

public final class IndexedBytes implements Serializable {
    public final int index;
    public final byte[] bytes;

    public IndexedBytes(int index_, byte[] bytes_) {
        super();
        index = index_;
        bytes = bytes_;
    }

    public final IndexedBytes next() {
        return new IndexedBytes(
                index + 1,
                this.bytes
        );
    }
}
