package unnamed;

/** Superclass of d2 (d2 extends AttributeMapBase implements Http2StreamChannel), an attribute-map-like base; its callers use it as a type only. */
public class AttributeMapBase {
}
