package unnamed;

import io.netty.channel.ChannelHandler;

/**
 * Wraps a Netty handler. The superclass also receives the handler's class.
 */
public final class NettyHandlerContext extends Session3 {
   public final ChannelHandler handler;

   public NettyHandlerContext(Pump2 pump, Lattice3 lattice, String name, ChannelHandler handler) {
      super(pump, lattice, name, handler.getClass());
      this.handler = handler;
   }

   @Override
   public final ChannelHandler handler() {
      return this.handler;
   }
}
