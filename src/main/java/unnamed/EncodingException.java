package unnamed;

/** An ASN.1 object that cannot be encoded. */
public class EncodingException extends IllegalStateException {
    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
