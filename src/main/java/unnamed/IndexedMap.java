package unnamed;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Set;

/**
 * A hash map with primitive char keys and open addressing: keys and values sit in parallel
 * arrays, a free slot holds a null value, and a null value is stored as NULL_VALUE. Keyed by char, as HTTP/2 settings are.
 */
public class IndexedMap extends AbstractMap {
    public static final Object NULL_VALUE = new Object();
    public char[] keys;
    public Object[] values;
    public int size;
        public final MapEntryIterable entries = new MapEntryIterable(this, 0);

    public IndexedMap() {
        this.keys = new char[8];
        this.values = new Object[8];
    }

    private int mask() {
        return this.values.length - 1;
    }

    private int hashIndex(char key) {
        int h = key * 0x9E3779B9;
        return (h ^ (h >>> 16)) & mask();
    }

    /** The slot of key, or -1 when it is absent. */
    private int indexOf(char key) {
        int start = hashIndex(key);
        int index = start;
        do {
            if (this.values[index] == null) {
                return -1;
            }
            if (this.keys[index] == key) {
                return index;
            }
            index = (index + 1) & mask();
        } while (index != start);
        return -1;
    }

    public static Object unwrapValue(Object value) {
        return value == NULL_VALUE ? null : value;
    }

    public Object get(char key) {
        int index = indexOf(key);
        return index == -1 ? null : unwrapValue(this.values[index]);
    }

    public Object put(char key, Object value) {
        Object stored = value == null ? NULL_VALUE : value;
        int index = hashIndex(key);
        while (this.values[index] != null) {
            if (this.keys[index] == key) {
                Object previous = this.values[index];
                this.values[index] = stored;
                return unwrapValue(previous);
            }
            index = (index + 1) & mask();
        }
        this.keys[index] = key;
        this.values[index] = stored;
        if (++this.size > this.values.length / 2) {
            rehash(this.values.length * 2);
        }
        return null;
    }

    public Object put(char key, long value) {
        return put(key, (Object) Long.valueOf(value));
    }

    private void rehash(int capacity) {
        char[] oldKeys = this.keys;
        Object[] oldValues = this.values;
        this.keys = new char[capacity];
        this.values = new Object[capacity];
        this.size = 0;
        for (int i = 0; i < oldValues.length; i++) {
            if (oldValues[i] != null) {
                put(oldKeys[i], unwrapValue(oldValues[i]));
            }
        }
    }

    public Object remove(char key) {
        int index = indexOf(key);
        if (index == -1) {
            return null;
        }
        Object previous = this.values[index];
        removeAt(index);
        return unwrapValue(previous);
    }

    /**
     * Frees a slot and moves later entries of the probe run back into the gap. True when an
     * entry was moved into index itself.
     */
    public boolean removeAt(int index) {
        this.size--;
        this.keys[index] = 0;
        this.values[index] = null;
        int free = index;
        int i = (index + 1) & mask();
        while (this.values[i] != null) {
            int bucket = hashIndex(this.keys[i]);
            // The entry may fill the gap when its home bucket is not cyclically between the gap
            // and its slot.
            boolean between = free <= i ? free < bucket && bucket <= i : free < bucket || bucket <= i;
            if (!between) {
                this.keys[free] = this.keys[i];
                this.values[free] = this.values[i];
                this.keys[i] = 0;
                this.values[i] = null;
                free = i;
            }
            i = (i + 1) & mask();
        }
        return free != index;
    }

    private static boolean isKey(Object key) {
        return key instanceof Character;
    }

    @Override
    public Object get(Object key) {
        return isKey(key) ? get((char) (Character) key) : null;
    }

    @Override
    public Object put(Object key, Object value) {
        return put((char) (Character) key, value);
    }

    @Override
    public Object remove(Object key) {
        return isKey(key) ? remove((char) (Character) key) : null;
    }

    @Override
    public boolean containsKey(Object key) {
        return isKey(key) && indexOf((char) (Character) key) != -1;
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public void clear() {
        Arrays.fill(this.keys, (char) 0);
        Arrays.fill(this.values, null);
        this.size = 0;
    }

    @Override
    public Set entrySet() {
        return new KeySetView(this, 0);
    }

    @Override
    public Set keySet() {
        return new KeySetView(this, 1);
    }
}
