package unnamed;

/** Channel metadata: AbstractHttp2StreamChannel has static final l5 m0 = new l5(), returned by f(); its callers use it as a type only. */
public class l5 {
}
