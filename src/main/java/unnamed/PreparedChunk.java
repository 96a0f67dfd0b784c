/*
 * Read event that carries one chunk's bytes together with its index out of total and a table
 * number. clear wipes the buffer.
 */
package unnamed;

import java.util.Arrays;

public final class PreparedChunk extends ReadEvent {
    public final int total;
    public final int index;
    public final int table;
    public byte[] data;

    public PreparedChunk(int total, int index, int table, byte[] data) {
        this.total = total;
        this.index = index;
        this.table = table;
        this.data = data;
    }

    /**
     * The bytes are zeroed before the reference is dropped; a second call finds null and only
     * reassigns null.
     */
    public final synchronized void clear() {
        byte[] byArray = this.data;
        if (byArray != null) {
            Arrays.fill(byArray, 0, byArray.length, (byte) 0);
        }
        this.data = null;
    }

    @Override
    public final String toString() {
        return HashUtil.concatIntPair("Prepared(", this.index, " of ", this.total, ", table ").append(this.table).append(")").toString();
    }
}
