/*
 * Abstract queue base holding a volatile producer index, which maxBytes returns. The index can be
 * reached both through an AtomicLongFieldUpdater and through its raw Unsafe field offset;
 * offerItem forwards to offer.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public abstract class ProducerQueue2 extends AbstractQueue implements Counted {
    public static final AtomicLongFieldUpdater PRODUCER_INDEX_UPDATER = AtomicLongFieldUpdater.newUpdater(ProducerQueue2.class, "producerIndex");
    public static final long PRODUCER_INDEX_OFFSET;
    private volatile long producerIndex;

    static {
        try {
            // A missing field or unavailable Unsafe during class initialisation is rethrown
            // unchecked, so loading the class fails.
            PRODUCER_INDEX_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(ProducerQueue2.class.getDeclaredField("producerIndex"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final long maxBytes() {
        return producerIndex;
    }

    public boolean offerItem(LeaseToken pooledItem) {
        return offer(pooledItem);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
