package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable ring-buffer deque, as Kotlin's ArrayDeque: elements[head] is the first element and
 * size counts the elements (count and capacity hold the same number). Callers read these fields directly to
 * peek without allocating.
 */
public final class BoundedDeque implements Iterable<Object> {
    public Object[] elements;
    public int head;
    public int size;
    public int count;
    public int capacity;

    public BoundedDeque() {
        this.elements = new Object[0];
    }

    public BoundedDeque(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        this.elements = new Object[initialCapacity];
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final void addLast(Object element) {
        if (size == elements.length) {
            Object[] grown = new Object[Math.max(10, elements.length + (elements.length >> 1))];
            for (int i = 0; i < size; i++) {
                grown[i] = elements[(head + i) % elements.length];
            }
            elements = grown;
            head = 0;
        }
        elements[(head + size) % elements.length] = element;
        count = capacity = ++size;
    }

    public final Object first() {
        if (size == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        return elements[head];
    }

    public final Object removeFirst() {
        Object element = first();
        elements[head] = null;
        head = (head + 1) % elements.length;
        count = capacity = --size;
        return element;
    }

    /** Removes the first element equal to element; true when one was found. */
    public final boolean remove(Object element) {
        for (int i = 0; i < size; i++) {
            if (java.util.Objects.equals(elements[(head + i) % elements.length], element)) {
                for (int j = i; j > 0; j--) {
                    elements[(head + j) % elements.length] = elements[(head + j - 1) % elements.length];
                }
                elements[head] = null;
                head = (head + 1) % elements.length;
                count = capacity = --size;
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        Arrays.fill(elements, null);
        head = 0;
        count = capacity = size = 0;
    }

    @Override
    public final Iterator<Object> iterator() {
        return Arrays.asList(inOrder()).iterator();
    }

    /** The elements from the oldest to the newest. */
    private Object[] inOrder() {
        Object[] copy = new Object[size];
        for (int i = 0; i < size; i++) {
            copy[i] = elements[(head + i) % elements.length];
        }
        return copy;
    }

    @Override
    public final String toString() {
        return Arrays.toString(inOrder());
    }
}
