/*
 * Parses and checks a compact text map of 64-hex-digit hashes to positive counts. parseParams
 * turns "hash=count,..." into a map, accepting only input that serialize reproduces exactly.
 * serialize writes the sorted canonical form, and valuesMatch compares such a map with counts
 * looked up for an expected key set.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ParamCodec {
    public static final RegexPattern hashPattern = new RegexPattern("[0-9a-f]{64}");

    /**
     * True only if every key of map is in map2, and for each key in map2 the looked-up count is
     * non-negative and equals map's count, where a missing entry counts as 0. Example: map {a=2},
     * map2 {a,b}, lookups a→2 and b→0 give true; b→1 gives false.
     */
    public static boolean valuesMatch(Map<String, Long> map, LinkedHashSet<String> map2, LookupFunction lookupFunction) {
        Set<String> keySet = map.keySet();
        if (keySet == null || !keySet.isEmpty()) {
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                if (!map2.contains(it.next())) {
                    return false;
                }
            }
        }
        // The first loop has already required map's keys to lie in map2, so an empty map2 here
        // means both are empty.
        if (map2.isEmpty()) {
            return true;
        }
        for (String str : map2) {
            Long value = (Long) lookupFunction.invoke(str);
            // A null lookup result or a negative count fails the whole match.
            if (value == null || value.longValue() < 0) {
                return false;
            }
            Long l = map.get(str);
            if (l == null) {
                l = 0L;
            }
            if (value.longValue() != l.longValue()) {
                return false;
            }
        }
        return true;
    }

    // Parses "hash=count,hash=count"; keys must be allowed 64-char hex hashes, counts positive and canonical.
    public static Map parseParams(String str, LinkedHashSet linkedHashSet) {
        // A null input means no params and yields an empty map, while every rejection below
        // reports and returns null, so callers must tell null from empty.
        if (str == null) {
            return Empty2.INSTANCE;
        }
        // Allows 1 to 1024 characters; an empty string is reported as an error here.
        if (1 <= str.length() && str.length() < 1025) {
            List parts = StringUtils.split(str, new char[]{','}, 0, 6);
            // There can be no more pairs than allowed keys, and never more than 10.
            if (parts.size() <= linkedHashSet.size() && parts.size() <= 10) {
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (String str2 : (List<String>) parts) {
                    List<String> pair = StringUtils.split(str2, new char[]{'='}, 0, 6);
                    if (pair.size() != 2 || !linkedHashSet.contains(pair.get(0)) || !hashPattern.matches(pair.get(0))) {
                        ErrorReporter.report(ErrorReason.STORAGE);
                        return null;
                    }
                    Long number = StringsBase.toLongOrNull(pair.get(1));
                    if (number == null) {
                        ErrorReporter.report(ErrorReason.STORAGE);
                        return null;
                    }
                    long longValue = number.longValue();
                    // The count must be positive and canonical: "007" parses to 7, but "7" differs
                    // from "007", so it is rejected. A non-null result from put means the hash
                    // appeared twice.
                    if (longValue <= 0 || !Objects2.areEqual(String.valueOf(longValue), pair.get(1))
                            || linkedHashMap.put(pair.get(0), number) != null) {
                        ErrorReporter.report(ErrorReason.STORAGE);
                        return null;
                    }
                }
                // Round trip: serialize sorts by key, so valid pairs given out of sorted order
                // still fail here.
                if (serialize(linkedHashMap).equals(str)) {
                    return MapExtensions.h1(linkedHashMap);
                }
                ErrorReporter.report(ErrorReason.STORAGE);
                return null;
            }
        }
        ErrorReporter.report(ErrorReason.STORAGE);
        return null;
    }

    public static String serialize(Map map) {
        // The TreeMap orders entries by key, so the output is the same whatever order the map
        // iterates in.
        Set<Map.Entry> entrySet = new TreeMap(map).entrySet();
        return CollectionExtensions.O1(entrySet, ",", new ParamCodec1(1), 30);
    }
}
