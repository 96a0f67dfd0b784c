package unnamed;

/** The context of a handler in a channel pipeline, through which it passes events on. */
public interface HandlerContext extends ProtocolFrame {
}
