package unnamed;

import java.io.IOException;

/** A handler of the inbound events of a channel's pipeline. */
public interface ChannelInboundHandler {
    void channelActive(HandlerContext context) throws PipelineException;

    void channelInactive(HandlerContext context) throws IOException;

    void channelRead(HandlerContext context, Object message);

    void channelReadComplete(HandlerContext context);

    void channelRegistered(HandlerContext context);

    void channelUnregistered(HandlerContext context);

    void channelWritabilityChanged(HandlerContext context) throws PipelineException;

    void exceptionCaught(HandlerContext context, Throwable cause) throws PipelineException;

    void userEventTriggered(HandlerContext context, Object event) throws PipelineException;
}
