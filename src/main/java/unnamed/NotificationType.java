package unnamed;

/**
 * Kinds of notification: a notice or a receipt.
 */
public enum NotificationType {
    NOTICE,
    RECEIPT
}
