package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set arithmetic in the manner of Kotlin's set extensions; results are new ordered sets.
 */
public final class SetOps {
    private SetOps() {
    }

    /** A new set of a's elements then b's. */
    public static LinkedHashSet plus(Iterable a, Iterable b) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object value : a) {
            set.add(value);
        }
        for (Object value : b) {
            set.add(value);
        }
        return set;
    }

    /** A new set of the elements then one more. */
    public static LinkedHashSet plus(Iterable a, Object element) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object value : a) {
            set.add(value);
        }
        set.add(element);
        return set;
    }

    public static LinkedHashSet union(Iterable a, Iterable b) {
        return plus(a, b);
    }

    public static LinkedHashSet plusAll(Iterable a, Iterable b) {
        return plus(a, b);
    }

    public static LinkedHashSet plusElement(Iterable a, Object element) {
        return plus(a, element);
    }

    public static LinkedHashSet withElement(Iterable a, Object element) {
        return plus(a, element);
    }

    /** A new set of a's elements that are not in b. */
    public static LinkedHashSet minus(Iterable a, Iterable b) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object value : a) {
            set.add(value);
        }
        set.removeAll(ListUtil.asCollection(b));
        return set;
    }

    /** A new set of the elements without one. */
    public static LinkedHashSet minus(Iterable a, Object element) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object value : a) {
            set.add(value);
        }
        set.remove(element);
        return set;
    }

    public static LinkedHashSet difference(Set a, Iterable b) {
        return minus(a, b);
    }

    public static LinkedHashSet without(Iterable a, Object element) {
        return minus(a, element);
    }
}
