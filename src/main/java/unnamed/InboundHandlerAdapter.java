/*
 * Default inbound handler that does no work of its own and passes each event on along the
 * pipeline, so a subclass overrides only the events it needs. Some methods look up the next
 * inbound context for the event's mask and hand it to a static PipelineContext invoker; the others
 * call the matching fire method on the given context. Each cast assumes the context is a
 * PipelineContext.
 */
package unnamed;


import java.io.IOException;

/**
 * Forwards every inbound event to the next context that handles it; the numbers are the event masks.
 */
public abstract class InboundHandlerAdapter extends HandlerAdapter implements ChannelInboundHandler {
    @Override
    @Skippable
    public void channelActive(HandlerContext context) throws PipelineException {
        // The next inbound context is looked up from this one and passed to the static invoker,
        // rather than the event being fired on this context.
        PipelineContext.invokeChannelActive(((PipelineContext) context).findContextInbound(8));
    }

    @Override
    @Skippable
    public void channelInactive(HandlerContext context) throws IOException {
        ((PipelineContext) context).fireChannelInactive();
    }

    @Override
    @Skippable
    public void channelRead(HandlerContext context, Object message) {
        ((PipelineContext) context).fireChannelRead(message);
    }

    @Override
    @Skippable
    public void channelReadComplete(HandlerContext context) {
        ((PipelineContext) context).fireChannelReadComplete();
    }

    @Override
    @Skippable
    public void channelRegistered(HandlerContext context) {
        PipelineContext.invokeChannelRegistered(((PipelineContext) context).findContextInbound(2));
    }

    @Override
    @Skippable
    public final void channelUnregistered(HandlerContext context) {
        // Final, so unregistration always passes straight on and subclasses cannot intercept it.
        PipelineContext.invokeChannelUnregistered(((PipelineContext) context).findContextInbound(4));
    }

    @Override
    @Skippable
    public void channelWritabilityChanged(HandlerContext context) throws PipelineException {
        PipelineContext.invokeChannelWritabilityChanged(((PipelineContext) context).findContextInbound(256));
    }

    @Override
    @Skippable
    public void exceptionCaught(HandlerContext context, Throwable cause) throws PipelineException {
        ((PipelineContext) context).fireExceptionCaught(cause);
    }

    @Override
    @Skippable
    public void userEventTriggered(HandlerContext context, Object event) throws PipelineException {
        ((PipelineContext) context).fireUserEventTriggered(event);
    }
}
