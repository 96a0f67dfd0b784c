package unnamed;

/**
 * What a ledger preparation will commit: a new inbound event, or a duplicate of one already
 * received.
 */
public enum PreparationKind {
    NEW,
    DUPLICATE
}
