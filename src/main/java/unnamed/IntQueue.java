package unnamed;

/** Bounded first-in first-out queue of int slot indexes, safe for several threads; poll gives -1 when empty. */
public final class IntQueue {
    private final int[] items;
    private int head;
    private int size;

    public IntQueue(int capacity) {
        this.items = new int[Math.max(1, capacity)];
    }

    public synchronized boolean add(int value) {
        if (this.size == this.items.length) {
            throw new IllegalStateException("Queue full: " + this.items.length);
        }
        this.items[(this.head + this.size) % this.items.length] = value;
        this.size++;
        return true;
    }

    public synchronized int poll() {
        if (this.size == 0) {
            return -1;
        }
        int value = this.items[this.head];
        this.head = (this.head + 1) % this.items.length;
        this.size--;
        return value;
    }

    public synchronized int size() {
        return this.size;
    }

    public int count() {
        return size();
    }

    public synchronized boolean isEmpty() {
        return this.size == 0;
    }
}
