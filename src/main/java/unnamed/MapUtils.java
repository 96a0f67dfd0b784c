/*
 * Map helpers that build, copy, extend and shrink maps and return compact read-only forms for
 * small results. An empty result becomes Empty2.EMPTY and a single entry becomes
 * Collections.singletonMap, while larger results stay as insertion-ordered LinkedHashMaps.
 * Builders from ValuePair arrays or lists go through putPairs or putAllPairs, so when a key
 * repeats the last value wins but the key keeps its first position. The getValue overloads and
 * toMap and minus forward to the older helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapUtils extends Capacity {

    /**
     * A null from get is ambiguous, so containsKey decides: a key that is stored with a null value
     * returns null, and only a key that is absent throws.
     */
    public static Object getValueOrThrow(Map map, Object key) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        } else {
            return value;
        }
    }

    /**
     * Always returns a fresh, mutable LinkedHashMap, even for zero pairs. Its initial size comes
     * from Capacity.capacityFor for the pair count.
     */
    public static LinkedHashMap linkedMapOf(ValuePair... pairs) {
        LinkedHashMap result = new LinkedHashMap(Capacity.capacityFor(pairs.length));
        putPairs(result, pairs);
        return result;
    }

    /**
     * Unlike linkedMapOf, zero pairs give the shared Empty2.EMPTY instance and not a new map.
     */
    public static Map mapOf(ValuePair... pairs) {
        if (pairs.length > 0) {
            LinkedHashMap result = new LinkedHashMap(Capacity.capacityFor(pairs.length));
            putPairs(result, pairs);
            return result;
        }
        return Empty2.EMPTY;
    }

    /**
     * Works on a copy, so the map passed in is left unchanged. For example, removing "a" from
     * {a=1, b=2} returns singletonMap(b, 2).
     */
    public static Map minusKey(Map map, Comparable key) {
        LinkedHashMap result = new LinkedHashMap(map);
        result.remove(key);
        return optimizeReadOnlyMap(result);
    }

    // An empty map and a one-entry map are replaced by compact read-only forms.
    public static final Map optimizeReadOnlyMap(LinkedHashMap linkedMap) {
        int size = linkedMap.size();
        Map result;
        if (size != 0) {
            if (size != 1) {
                result = linkedMap;
            } else {
                Map.Entry entry = (Map.Entry)linkedMap.entrySet().iterator().next();
                Map single = Collections.singletonMap(entry.getKey(), entry.getValue());
                result = single;
            }
        } else {
            result = Empty2.EMPTY;
        }

        return result;
    }

    /**
     * Entries of other override entries of map that have the same key. The result is always a new,
     * mutable LinkedHashMap and is not compacted.
     */
    public static LinkedHashMap plusMap(Map map, Map other) {
        LinkedHashMap result = new LinkedHashMap(map);
        result.putAll(other);
        return result;
    }

    /**
     * An empty map gives a read-only singletonMap. For example, adding ("a",1) to {} gives
     * singletonMap(a, 1), while adding it to {a=0} gives a new LinkedHashMap {a=1}.
     */
    public static Map plusPair(Map map, ValuePair pair) {
        Object value = pair.second;
        Object key = pair.first;
        Map result;
        if (map.isEmpty()) {
            result = Collections.singletonMap(key, value);
        } else {
            result = new LinkedHashMap(map);
            result.put(key, value);
        }

        return result;
    }

    /**
     * Indexes the list directly instead of iterating over it, and expects each element to be a
     * ValuePair.
     */
    public static final void putAllPairs(LinkedHashMap linkedMap, ArrayList pairs) {
        int size = pairs.size();
        int index = 0;

        while(index < size) {
            Object element = pairs.get(index);
            index++;
            ValuePair pair = (ValuePair)element;
            linkedMap.put(pair.first, pair.second);
        }
    }

    public static final void putPairs(LinkedHashMap linkedMap, ValuePair[] pairs) {
        ValuePair[] array = pairs;
        int length = pairs.length;

        for(int index = 0; index < length; ++index) {
            ValuePair pair = array[index];
            linkedMap.put(pair.first, pair.second);
        }

    }

    /**
     * The size check catches the empty case early, and the iterator is still checked in case the
     * entry set turns out to be empty. One entry gives a singleton list; otherwise the pairs go
     * into an ArrayList in the map's iteration order.
     */
    public static List toPairList(Map map) {
        int size = map.size();
        List result;
        if (size == 0) {
            result = EmptyList.EMPTY;
        } else {
            Iterator iterator = map.entrySet().iterator();
            if (!iterator.hasNext()) {
                result = EmptyList.EMPTY;
            } else {
                Map.Entry first = (Map.Entry)iterator.next();
                if (!iterator.hasNext()) {
                    result = ListFactory.singletonList(new ValuePair(first.getKey(), first.getValue()));
                } else {
                    size = map.size();
                    ArrayList list = new ArrayList(size);
                    list.add(new ValuePair(first.getKey(), first.getValue()));

                    do {
                        Map.Entry next = (Map.Entry)iterator.next();
                        list.add(new ValuePair(next.getKey(), next.getValue()));
                    } while(iterator.hasNext());

                    result = list;
                }
            }
        }

        return result;
    }

    /**
     * With two or more pairs, a repeated key keeps the last value, so the result can hold fewer
     * entries than the list has pairs.
     */
    public static Map toMapFromPairs(ArrayList pairs) {
        int size = pairs.size();
        Map result;
        if (size != 0) {
            if (size != 1) {
                LinkedHashMap linkedMap = new LinkedHashMap(Capacity.capacityFor(pairs.size()));
                putAllPairs(linkedMap, pairs);
                result = linkedMap;
            } else {
                ValuePair pair = (ValuePair)pairs.get(0);
                result = Collections.singletonMap(pair.first, pair.second);
            }
        } else {
            result = Empty2.EMPTY;
        }

        return result;
    }

    /**
     * Takes a snapshot. With two or more entries, later changes to the source map do not show up
     * in the copy.
     */
    public static Map toMapCopy(Map map) {
        int size = map.size();
        Map result;
        if (size != 0) {
            if (size != 1) {
                result = new LinkedHashMap(map);
            } else {
                Map.Entry entry = (Map.Entry)map.entrySet().iterator().next();
                Map single = Collections.singletonMap(entry.getKey(), entry.getValue());
                result = single;
            }
        } else {
            result = Empty2.EMPTY;
        }

        return result;
    }

    // Kotlin's map functions under the names callers use.
    public static Object getValue(Map map, Object key) {
        return getValueOrThrow(map, key);
    }

    /** The value under an integer key of a decoded CBOR map. */
    public static Object getValue(Map map, long key) {
        // The long is wrapped in a CborKey so that it matches the key objects of a decoded CBOR
        // map. A plain Long would not be equal to those keys.
        return getValueOrThrow(map, new CborKey(key));
    }

    public static Map toMap(ArrayList pairs) {
        return toMapFromPairs(pairs);
    }

    public static Map minus(Map map, Object key) {
        LinkedHashMap result = new LinkedHashMap(map);
        result.remove(key);
        return optimizeReadOnlyMap(result);
    }
}
