package unnamed;

/**
 * Where a notify receipt stands: nothing to do, asking the relay, ready to post, posting, done.
 */
public enum ReceiptPhase {
    IDLE,
    QUERY,
    READY_POST,
    POST,
    DONE
}
