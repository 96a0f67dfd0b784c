/*
 * Command kinds in a fixed order; ordinal values follow declaration order, so inserting or
 * reordering constants changes them.
 */
package unnamed;

public enum CommandKind {
    UNKNOWN,
    TIME_PROBE,
    PRESENCE_REQUEST,
    CATALOG,
    OPEN,
    VIEW_RENEW,
    COMMENT,
    COMMENTS,
    COPY_ACCEPT,
    COPY_OFFER,
    COPY_RECEIPT_GET,
    RECEIPT,
    END,
    INITIALIZE,
    APP_OPEN,
    READ_VIEW,
    TICK,
    STATUS,
    LOCAL_STATE,
    OTHER_COMMAND,
    RELAY_CONNECT,
    RELAY_CONNECT_IPV4,
    RELAY_CONNECT_IPV6,
    TABLE_LINE;

    /**
     * One registry shared by all constants, built when the enum class is initialized.
     */
    public static final ChannelRegistry REGISTRY = new ChannelRegistry(15);
}
