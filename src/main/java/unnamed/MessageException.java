/*
 * Exception carrying a message string, passed unchanged to its parent.
 */
package unnamed;

public final class MessageException extends InvalidPublicValue {
    public MessageException(String str) {
        super(str);
    }
}
