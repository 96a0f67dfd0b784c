/*
 * Per-thread variables stored by index in a ThreadLocalStore array, plus an identity set kept at
 * index ThreadLocalStore.i that records which variables hold values on this thread. get reads the
 * slot; when it holds the unset marker j, it calls create, stores the result and registers the
 * variable in that set. remove resets the slot to j, unregisters the variable and then calls
 * onRemoval. removeCurrentThreadValues removes every registered variable and then discards the
 * thread's store.
 */
package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A variable stored at a fixed index in the current thread's ThreadLocalStore. The index comes from a
 * shared counter and never changes.
 */
public class ThreadLocalVariable {
    public final int index;

    // Removes every variable registered for the current thread, then drops the thread's map.
    public static void removeCurrentThreadValues() {
        // A null store returns before the try, so the store-dropping finally block is skipped too.
        ThreadLocalStore store = ThreadLocalStore.c();
        if (store == null) {
            return;
        }
        try {
            Object value = store.d(ThreadLocalStore.i);
            if (value != null && value != ThreadLocalStore.j) {
                // The set is copied to an array first, because each remove call deletes the
                // variable from that same set.
                ThreadLocalVariable[] variables = (ThreadLocalVariable[]) ((Set) value).toArray(new ThreadLocalVariable[0]);
                for (ThreadLocalVariable variable : variables) {
                    variable.remove(store);
                }
            }
        } finally {
            Thread thread = Thread.currentThread();
            // For a FastLocalThread the store is dropped by nulling field S; for other threads it
            // is dropped by calling ThreadLocalStore.g.remove().
            if (thread instanceof FastLocalThread) {
                FastLocalThread workerThread = (FastLocalThread) thread;
                if (workerThread != Thread.currentThread()) {
                    LoggerView logger = FastLocalThread.T;
                    if (logger.b()) {
                        logger.A(new RuntimeException("It's not thread-safe to set 'threadLocalMap' which doesn't belong to the caller thread"));
                    }
                }
                workerThread.S = null;
            } else {
                ThreadLocalStore.g.remove();
            }
        }
    }

    public ThreadLocalVariable() {
        AtomicInteger nextIndex = ThreadLocalStore.h;
        int andIncrement = nextIndex.getAndIncrement();
        // Once the counter reaches 2147483639 or has wrapped negative, it is pinned there, so
        // every later construction also fails.
        if (andIncrement >= 2147483639 || andIncrement < 0) {
            nextIndex.set(2147483639);
            ThrowHelpers.throwIllegalState("too many thread-local indexed variables");
            throw null;
        }
        this.index = andIncrement;
    }

    public final Object get() {
        ThreadLocalStore current = ThreadLocalStore.a();
        Object value = current.d(this.index);
        // ThreadLocalStore.j marks "unset". A stored null counts as a value and is not recomputed.
        return value != ThreadLocalStore.j ? value : initialize(current);
    }

    /**
     * Supplies the initial value and can be overridden; returning the unset marker j is rejected
     * in initialize.
     */
    public Object create() {
        return null;
    }

    public final Object initialize(ThreadLocalStore threadLocalStore) {
        Object value = null;
        try {
            // If create throws, value stays null, and that null is what gets stored if
            // SneakyThrow.q returns.
            value = create();
            if (value == ThreadLocalStore.j) {
                throw new IllegalArgumentException("InternalThreadLocalMap.UNSET can not be initial value.");
            }
        } catch (Exception e) {
            SneakyThrow.q(e);
        }
        threadLocalStore.b(this.index, value);
        // Registration is what lets removeCurrentThreadValues find this variable on this thread.
        registerOwner(threadLocalStore, this);
        return value;
    }

    public static void registerOwner(ThreadLocalStore threadLocalStore, ThreadLocalVariable threadLocalVariable) {
        int setIndex = ThreadLocalStore.i;
        Object value = threadLocalStore.d(setIndex);
        Set set;
        // The set is created on first registration and compares by identity, so variables that
        // override equals are still kept apart.
        if (value != ThreadLocalStore.j && value != null) {
            set = (Set) value;
        } else {
            set = Collections.newSetFromMap(new IdentityHashMap<>());
            threadLocalStore.b(setIndex, set);
        }
        set.add(threadLocalVariable);
    }

    public void onRemoval(Object value) {
    }

    public final Object remove(ThreadLocalStore threadLocalStore) {
        Object value;
        if (threadLocalStore == null) {
            return null;
        }
        Object obj = ThreadLocalStore.j;
        Object[] objArr = threadLocalStore.a;
        // The array is read directly: an index past its end means the slot was never set, so it
        // counts as unset.
        if (this.index < objArr.length) {
            value = objArr[this.index];
            objArr[this.index] = obj;
        } else {
            value = obj;
        }
        // Returns null both for an unset slot and for a stored null, but only a stored null goes
        // on to unregistration and onRemoval(null).
        if (value == obj) {
            return null;
        }
        // The variable is unregistered before onRemoval runs. Exceptions from onRemoval go to
        // SneakyThrow.q instead of aborting the removal.
        Object value2 = threadLocalStore.d(ThreadLocalStore.i);
        if (value2 != obj && value2 != null) {
            ((Set) value2).remove(this);
        }
        try {
            onRemoval(value);
        } catch (Exception e) {
            SneakyThrow.q(e);
        }
        return value;
    }
}
