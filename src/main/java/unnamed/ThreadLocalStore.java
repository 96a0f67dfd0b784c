package unnamed;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One thread's store of indexed thread-local variables. A fast thread (FastLocalThread) holds its store in a
 * field; any other thread keeps it in a plain ThreadLocal. Unset slots hold the j marker.
 */
public final class ThreadLocalStore {
    /** Stores of threads that are not fast threads. */
    public static final ThreadLocal<ThreadLocalStore> g = new ThreadLocal<>();
    /** The next free variable index. */
    public static final AtomicInteger h = new AtomicInteger();
    /** The marker of an unset slot. */
    public static final Object j = new Object();
    /** Index of the set of variables to remove when the thread's values are removed. */
    public static final int i = h.getAndIncrement();

    public Object[] a;
    /** Per-thread cache of which handler classes are sharable. */
    public Map<Class<?>, Boolean> sharableByClass;

    private ThreadLocalStore() {
        this.a = new Object[32];
        Arrays.fill(this.a, j);
    }

    /** The current thread's store, made on first use. */
    public static ThreadLocalStore a() {
        Thread thread = Thread.currentThread();
        if (thread instanceof FastLocalThread) {
            FastLocalThread fast = (FastLocalThread) thread;
            ThreadLocalStore store = fast.S;
            if (store == null) {
                store = new ThreadLocalStore();
                fast.S = store;
            }
            return store;
        }
        ThreadLocalStore store = g.get();
        if (store == null) {
            store = new ThreadLocalStore();
            g.set(store);
        }
        return store;
    }

    /** The current thread's store, or null when it has none. */
    public static ThreadLocalStore c() {
        Thread thread = Thread.currentThread();
        return thread instanceof FastLocalThread ? ((FastLocalThread) thread).S : g.get();
    }

    public Object d(int index) {
        Object[] values = this.a;
        return index < values.length ? values[index] : j;
    }

    /** Stores the value; true when the slot was unset before. */
    public boolean b(int index, Object value) {
        Object[] values = this.a;
        if (index < values.length) {
            Object old = values[index];
            values[index] = value;
            return old == j;
        }
        int newCapacity = Math.max(index + 1, values.length << 1);
        Object[] grown = Arrays.copyOf(values, newCapacity);
        Arrays.fill(grown, values.length, newCapacity, j);
        grown[index] = value;
        this.a = grown;
        return true;
    }
}
