package unnamed;

/** Something outbound operations such as connect are invoked on: a channel or a handler context. */
public interface OutboundInvoker {
}
