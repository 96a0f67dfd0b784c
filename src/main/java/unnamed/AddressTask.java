/*
 * Defers one connect call as a Runnable that replays the target, both addresses and the promise
 * captured at construction. The kind field is fixed by the constructor used and picks the path:
 * kind 0 forwards to the Connection3's performConnect, and any other kind calls connect on a
 * Channel.
 */
package unnamed;

import java.net.SocketAddress;

public final class AddressTask implements Runnable {
   public final int kind;
   public final SocketAddress remoteAddress;
   public final OutboundInvoker target;
   public final SocketAddress localAddress;
   public final OutboundPromise callback;

   /**
    * Kind 0 is set only here, so the cast to Connection3 in run is backed by this parameter's
    * type.
    */
   public AddressTask(Connection3 connection, SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise callback) {
      this.kind = 0;
      this.target = connection;
      this.remoteAddress = remoteAddress;
      this.localAddress = localAddress;
      this.callback = callback;
   }

   public AddressTask(SocketAddress remoteAddress, Channel channel, SocketAddress localAddress, OutboundPromise callback) {
      this.kind = 1;
      this.remoteAddress = remoteAddress;
      this.target = channel;
      this.localAddress = localAddress;
      this.callback = callback;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      OutboundInvoker invoker = this.target;
      SocketAddress remote = this.remoteAddress;
      SocketAddress local = this.localAddress;
      OutboundPromise promise = this.callback;
      switch (kind) {
         case 0:
            ((Connection3)invoker).performConnect(remote, local, promise);
            break;
         default:
            Channel channel = (Channel)invoker;
            // A null remote address selects the two-argument connect, passing only the local
            // address. Otherwise the local address goes before the remote one.
            if (remote == null) {
               channel.connect(local, promise);
            } else {
               channel.connect(local, remote, promise);
            }
      }
   }
}
