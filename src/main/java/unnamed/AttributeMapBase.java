package unnamed;

/** Superclass of AbstractHttp2StreamChannel (AbstractHttp2StreamChannel extends AttributeMapBase implements Http2StreamChannel), an attribute-map-like base; its callers use it as a type only. */
public class AttributeMapBase {
}
