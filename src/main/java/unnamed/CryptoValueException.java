package unnamed;

/** A public value that a key agreement refuses (for example zero or out of range). */
public class CryptoValueException extends InvalidPublicValue {
    public CryptoValueException(String message) {
        super(message);
    }
}
