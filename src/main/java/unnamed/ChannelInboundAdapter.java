package unnamed;

/**
 * A handler of inbound events that passes each one on to the next handler unless a subclass
 * overrides it. Subclasses override the forms that take the Channel4 context.
 */
public class ChannelInboundAdapter implements ChannelInboundHandler {
    public void channelRegistered(Channel4 ctx) {
        ((Connection3) ctx).fireChannelRegistered();
    }

    public void channelUnregistered(Channel4 ctx) {
        ((Connection3) ctx).fireChannelUnregistered();
    }

    public void channelActive(Channel4 ctx) {
        ((Connection3) ctx).fireChannelActive();
    }

    public void channelInactive(Channel4 ctx) {
        ((Connection3) ctx).fireChannelInactive();
    }

    public void channelRead(Channel4 ctx, Object msg) {
        ((Connection3) ctx).fireChannelRead(msg);
    }

    public void channelReadComplete(Channel4 ctx) {
        ((Connection3) ctx).fireChannelReadComplete();
    }

    public void channelWritabilityChanged(Channel4 ctx) {
        ((Connection3) ctx).fireChannelWritabilityChanged();
    }

    public void userEventTriggered(Channel4 ctx, Object event) {
        ((Connection3) ctx).fireUserEventTriggered(event);
    }

    public void exceptionCaught(Channel4 ctx, Throwable cause) {
        ((Connection3) ctx).fireExceptionCaught(cause);
    }

    @Override
    public final void channelRegistered(HandlerContext ctx) {
        channelRegistered((Channel4) ctx);
    }

    @Override
    public final void channelUnregistered(HandlerContext ctx) {
        channelUnregistered((Channel4) ctx);
    }

    @Override
    public final void channelActive(HandlerContext ctx) {
        channelActive((Channel4) ctx);
    }

    @Override
    public final void channelInactive(HandlerContext ctx) {
        channelInactive((Channel4) ctx);
    }

    @Override
    public final void channelRead(HandlerContext ctx, Object msg) {
        channelRead((Channel4) ctx, msg);
    }

    @Override
    public final void channelReadComplete(HandlerContext ctx) {
        channelReadComplete((Channel4) ctx);
    }

    @Override
    public final void channelWritabilityChanged(HandlerContext ctx) {
        channelWritabilityChanged((Channel4) ctx);
    }

    @Override
    public final void userEventTriggered(HandlerContext ctx, Object event) {
        userEventTriggered((Channel4) ctx, event);
    }

    @Override
    public final void exceptionCaught(HandlerContext ctx, Throwable cause) {
        exceptionCaught((Channel4) ctx, cause);
    }
}
