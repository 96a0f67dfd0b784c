/*
 * Keeps a mutable per-id limit record: a count, a maximum, enabled and locked flags, and an owner.
 */
package unnamed;

import java.io.Serializable;

public final class LimitState implements Serializable, Cloneable {
    public boolean enabled;
    public final int id;
    public boolean locked;
    public int maxCount;
    public IndexedBytes owner;
    public int count;

    /**
     * This constructor leaves the count and maximum at 0 and the owner null.
     */
    public LimitState(int i) {
        this.id = i;
        this.enabled = false;
        this.locked = false;
    }

    public LimitState(int i, int i2, int i3, boolean z, boolean z2, IndexedBytes indexedBytes) {
        this.id = i;
        this.count = i2;
        this.maxCount = i3;
        this.enabled = z;
        this.locked = z2;
        this.owner = indexedBytes;
    }

    public final int activeLimit() {
        // The count applies only when enabled and not locked; otherwise `Integer.MAX_VALUE` means
        // no limit. For example, enabled with count 5 gives 5, and the same record locked gives
        // 2147483647.
        return (this.enabled && !this.locked) ? this.count : Integer.MAX_VALUE;
    }

    @Override
    public final Object clone() {
        // The clone shares the same owner object and copies the primitive fields.
        LimitState a = new LimitState(this.id);
        a.owner = this.owner;
        a.count = this.count;
        a.maxCount = this.maxCount;
        a.enabled = this.enabled;
        a.locked = this.locked;
        return a;
    }
}
