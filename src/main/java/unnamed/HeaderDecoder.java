package unnamed;

import java.util.ArrayList;

/**
 * The HPACK state of one connection's header decoding: the table with its limits, the dynamic
 * table the blocks build up, how many table size updates are still owed, and the block being
 * collected from a HEADERS frame and its CONTINUATION frames.
 */
public final class HeaderDecoder {
    public final HeaderTable table = new HeaderTable();
    public final ArrayList dynamicTable = new ArrayList();
    public int pendingUpdates;
    public Object pendingBlock;
}
