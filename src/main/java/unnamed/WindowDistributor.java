package unnamed;

import java.util.ArrayList;

/**
 * Shares a connection's send window among its streams that have frames queued: each pass gives
 * every such stream an equal share (at least one byte) and writes what fits, in stream order.
 */
public class WindowDistributor {

    /**
     * Writes up to maxBytes across the streams of the writer's connection, sets node.count to the
     * number of streams still holding queued frames, and returns the bytes written.
     */
    public static int distribute(int maxBytes, FlowController writer, Node node) {
        TreeCache table = (TreeCache) writer.state;
        ArrayList pending = new ArrayList();
        for (Object value : table.store.streams.values()) {
            Object stream = CountedMap.unwrapValue(value);
            if (stream instanceof AbstractStream && ((AbstractStream) stream).id != 0) {
                NodeLimit limit = table.getNode((AbstractStream) stream);
                if (limit != null && !limit.queue.isEmpty()) {
                    pending.add(stream);
                }
            }
        }
        int before = queuedBytes(table, pending);
        if (!pending.isEmpty()) {
            int share = Math.max(1, maxBytes / pending.size());
            int left = maxBytes;
            for (Object stream : pending) {
                int budget = Math.min(share, Math.max(left, 0));
                int queuedBefore = queuedBytes(table, java.util.Collections.singletonList(stream));
                writer.writeStream(budget, (AbstractStream) stream);
                left -= queuedBefore - queuedBytes(table, java.util.Collections.singletonList(stream));
            }
        }
        int count = 0;
        for (Object stream : pending) {
            if (!table.getNode((AbstractStream) stream).queue.isEmpty()) {
                count++;
            }
        }
        node.count = count;
        return before - queuedBytes(table, pending);
    }

    private static int queuedBytes(TreeCache table, java.util.List streams) {
        int total = 0;
        for (Object stream : streams) {
            for (AbstractPaddedOperation op : table.getNode((AbstractStream) stream).queue) {
                total += op.getPriority();
            }
        }
        return total;
    }
}
