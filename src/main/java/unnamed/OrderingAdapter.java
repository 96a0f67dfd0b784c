package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders a lease manager's flow entries: first by the priority the manager holds for each key
 * (higher first, keys without one last), then by the given comparator (mode 0 orders by size,
 * mode 1 by age; the comparator carries that choice).
 */
public final class OrderingAdapter implements Comparator {
    public final Comparator keyOrder;
    public final LeaseManager manager;
    public final int mode;

    public OrderingAdapter(Comparator keyOrder, LeaseManager manager, int mode) {
        this.keyOrder = keyOrder;
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        Map priorities = manager.priorityKeys;
        Object a = priorities.get(((Map.Entry) first).getKey());
        Object b = priorities.get(((Map.Entry) second).getKey());
        long pa = a instanceof Number ? ((Number) a).longValue() : Long.MIN_VALUE;
        long pb = b instanceof Number ? ((Number) b).longValue() : Long.MIN_VALUE;
        int byPriority = Long.compare(pb, pa);
        return byPriority != 0 ? byPriority : keyOrder.compare(first, second);
    }
}
