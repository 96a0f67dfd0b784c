/*
 * Packs several three-argument actions into one ActionHandler, chosen by kind. Kinds 0 to 2 check
 * their arguments and then always throw IllegalStateException. Kinds 3 and 4 only check that all
 * three arguments are Integers and return Unit. Kind 5 and every other value connect a Socket to
 * an address with a timeout. connect is a typed entry point to the socket kinds, and every
 * throwable, checked ones included, leaves invoke as it is.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public final class TransportAction implements ActionHandler {
   public final int kind;

   public TransportAction(int kind) {
      this.kind = kind;
   }

   /** The socket-connecting kinds, called directly: invoke(socket, address, timeout). */
   public final void connect(Socket socket, InetSocketAddress address, int timeout) {
      // The timeout is boxed so it can pass through invoke, where the socket kinds unbox it for
      // Socket.connect.
      invoke(socket, address, Integer.valueOf(timeout));
   }

   @Override
   public final Object invoke(Object first, Object second, Object third) {
      try {
         switch (this.kind) {
            case 0: {
               String name = (String) first;
               byte[] payload = (byte[]) second;
               Task task = (Task) third;
               // A null argument fails here with NullPointerException before the
               // IllegalStateException is reached.
               name.getClass();
               payload.getClass();
               task.getClass();
               throw new IllegalStateException("TLS_SESSION_V1 has no legacy fallback");
            }
            case 1: {
               String name = (String) first;
               byte[] payload = (byte[]) second;
               Task task = (Task) third;
               name.getClass();
               payload.getClass();
               task.getClass();
               throw new IllegalStateException("CONTROL master has no legacy transport fallback");
            }
            case 2: {
               ((Long) first).longValue();
               List items = (List) second;
               List origins = (List) third;
               items.getClass();
               origins.getClass();
               throw new IllegalStateException("Scoped inventory requires origin");
            }
            case 3:
               ((Integer) first).getClass();
               ((Integer) second).getClass();
               ((Integer) third).getClass();
               return Unit.INSTANCE;
            case 4:
               ((Integer) first).getClass();
               ((Integer) second).getClass();
               ((Integer) third).getClass();
               return Unit.INSTANCE;
            case 5: {
               Socket socket = (Socket) first;
               InetSocketAddress address = (InetSocketAddress) second;
               int timeout = (Integer) third;
               socket.getClass();
               address.getClass();
               // Socket.connect treats a timeout of 0 as no limit and rejects a negative one with
               // IllegalArgumentException; the connection itself may fail with IOException or
               // SocketTimeoutException.
               socket.connect(address, timeout);
               return Unit.INSTANCE;
            }
            default: {
               Socket socket = (Socket) first;
               InetSocketAddress address = (InetSocketAddress) second;
               int timeout = (Integer) third;
               socket.getClass();
               address.getClass();
               socket.connect(address, timeout);
               return Unit.INSTANCE;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows checked exceptions (such as IOException from connect) without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
