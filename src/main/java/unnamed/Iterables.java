package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Small helpers over iterables, in the forms the screens and codecs call them.
 */
public final class Iterables {
    private Iterables() {
    }

    public static boolean contains(Iterable items, Object element) {
        if (items instanceof Collection) {
            return ((Collection) items).contains(element);
        }
        for (Object item : items) {
            if (item == null ? element == null : item.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /** Joins the items' strings with separator; transform and defaults are not used. */
    public static String joinToString(Iterable items, String separator, Object transform, int defaults) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /** A new list with the items followed by element. */
    public static List plus(Iterable items, Object element) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            result.add(item);
        }
        result.add(element);
        return result;
    }

    /** The size of a collection, or 10 as a capacity guess for any other iterable. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }

    public static int sizeHint(Iterable items) {
        return sizeOrDefault(items);
    }
}
