package unnamed;

/** The failure of one HTTP/2 stream, wrapping what made it fail; AbstractHttp2StreamChannel reports the cause instead. */
public class StreamFailure extends Exception {
    public StreamFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
