/*
 * States of a transfer, declared in order from WAITING through the reserve states and GRANTED to
 * TRANSFERRED and CLOSED.
 */
package unnamed;

public enum TransferState {
    WAITING,
    HELD,
    PREPARED_QUEUED,
    PREPARED_SENT,
    OFFER_OBSERVED,
    RESERVE_QUEUED,
    RESERVE_SENT,
    GRANTED,
    TRANSFERRED,
    CLOSED
}
