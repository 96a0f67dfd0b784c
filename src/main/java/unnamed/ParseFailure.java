package unnamed;

/** A stream of ASN.1 objects that cannot be parsed. */
public class ParseFailure extends IllegalStateException {
    public ParseFailure(Throwable cause, String message) {
        super(message, cause);
    }
}
