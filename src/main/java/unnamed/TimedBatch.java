/*
 * Pairs an item list with a long timestamp; the list is stored as passed.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedBatch {

    public final ArrayList items;
    public final long timestamp;

    public TimedBatch(ArrayList items, long timestamp) {
        this.items = items;
        this.timestamp = timestamp;
    }

}
