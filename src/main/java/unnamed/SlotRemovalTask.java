/*
 * Task with two behaviours, chosen by constructor argument order. Kind 0, built with (client,
 * slot), decrements the client's openCount and the slot's attempts, then passes the slot to
 * releaseIfIdle. Kind 1, built with (slot, client), marks the slot completed, clears every
 * client.slots entry that holds it and removes it from activeHandles.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class SlotRemovalTask implements Task {
    public final RelayClient client;
    public final FutureSlot slot;
    public final int kind;

    /**
     * The two constructors differ only in parameter order; that order alone sets kind.
     */
    public SlotRemovalTask(RelayClient relayClient, FutureSlot futureSlot) {
        this.kind = 0;
        this.client = relayClient;
        this.slot = futureSlot;
    }

    public SlotRemovalTask(FutureSlot futureSlot, RelayClient relayClient) {
        this.kind = 1;
        this.slot = futureSlot;
        this.client = relayClient;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Unit done = Unit.INSTANCE;
        RelayClient client = this.client;
        FutureSlot slot = this.slot;
        switch (kind) {
            case 0:
                client.openCount--;
                slot.attempts--;
                // An idle completed slot is closed and released.
                client.releaseIfIdle(slot);
                return done;
            default: {
                // A slot may sit at several indices; all are collected first, then nulled in a
                // second pass, before removal from the client's active handles.
                slot.completed = true;
                FutureSlot[] slots = client.slots;
                slots.getClass();
                int position = 0;
                // The interval is inclusive, 0 to length - 1; for an empty array it is 0 to -1 and
                // yields no indices.
                IntRange range = new IntInterval(0, slots.length - 1, 1);
                ArrayList list = new ArrayList<>();
                Iterator iterator = range.iterator();
                // Collect every index that still points at this slot.
                while (true) {
                    IntStepIterator stepIterator = (IntStepIterator) iterator;
                    if (!stepIterator.hasNext) {
                        break;
                    }
                    Object index = stepIterator.next();
                    // Identity comparison: another slot that is equal but a different object stays
                    // in place.
                    if (slots[((Number) index).intValue()] == slot) {
                        list.add(index);
                    }
                }
                int size = list.size();
                while (position < size) {
                    Object index = list.get(position);
                    position++;
                    slots[((Number) index).intValue()] = null;
                }
                client.activeHandles.remove(slot);
                return done;
            }
        }
    }
}
