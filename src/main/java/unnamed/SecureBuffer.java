/*
 * Holds a byte array together with the rules for when it may be read: it must still be open, its
 * validity task must return true and its clock must read below the shared expiresAt deadline.
 * copyData() hands out a copy only while those hold, and close() wipes the array once and runs the
 * close action. Both are synchronized on the instance, so a copy never overlaps the wipe.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class SecureBuffer implements AutoCloseable {
    public final ObjectDescription config;
    public final boolean wipeOnClose;
    public final Task validity;
    public final String label;
    public final AtomicLong expiresAt;
    public final Task clockSource;
    public final String tag;
    public final List entries;
    public final int version;
    public final Task clock;
    public byte[] data;
    public final AtomicBoolean open;
    // The thing, the keyed-by-id flag and the label, under the names the note-list task reads:
    // a buffer keyed by its thing's id, or else by the source id in its label.
    public final ObjectDescription target;
    public final boolean byId;
    public final String sourceId;

    /**
     * Bits of i2 choose defaults: 64 a ModeTask(4) close action, 256 the media name as tag, 512 an
     * empty entry list, 1024 version 0; e.g. i2 = 576 (64 + 512) keeps the given tag and version
     * but uses the default close action and entries. The clock is
     * ElapsedRealtimeRef.ELAPSED_REALTIME.
     */
    public SecureBuffer(ObjectDescription objectDescription, boolean z, byte[] bArr, Task predicate, String str, AtomicLong atomicLong, ResourceSupplier resourceSupplier, String str2, List list, int i, int i2) {
        Task task = ElapsedRealtimeRef.ELAPSED_REALTIME;
        Task closeAction = (i2 & 64) != 0 ? new ModeTask(4) : resourceSupplier;
        String tagValue = (i2 & 256) != 0 ? objectDescription.media.name() : str2;
        List list2 = (i2 & 512) != 0 ? EmptyList.INSTANCE : list;
        Task task2 = (i2 & 2048) != 0 ? ElapsedRealtimeRef.ELAPSED_REALTIME : task;
        int i3 = (i2 & 1024) != 0 ? 0 : i;
        this.config = objectDescription;
        this.wipeOnClose = z;
        this.data = bArr;
        this.validity = predicate;
        this.label = str;
        // The AtomicLong is stored as given, so any code holding the same instance moves this
        // buffer's deadline too.
        this.expiresAt = atomicLong;
        this.clockSource = closeAction;
        this.tag = tagValue;
        this.entries = list2;
        this.version = i3;
        this.clock = task2;
        this.open = new AtomicBoolean(true);
        this.target = objectDescription;
        this.byId = z;
        this.sourceId = str;
    }

    @Override
    public final synchronized void close() {
        // compareAndSet lets only the first close through, so the wipe and the close action run
        // once however often close() is called.
        if (this.open.compareAndSet(true, false)) {
            byte[] fenceReader = this.data;
            Arrays.fill(fenceReader, 0, fenceReader.length, (byte) 0);
            // After the wipe data is an empty array, not null.
            this.data = new byte[0];
            this.clockSource.invoke();
        }
    }

    /** The same as isUsable, under the name content handles are asked by. */
    public final boolean isValid() {
        return isUsable();
    }

    public final boolean isUsable() {
        if (!this.open.get() || !((Boolean) this.validity.invoke()).booleanValue()) {
            return false;
        }
        // Expiry is inclusive: with expiresAt 1000, a clock reading of 1000 already makes the
        // buffer unusable.
        if (((Number) this.clock.invoke()).longValue() >= this.expiresAt.get()) {
            return false;
        }
        return true;
    }

    public final synchronized byte[] copyData() {
        if (!isUsable()) {
            // Throws IllegalStateException when closed, invalid or expired, so callers never
            // receive wiped or expired bytes.
            throw new IllegalStateException("Check failed.");
        }
        byte[] fenceReader = this.data;
        return Arrays.copyOf(fenceReader, fenceReader.length);
    }

    @Override
    public final String toString() {
        // The output never includes the data, label or tag.
        return "TavoloVisual(REDACTED)";
    }
}
