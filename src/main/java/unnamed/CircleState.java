package unnamed;

/**
 * Where a table stands for this person. Order matters: the Tavolo screen picks each status line
 * by ordinal.
 */
public enum CircleState {
    /** Proposed and waiting for this person's answer. */
    PROPOSED,
    /** This person said yes; the others have not all answered. */
    ACCEPTED,
    /** Someone said no: the table does not open. */
    DECLINED,
    /** Everyone said yes: the table is open. */
    ACTIVE,
    /** Replaced by a newer revision of the same table. */
    SUPERSEDED,
    /** This person stood up for good. */
    LEFT,
    /** Whoever set the table closed it. */
    CLOSED,
    /** Someone left; whoever set it must propose it again to those who stay. */
    NEEDS_REVISION,
    /** This person was taken off the table. */
    REMOVED
}
