/*
 * Closes a channel by casting it to CloseableSession and calling close.
 */
package unnamed;

public final class SessionCloser2 extends CloserBase {
   @Override
   public final void close(Channel channel) {
      ((CloseableSession) channel).close();
   }
}
