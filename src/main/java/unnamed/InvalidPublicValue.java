package unnamed;

/**
 * A value that failed a cryptographic check (an invalid ciphertext, key share or signature).
 */
public class InvalidPublicValue extends RuntimeException {
    public InvalidPublicValue(String message) {
        super(message);
    }

    public InvalidPublicValue(String message, Throwable cause) {
        super(message, cause);
    }
}
