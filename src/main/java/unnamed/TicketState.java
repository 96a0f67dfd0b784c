/*
 * The five states a ticket can be in. Their ordinal order follows the declaration.
 */
package unnamed;

public enum TicketState {
    ABSENT,
    EMPTY,
    PRECOMMIT,
    RETIRED,
    POST_COMMIT;

}
