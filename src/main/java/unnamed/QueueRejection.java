/*
 * Five rejection reasons as enum constants; ordinal() and values() follow this declared order.
 */
package unnamed;

public enum QueueRejection {
    BOND_BUSY,
    BOND_RATE,
    PART_SERVED,
    QUEUE_FULL,
    PREDICTED_WAIT
}
