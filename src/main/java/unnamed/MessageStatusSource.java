package unnamed;

/**
 * Something that can tell the delivery status of one of its messages by message id; the
 * status-mapping lambda asks it for the status of the tagged message.
 */
public interface MessageStatusSource {
    /** The status of the message with this id, or null when the message is not known. */
    Object messageStatus(String messageId);
}
