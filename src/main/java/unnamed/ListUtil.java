package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Collection helpers in the manner of Kotlin's collection extensions: copies to lists and sets,
 * plus, take and drop, first and last, joining, sorting and chunking.
 */
public final class ListUtil {
    private ListUtil() {
    }

    /** Calls a one-argument function object of the decompiled code. */
    static Object call(Object function, Object value) {
        return function instanceof Action2 ? ((Action2) function).invoke(value) : ((Transform) function).invoke(value);
    }

    /**
     * The peers as they would be stored with peer included: every peer that is not the same peer
     * (same id) keeps its place, and peer itself takes the place of its old entry or goes last.
     */
    public static List matchingPeers(List peers, Peer peer) {
        ArrayList result = new ArrayList(peers.size() + 1);
        boolean placed = false;
        for (Object item : peers) {
            Peer existing = (Peer) item;
            if (existing != null && existing.id.equals(peer.id)) {
                if (!placed) {
                    result.add(peer);
                    placed = true;
                }
            } else {
                result.add(existing);
            }
        }
        if (!placed) {
            result.add(peer);
        }
        return result;
    }

    public static ArrayList toList(Iterable values) {
        ArrayList list = new ArrayList();
        for (Object value : values) {
            list.add(value);
        }
        return list;
    }

    public static ArrayList toMutableList(Iterable values) {
        return toList(values);
    }

    public static ArrayList toArrayList(Iterable values) {
        return toList(values);
    }

    public static ArrayList copy(Iterable values) {
        return toList(values);
    }

    public static ArrayList copyList(Iterable values) {
        return toList(values);
    }

    public static ArrayList snapshot(Iterable values) {
        return toList(values);
    }

    public static ArrayList snapshotList(Iterable values) {
        return toList(values);
    }

    public static List immutableCopy(Iterable values) {
        return Collections.unmodifiableList(toList(values));
    }

    public static Collection asCollection(Iterable values) {
        return values instanceof Collection ? (Collection) values : toList(values);
    }

    public static Set toSet(Iterable values) {
        Set set = new LinkedHashSet();
        for (Object value : values) {
            set.add(value);
        }
        return set;
    }

    public static Set copySet(Iterable values) {
        return toSet(values);
    }

    public static Set intersect(Iterable a, Iterable b) {
        Set set = toSet(a);
        set.retainAll(asCollection(b));
        return set;
    }

    public static ArrayList distinct(Iterable values) {
        return new ArrayList(toSet(values));
    }

    public static List listOf(Object[] values) {
        return Arrays.asList(values);
    }

    public static List listOfNotNull(Object value) {
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    public static boolean contains(Iterable values, Object value) {
        return asCollection(values).contains(value);
    }

    /** A new list of a's elements then b's. */
    public static ArrayList plus(Collection a, Iterable b) {
        ArrayList list = new ArrayList(a);
        for (Object value : b) {
            list.add(value);
        }
        return list;
    }

    /** A new list of the elements then one more. */
    public static ArrayList plus(Collection a, Object element) {
        ArrayList list = new ArrayList(a);
        list.add(element);
        return list;
    }

    public static ArrayList plusElement(Collection a, Object element) {
        return plus(a, element);
    }

    public static ArrayList append(Collection a, Object element) {
        return plus(a, element);
    }

    public static ArrayList plusAll(Collection a, Iterable b) {
        return plus(a, b);
    }

    public static ArrayList concat(Collection a, Iterable b) {
        return plus(a, b);
    }

    public static ArrayList concatLists(Collection a, Iterable b) {
        return plus(a, b);
    }

    public static ArrayList merge(Collection a, Iterable b) {
        return plus(a, b);
    }

    public static List take(Iterable values, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList list = toList(values);
        return new ArrayList(list.subList(0, Math.min(n, list.size())));
    }

    /**
     * All but the last n values, under the name the HTTP header readers call (Kotlin's dropLast):
     * the header lines of a response are its lines after the status line, less the two empty ones
     * that the closing blank line leaves.
     */
    public static List takeFirst(Iterable values, int n) {
        return dropLast(toList(values), n);
    }

    public static List drop(Iterable values, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList list = toList(values);
        return new ArrayList(list.subList(Math.min(n, list.size()), list.size()));
    }

    public static List dropLast(List values, int n) {
        return take(values, Math.max(values.size() - n, 0));
    }

    /** The three most recent items: the last three, oldest first. */
    public static List recentItems(List values) {
        return drop(values, Math.max(values.size() - 3, 0));
    }

    public static Object first(Iterable values) {
        Iterator it = values.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return it.next();
    }

    public static Object firstOrNull(Iterable values) {
        Iterator it = values.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static Object last(List values) {
        if (values.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return values.get(values.size() - 1);
    }

    public static Object lastOrNull(List values) {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    public static Object getOrNull(List values, int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public static Object elementAt(Iterable values, int index) {
        return toList(values).get(index);
    }

    public static Object single(List values) {
        if (values.size() != 1) {
            throw new IllegalArgumentException(values.isEmpty() ? "List is empty." : "List has more than one element.");
        }
        return values.get(0);
    }

    public static Object singleOrNull(List values) {
        return values.size() == 1 ? values.get(0) : null;
    }

    public static Comparable minOrNull(Iterable values) {
        Comparable min = null;
        for (Object value : values) {
            if (min == null || min.compareTo(value) > 0) {
                min = (Comparable) value;
            }
        }
        return min;
    }

    public static Comparable maxOrNull(Iterable values) {
        Comparable max = null;
        for (Object value : values) {
            if (max == null || max.compareTo(value) < 0) {
                max = (Comparable) value;
            }
        }
        return max;
    }

    public static List sorted(Iterable values) {
        return sortedWith(values, null);
    }

    public static List sortedWith(Iterable values, Comparator comparator) {
        ArrayList list = toList(values);
        list.sort(comparator);
        return list;
    }

    /** sortedWith under the names its callers use. */
    public static List sortedCopy(Iterable values, Comparator comparator) {
        return sortedWith(values, comparator);
    }

    public static List keyBy(Iterable values, Comparator comparator) {
        return sortedWith(values, comparator);
    }

    /** zip into a mutable list. */
    public static ArrayList pairUp(List a, List b) {
        return (ArrayList) zip(a, b);
    }

    /** Splits into lists of size elements, the last one possibly shorter. */
    public static List chunked(Iterable values, int size) {
        ArrayList list = toList(values);
        ArrayList chunks = new ArrayList();
        for (int i = 0; i < list.size(); i += size) {
            chunks.add(new ArrayList(list.subList(i, Math.min(i + size, list.size()))));
        }
        return chunks;
    }

    public static List chunk(Iterable values, int size) {
        return chunked(values, size);
    }

    public static byte[] toByteArray(Collection values) {
        byte[] bytes = new byte[values.size()];
        int i = 0;
        for (Object value : values) {
            bytes[i++] = ((Number) value).byteValue();
        }
        return bytes;
    }

    /** Joins the elements, each through transform when there is one. */
    public static String joinToString(Iterable values, String separator, Object transform, int defaultsMask) {
        StringBuilder out = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                out.append(separator);
            }
            first = false;
            out.append(transform == null ? value : call(transform, value));
        }
        return out.toString();
    }

    public static String join(Iterable values, String separator, Object transform, int defaultsMask) {
        return joinToString(values, separator, transform, defaultsMask);
    }

    /** Removes the elements whose predicate result equals removeWhen; true when any went. */
    public static boolean removeMatching(java.util.Collection values, Object predicate, boolean removeWhen) {
        boolean removed = false;
        for (java.util.Iterator it = values.iterator(); it.hasNext(); ) {
            if ((Boolean) call(predicate, it.next()) == removeWhen) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** The backing index of a reversed view's index. */
    public static int toSourceIndex(List view, int index) {
        if (index < 0 || index >= view.size()) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0, " + (view.size() - 1) + "].");
        }
        return view.size() - 1 - index;
    }

    public static void countOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    /** True when the two share an element. */
    public static boolean intersects(Set a, Set b) {
        return !java.util.Collections.disjoint(a, b);
    }

    /** Pairs of the elements at the same index, as long as the shorter one. */
    public static List zip(List a, List b) {
        ArrayList pairs = new ArrayList();
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) {
            pairs.add(new ValuePair(a.get(i), b.get(i)));
        }
        return pairs;
    }

    /** Adds every element to the destination and returns it (Kotlin's toCollection). */
    public static Collection addAllTo(Iterable values, Collection destination) {
        for (Object value : values) {
            destination.add(value);
        }
        return destination;
    }

    /** Removes the elements for which the predicate gives removeWhen (Kotlin's removeAll/retainAll). */
    public static boolean addFiltered(java.util.Collection values, Object predicate, boolean removeWhen) {
        return removeMatching(values, predicate, removeWhen);
    }

    public static List sortedBy(Iterable values, Comparator comparator) {
        return sortedWith(values, comparator);
    }
}
