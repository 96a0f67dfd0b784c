package unnamed;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs RelayClient.openStream on the relay loop: picks a connection slot, opening one over TLS when
 * none is live, counts the use until the stream future completes, and lets ConnectHandler open the
 * stream once the slot's channel is ready.
 */
public final class OpenStreamTask implements Runnable {
    public final CompletableFuture future;
    public final RelayClient client;
    public final ReflectiveAction action;
    public final boolean dataStream;
    public final long deadline;
    public final Object lock;
    public final BooleanHolder state;
    public final RegexPattern holder;
    public final CompletableFuture doneFuture;

    public OpenStreamTask(CompletableFuture future, RelayClient client, ReflectiveAction action, boolean dataStream, long deadline, Object lock, BooleanHolder state, RegexPattern holder, CompletableFuture doneFuture) {
        this.future = future;
        this.client = client;
        this.action = action;
        this.dataStream = dataStream;
        this.deadline = deadline;
        this.lock = lock;
        this.state = state;
        this.holder = holder;
        this.doneFuture = doneFuture;
    }

    @Override
    public final void run() {
        if (this.future.isDone()) {
            return;
        }
        if (!this.client.running.get()) {
            this.future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            return;
        }
        FutureSlot slot;
        try {
            slot = pickSlot();
        } catch (Exception e) {
            this.future.completeExceptionally(ProtocolUtil.toProtocolError(e));
            return;
        }
        // The use is counted here and given back by SlotRemovalTask once the stream future completes.
        slot.attempts++;
        this.client.openCount++;
        RelayClient client = this.client;
        this.future.whenComplete(new ConsumerDelegate(new CallbackDispatcher(client, slot, null, 31), 0));
        ConnectHandler connectHandler = new ConnectHandler(this.future, this.lock, client, this.action, this.deadline, this.state, slot, new AtomicBoolean(false), this.holder, this.doneFuture);
        slot.future.whenComplete(new TypedDispatchConsumer(connectHandler, 0));
    }

    /**
     * Data streams use slot 2, the others slots 0 and 1. The live slot with the fewest uses is
     * taken; with none live, a new one is put at the first free index and connected.
     */
    public final FutureSlot pickSlot() throws Exception {
        List indexes = this.dataStream ? RelayClient.PRIORITY_TWO : RelayClient.SLOT_INDEXES;
        FutureSlot[] slots = this.client.slots;
        FutureSlot best = null;
        int free = -1;
        for (Object index : indexes) {
            int i = ((Number) index).intValue();
            FutureSlot slot = slots[i];
            if (slot == null || slot.completed) {
                if (free < 0) {
                    free = i;
                }
            } else if (best == null || slot.attempts < best.attempts) {
                best = slot;
            }
        }
        if (best != null) {
            return best;
        }
        FutureSlot slot = new FutureSlot(null);
        slots[free] = slot;
        this.client.activeHandles.add(slot);
        this.client.connectTls(slot);
        return slot;
    }
}
