package unnamed;

public enum RenderMode {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinals.
     */
    FULL,
    ABSENT,
    SET,
    MINE
}
