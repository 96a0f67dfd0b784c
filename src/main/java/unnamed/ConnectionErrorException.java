/*
 * Coded exception for a protocol error, always tagged ErrorDetails.PROTOCOL_ERROR and carrying
 * whether the operation may be retried.
 */
package unnamed;

public final class ConnectionErrorException extends CodedException {
    public final boolean retriable;

    public ConnectionErrorException(int protocolErrorCode, String string, boolean retriable) {
        super(protocolErrorCode, ErrorDetails.PROTOCOL_ERROR, string);
        this.retriable = retriable;
    }
}
