package unnamed;

/** A shared note failed to seal or open; reason tells why. */
public final class NoteCryptoException extends RuntimeException {
    public final Context2 reason;

    public NoteCryptoException(Context2 reason) {
        super("Note crypto failed: " + reason.name());
        this.reason = reason;
    }
}
