/*
 * Holds a byte array with an unmodifiable snapshot of its page list. copyData hands out copies
 * until wipe zeroes the array and marks the instance closed. Both methods are synchronized on the
 * instance, so a copy never sees a half-zeroed array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TablePages {
    public final int pageSize;
    public final byte[] data;
    public final List pageList;
    public boolean closed;
    public final int dataSize;

    public TablePages(byte[] data, ArrayList pageList, int pageSize) {

        this.pageSize = pageSize;
        this.data = data;
        // Copies the list before wrapping it, so later changes to the caller's list do not show
        // here.
        List pages = Collections.unmodifiableList(new ArrayList(pageList));
        this.pageList = pages;
        this.dataSize = data.length;
        // Registers the caller's array itself, not a copy.
        SecretBytes.register(data);
    }

    public final synchronized byte[] copyData() {
        if (closed) {
            // After wipe, reads fail with CLOSED instead of returning zeroed bytes.
            throw new RejectedOperationException(ErrorCode3.CLOSED);
        }
        return Arrays.copyOf(data, data.length);
    }

    public final synchronized void wipe() {
        closed = true;
        Arrays.fill(data, 0, data.length, (byte) 0);
    }

    @Override
    public String toString() {
        // dataSize is fixed at construction, so toString reads no array contents and needs no
        // lock.
        return "TablePages(" + this.pageList.size() + " of " + this.pageSize + ", " + this.dataSize + " bytes)";
    }
}
