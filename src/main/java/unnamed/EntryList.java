package unnamed;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HTTP/2 headers: entries in hash buckets and in one insertion-order ring whose sentinel is head.
 * Pseudo-headers (":method", ":status"...) are kept ahead of the regular ones; firstRegular is the
 * first regular entry, or head when there is none. Names compare by their characters.
 */
public class EntryList implements Iterable<Map.Entry> {
    /** Hashes and compares header names by their text. */
    public static final HashingStrategy NAME_STRATEGY = HashStrategies.NAME;

    public final ListNode head = new ListNode();
    public ListNode firstRegular = head;
    public final HashingStrategy nameStrategy = NAME_STRATEGY;
    public final boolean validateNames;
    public final boolean validateValues;
    private final ListNode[] buckets;
    private final int hashMask;
    private int size;

    public EntryList(boolean validateNames, boolean validateValues, int sizeHint) {
        this.validateNames = validateNames;
        this.validateValues = validateValues;
        int capacity = Integer.highestOneBit(Math.max(2, Math.min(sizeHint, 128)) - 1) << 1;
        this.buckets = new ListNode[capacity];
        this.hashMask = capacity - 1;
    }

    public EntryList() {
        this(true, false, 16);
    }

    private void check(CharSequence name, CharSequence value) {
        if (name == null || value == null) {
            throw new NullPointerException(name == null ? "name" : "value");
        }
        if (validateNames) {
            if (name.length() == 0) {
                throw new IllegalArgumentException("empty header name");
            }
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c >= 'A' && c <= 'Z' || c <= ' ' || c >= 0x7f) {
                    throw new IllegalArgumentException("invalid header name: " + name);
                }
            }
            if (isReserved(name) && !isKnownPseudoHeader(name)) {
                throw new IllegalArgumentException("invalid pseudo-header: " + name);
            }
        }
        if (validateValues) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\r' || c == '\n' || c == 0) {
                    throw new IllegalArgumentException("invalid header value for " + name);
                }
            }
        }
    }

    private static boolean isReserved(CharSequence name) {
        return TextUtils2.isReservedKey(name);
    }

    private static boolean isKnownPseudoHeader(CharSequence name) {
        for (TextUtils2 pseudo : TextUtils2.values()) {
            if (pseudo.name.contentEquals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Adds one more value under name. */
    public EntryList add(CharSequence name, CharSequence value) {
        check(name, value);
        int hash = nameStrategy.hashOf(name);
        int index = hash & hashMask;
        buckets[index] = new ChainedEntry(this, hash, name, value, buckets[index]);
        size++;
        return this;
    }

    /** Replaces every value under name with this one. */
    public EntryList put(CharSequence name, CharSequence value) {
        remove(name);
        return add(name, value);
    }

    /** Removes every value under name; true when there was one. */
    public boolean remove(CharSequence name) {
        int hash = nameStrategy.hashOf(name);
        int index = hash & hashMask;
        boolean removed = false;
        ListNode previous = null;
        ListNode node = buckets[index];
        while (node != null) {
            ListNode next = node.next;
            if (node.hash == hash && nameStrategy.equivalent(node.key, name)) {
                if (previous == null) {
                    buckets[index] = next;
                } else {
                    previous.next = next;
                }
                node.remove();
                size--;
                removed = true;
            } else {
                previous = node;
            }
            node = next;
        }
        return removed;
    }

    /** The first value under name, in insertion order, or null. */
    public CharSequence get(Object name) {
        List values = getAll(name);
        return values.isEmpty() ? null : (CharSequence) values.get(0);
    }

    /** Every value under name, in insertion order. */
    public List getAll(Object name) {
        LinkedList values = new LinkedList();
        int hash = nameStrategy.hashOf(name);
        for (ListNode node = buckets[hash & hashMask]; node != null; node = node.next) {
            if (node.hash == hash && nameStrategy.equivalent(node.key, name)) {
                // The bucket chain runs newest first.
                values.addFirst(node.value);
            }
        }
        return values;
    }

    public boolean contains(Object name) {
        return get(name) != null;
    }

    /** The distinct names, in insertion order. */
    public Set names() {
        LinkedHashSet names = new LinkedHashSet();
        for (ListNode node = head.after; node != head; node = node.after) {
            names.add(node.key.toString());
        }
        return names;
    }

    public Set keys() {
        return names();
    }

    /** The ":status" pseudo-header of a response, or null. */
    public CharSequence getStatus() {
        return get(TextUtils2.STATUS.name);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public Iterator<Map.Entry> iterator() {
        return new CompositeIterator(this);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EntryList)) {
            return false;
        }
        EntryList that = (EntryList) other;
        if (size != that.size) {
            return false;
        }
        for (Object name : names()) {
            if (!getAll(name).equals(that.getAll(name))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = -1028477387;
        for (Object name : names()) {
            hash = hash * 31 + nameStrategy.hashOf(name);
            for (Object value : getAll(name)) {
                hash = hash * 31 + HashStrategies.VALUE.hashOf(value.toString());
            }
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("EntryList[");
        String separator = "";
        for (ListNode node = head.after; node != head; node = node.after) {
            builder.append(separator).append(node.key).append(": ").append(node.value);
            separator = ", ";
        }
        return builder.append(']').toString();
    }
}
