package unnamed;

import java.util.Map;

/**
 * A header entry: its hash, key and value, the next entry in its hash bucket, and its place in the
 * owner's insertion-order ring (before, after). A node made with no key is the ring's head, linked
 * to itself.
 */
public class ListNode implements Map.Entry {
    public final int hash;
    public final CharSequence key;
    public CharSequence value;
    public ListNode next;
    public ListNode before;
    public ListNode after;

    public ListNode(int hash, CharSequence key) {
        this.hash = hash;
        this.key = key;
    }

    public ListNode() {
        this.hash = -1;
        this.key = null;
        this.before = this;
        this.after = this;
    }

    /** Unlinks this entry from the insertion-order ring. */
    public void remove() {
        this.before.after = this.after;
        this.after.before = this.before;
    }

    @Override
    public Object getKey() {
        return this.key;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public Object setValue(Object value) {
        CharSequence old = this.value;
        this.value = (CharSequence) value;
        return old;
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
