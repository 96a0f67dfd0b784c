package unnamed;

/**
 * Motion kinds. TableLayoutAnimator switches on their ordinals, so reordering the constants
 * changes which animation runs.
 */
public enum TableAnimationKind {
    OPEN,
    POP,
    PLACE,
    DROP,
    FADE
}
