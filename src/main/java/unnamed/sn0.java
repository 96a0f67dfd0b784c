package unnamed;

/** The failure of one HTTP/2 stream, wrapping what made it fail; AbstractHttp2StreamChannel reports the cause instead. */
public class sn0 extends Exception {
    public sn0(String message, Throwable cause) {
        super(message, cause);
    }
}
