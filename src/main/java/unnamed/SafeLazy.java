/*
 * Double-checked lazy holder: the volatile value is read without locking once set, and only the
 * first caller to see the marker runs the initializer inside a lock on this object, then drops it.
 * If compute throws, value stays unset and the next call runs the initializer again.
 */
package unnamed;

import java.io.Serializable;

/**
 * Thread-safe lazy value, computed once by its initializer.
 */
public final class SafeLazy implements Serializable {
    /** The marker of a value not computed yet. */
    public static final Object UNINITIALIZED = new Object();

    public volatile Object value;
    public Task initializer;
    public final Object lock;

    public SafeLazy(Task initializer) {
        this.initializer = initializer;
        this.value = UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        Object _v1 = value;
        if (_v1 != UNINITIALIZED) {
            return _v1;
        }

        synchronized (lock) {
            Object _v2 = value;
            if (_v2 == UNINITIALIZED) {
                Task initializer = this.initializer;
                initializer.getClass();
                _v2 = initializer.compute();
                this.value = _v2;
                this.initializer = null;
            }
            return _v2;
        }
    }

    @Override
    public final String toString() {
        // Checks the marker first, so printing never triggers the computation.
        return value != UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public final Object get() {
        return getValue();
    }
}
