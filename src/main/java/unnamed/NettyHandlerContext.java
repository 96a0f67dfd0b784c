/*
 * Context that keeps a ChannelHandler, passes its runtime class and a name to Connection3, and
 * returns that same instance from handler().
 */
package unnamed;

public final class NettyHandlerContext extends Connection3 {
   public final ChannelHandler handler;

   public NettyHandlerContext(ChannelPipeline pump, EventExecutorRef lattice, String name, ChannelHandler handler) {
      super(pump, lattice, name, handler.getClass());
      this.handler = handler;
   }

   @Override
   public final ChannelHandler handler() {
      return this.handler;
   }
}
