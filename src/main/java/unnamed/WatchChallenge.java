/*
 * Carries a nonce and a secret. close zero-fills both arrays in place, and these are the caller's
 * own arrays because the constructor keeps the references. toString reveals neither array.
 */
package unnamed;

import java.util.Arrays;

public final class WatchChallenge extends WatchMessage implements AutoCloseable {
   public final byte[] nonce;
   public final byte[] secret;

   public WatchChallenge(byte[] nonce, byte[] secret) {
      this.nonce = nonce;
      this.secret = secret;
   }

   @Override
   public void close() {
      byte[] bytes = this.nonce;
      Arrays.fill(bytes, 0, bytes.length, (byte)0);
      bytes = this.secret;
      Arrays.fill(bytes, 0, bytes.length, (byte)0);
   }

   public String toString() {
      return "WatchChallenge(REDACTED)";
   }
}
