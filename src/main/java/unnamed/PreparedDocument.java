/*
 * Holds a prepared document's bytes together with its position (count of total) and table id. The
 * bytes can be zeroed and released once.
 */
package unnamed;

import java.util.Arrays;

public final class PreparedDocument {
    public final int total;
    public final int count;
    public final int tableId;
    public byte[] data;

    public PreparedDocument(int total, int count, int tableId, byte[] data) {
        // Fails with NullPointerException at construction when data is null.
        data.getClass();
        this.total = total;
        this.count = count;
        this.tableId = tableId;
        this.data = data;
    }

    /** Zeroes the document bytes and drops the reference. */
    public final synchronized void wipeData() {
        // The method is synchronized, and the null check makes repeated calls harmless. After the
        // first call, data stays null.
        byte[] bytes = this.data;
        if (bytes != null) {
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        this.data = null;
    }

    @Override
    public final String toString() {
        // Example: count 2, total 5, table 7 gives "DocumentPrepared(2 of 5, table 7)". The bytes
        // are never printed.
        return HashUtil.concatIntPair("DocumentPrepared(", this.count, " of ", this.total, ", table ")
                .append(this.tableId).append(")").toString();
    }
}
