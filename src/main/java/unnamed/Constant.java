/*
 * Named constants compared by identity. equals is reference equality, toString returns the name,
 * and compareTo gives an order across all instances.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Constant implements Comparable {
    /**
     * Shared by every subclass, so each new constant gets a distinct id in creation order.
     */
    public static final AtomicLong idCounter = new AtomicLong();
    public final String name;
    public final long id = idCounter.getAndIncrement();

    public Constant(String str) {
        this.name = str;
    }

    @Override
    public final int compareTo(Object obj) {
        // An argument that is not a Constant throws ClassCastException here.
        Constant other = (Constant) obj;
        if (this == other) {
            return 0;
        }
        // Order by identity hash first, then by creation order
        int compare = super.hashCode() - other.identityHash();
        if (compare != 0) {
            return compare;
        }
        long j = this.id;
        long j2 = other.id;
        if (j < j2) {
            return -1;
        }
        // Ids are unique per instance, so two distinct constants with equal ids end in an Error
        // instead of returning 0.
        if (j <= j2) {
            throw new Error("failed to compare two different constants");
        }
        return 1;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    private int identityHash() {
        return super.hashCode();
    }
}
