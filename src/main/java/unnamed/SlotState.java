package unnamed;

/**
 * State of an operation slot: ABSENT before it starts, HELD while reserved, ACTIVE while running,
 * then COMPLETED or FAILED. The code is the ordinal, so the order must stay.
 */
public enum SlotState {
    ABSENT,
    HELD,
    ACTIVE,
    COMPLETED,
    FAILED;

    public final int code = ordinal();
}
