package unnamed;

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
      byte[] secret = this.secret;
      PublicKeyHolder ka;
      // Locking on the secret array makes concurrent callers store at most one derived key.
      synchronized(this.secret) {
         ka = this.cachedKey;
         if(ka == null) {
            ka = new PublicKeyHolder(Objects2.derivePublic(this.secret));
            this.cachedKey = ka;
         }
      }

      byte[] pk = new byte[57];
      Objects2.copyInto(ka.publicKey, pk);
      // A null ctx ends in throwWithMessage. A ctx longer than 255 bytes only warns and returns,
      // leaving out unwritten.
      if(ctx != null) {
         if(ctx.length <= 255) {
            if(ctx != null && ctx.length < 256) {
               ShakeDigest nonceAry = new ShakeDigest(256);
               // 114-byte buffer, twice the key length. The first hash covers only the secret: the
               // first half becomes ae, and bytes 57..113 prefix the nonce hash.
               byte[] digest = new byte[2*57];
               nonceAry.update(secret, 0, (int)57);
               nonceAry.finish(digest, 0, (int)(2*57));
               byte[] ae = new byte[57];
               Objects2.copyHalf(digest, ae);
               // Nonce hash input: domain(ctx), then digest[57..113], then the first plen bytes of
               // p.
               Objects2.appendDomain((byte)0, nonceAry, ctx);
               nonceAry.update(digest, 57, (int)57);
               nonceAry.update(p, 0, (int)plen);
               nonceAry.finish(digest, 0, (int)(2*57));
               byte[] nonceS = Curve25519Field.reduceBytes(digest);
               byte[] r = new byte[57];
               PointHolder q = new PointHolder(1);
               Objects2.loadScalar(nonceS, q);
               int[] x = new int[16];
               int[] y = new int[16];
               ListFactory.copy(q.z, y);
               ListFactory.add(y, q.x, x);
               ListFactory.add(y, q.y, y);
               ListFactory.addSmall(1, x);
               ListFactory.addSmall(-1, x);
               ListFactory.addSmall(1, y);
               ListFactory.addSmall(-1, y);
               int[] u = new int[16];
               int[] v = new int[16];
               int[] w = new int[16];
               ListFactory.square(x, v);
               ListFactory.square(y, w);
               ListFactory.add(v, w, u);
               ListFactory.multiply(v, w, v);
               ListFactory.mulSmall(39081, u, u);
               int[] c = new int[16];
               c[0] = 1;
               ListFactory.subtract(u, c, u);
               ListFactory.multiply(u, v, u);
               ListFactory.addSmall(1, u);
               ListFactory.addSmall(-1, u);
               ListFactory.addSmall(1, w);
               ListFactory.addSmall(-1, w);
               // valid is nonzero only when u is zero and w is nonzero. Otherwise
               // throwNewIllegalState is called and nothing is written.
               int valid = ListFactory.zeroMask(u) & ~ListFactory.zeroMask(w);

               ListFactory.encode(0, r, y);
               // r holds the encoded y, with the low bit of x stored in the top bit of byte 56.
               r[56] = (byte)((x[0] & 1) << 7);

               if(valid != 0) {
                  // Second hash input: domain(ctx), then r, then the public key, then p.
                  Objects2.appendDomain((byte)0, nonceAry, ctx);
                  nonceAry.update(r, 0, (int)57);
                  nonceAry.update(pk, 0, (int)57);
                  nonceAry.update(p, 0, (int)plen);
                  nonceAry.finish(digest, 0, (int)(2*57));
                  byte[] k = Curve25519Field.reduceBytes(digest);
                  int[] nn = new int[28];
                  Curve25519Field.decode(nonceS, nn);
                  int[] kk = new int[14];
                  Curve25519Field.decode(k, kk);
                  int[] ss = new int[14];
                  Curve25519Field.decode(ae, ss);
                  long carry = 0L;

                  // Each round adds kk[off1]·ss into nn at offset off1 and folds the returned
                  // carry into word off1+14. The mask reads ints as unsigned 32-bit values.
                  for(int off1 = 0; off1 < 14; ++off1) {
                     carry += (long)Utils.multiplyAddAt(14, kk[off1], off1, ss, nn) & 4294967295L;
                     int off2 = off1 + 14;
                     carry += (long)nn[off2] & 4294967295L;
                     nn[off2] = (int)carry;
                     carry >>>= 32;
                  }

                  byte[] s = new byte[2*57];
                  Curve25519Field.encode(28, s, nn);
                  byte[] reduced = Curve25519Field.reduceBytes(s);
                  // Output layout: r in bytes 0..56 and the reduced scalar in 57..113. out must
                  // hold at least 114 bytes.
                  System.arraycopy(r, 0, out, 0, 57);
                  System.arraycopy(reduced, 0, out, 57, 57);
               } else {
                  ThrowHelpers.throwNewIllegalState();
               }
            } else {
               ErrorReporter.warn("ctx");
            }
            return;
         }

         ErrorReporter.warn("ctx");
         return;
      }

      ThrowHelpers.throwWithMessage("'ctx' cannot be null");
   }
}
