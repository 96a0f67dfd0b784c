package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the entries of one kind by mode: relay entries by their unique key (2), table entries by
 * table id (3), and timeline map entries by their recorded time (11).
 */
public final class EntryComparator implements Comparator {
    public final int mode;

    public EntryComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 2:
                return ((AccountInboxCloseKey) obj).uniqueKey().compareTo(((AccountInboxCloseKey) obj2).uniqueKey());
            case 3:
                return ((AccountTableEntry) obj).tableId.compareTo(((AccountTableEntry) obj2).tableId);
            default:
                return ((Comparable) ((Map.Entry) obj).getValue()).compareTo(((Map.Entry) obj2).getValue());
        }
    }
}
