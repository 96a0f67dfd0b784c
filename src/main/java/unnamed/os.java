package unnamed;

/** Superclass of AbstractHttp2StreamChannel (AbstractHttp2StreamChannel extends os implements pi), an attribute-map-like base; its callers use it as a type only. */
public class os {
}
