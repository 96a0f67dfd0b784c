package unnamed;

/** A handler in a channel's pipeline: told when it is added or removed, and of exceptions. */
public interface ChannelHandler {
    void handlerAdded(HandlerContext ctx) throws HintedException;

    void handlerRemoved(HandlerContext ctx) throws HintedException;

    void exceptionCaught(HandlerContext ctx, Throwable cause) throws HintedException;
}
