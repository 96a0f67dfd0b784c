/*
 * Immutable pairing of an int key with any value; ordering uses only the keys via
 * ConcurrentIntSkipList.compareKeys, while equals and hashCode also use the value, so two entries
 * can compare as 0 yet be unequal.
 */
package unnamed;

public final class IntEntry implements Comparable {
    public final int key;
    public final Object value;
    public IntEntry(int k, Object v) { key = k; value = v; }

    public int compareTo(Object o) {
        IntEntry e = (IntEntry)o;
        return ConcurrentIntSkipList.compareKeys(key, e.key);
    }

    public boolean equals(Object o) {
        if (!(o instanceof IntEntry))
            return false;
        IntEntry e = (IntEntry)o;
        return key == e.key && (value == e.value || (value != null && value.equals(e.value)));
    }

    public int hashCode() {
        return key * 31 + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return "IntEntry[" +
            key +
            " => " +
            value +
            "]";
    }
}
