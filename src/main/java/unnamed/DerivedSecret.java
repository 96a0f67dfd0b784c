package unnamed;

import org.bouncycastle.math.ec.rfc8032.Ed448;

/**
 * Holds a 57-byte secret. The public key is derived from it lazily and cached in cachedKey.
 */
public final class DerivedSecret extends FlagOption {
   public PublicKeyHolder cachedKey;
   public final byte[] secret = new byte[57];

   public DerivedSecret(byte[] buf) {
      super(true);
      // Any length other than 57 warns and then throws. throw null raises a NullPointerException.
      if(buf.length != 57) {
         ErrorReporter.warn("'buf' must have length " + 57);
         throw null;
      }

      // Copies the input, so later changes to buf do not reach the secret.
      System.arraycopy(buf, 0, this.secret, 0, 57);
   }

   public final void deriveSecret(int plen, byte[] ctx, byte[] p, byte[] out) {
      PublicKeyHolder ka;
      // Locking on the secret array makes concurrent callers store at most one derived key.
      synchronized(this.secret) {
         ka = this.cachedKey;
         if(ka == null) {
            byte[] publicKey = new byte[57];
            Ed448.generatePublicKey(this.secret, 0, publicKey, 0);
            ka = new PublicKeyHolder(publicKey);
            this.cachedKey = ka;
         }
      }

      // A null ctx ends in throwWithMessage. A ctx longer than 255 bytes only warns and returns,
      // leaving out unwritten.
      if(ctx != null) {
         if(ctx.length <= 255) {
            // The Ed448 signature (RFC 8032) of the first plen bytes of p under ctx: r in bytes
            // 0..56 and s in 57..113, so out must hold at least 114 bytes.
            Ed448.sign(this.secret, 0, ka.publicKey, 0, ctx, p, 0, plen, out, 0);
            return;
         }

         ErrorReporter.warn("ctx");
         return;
      }

      ThrowHelpers.throwWithMessage("'ctx' cannot be null");
   }
}
