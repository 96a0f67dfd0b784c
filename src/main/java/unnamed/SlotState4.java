package unnamed;

/**
 * State of one of the journal's two slots: EMPTY before anything was committed there, ACTIVE once
 * it holds committed state. code is what the frame stores.
 */
public enum SlotState4 {
    EMPTY,
    ACTIVE;

    public final int code = ordinal();
}
