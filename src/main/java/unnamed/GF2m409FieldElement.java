/*
 * Represents elements of the binary field GF(2^409) as seven 64-bit limbs, lowest limb first, and
 * implements the field operations on them. Addition is a limb-wise XOR, so negation is the
 * identity and subtraction equals addition. Multiplication and squaring first produce a
 * double-width 13-limb value, and a reduction step folds it back into seven limbs. Most operations
 * return a new element; negate, and squarePow below 1, return this.
 */
package unnamed;

import java.math.BigInteger;

public final class GF2m409FieldElement extends AbstractFieldElement {
   /**
    * Seven limbs hold 448 bits. Since 409 = 6·64 + 25, a value of at most 409 bits uses only the
    * low 25 bits of limb 6.
    */
   public final long[] limbs;

   public GF2m409FieldElement(BigInteger x) {
      // Accepts only non-negative values of at most 409 bits, so 2^409 − 1 passes but 2^409, whose
      // bitLength is 410, does not. Null and negative values also go to requireFailed, and the
      // constructor then never completes.
      if (x != null && x.signum() >= 0 && x.bitLength() <= 409) {
         this.limbs = Utils.toLongLimbs(409, x);
      } else {
         ErrorReporter.requireFailed("x value invalid for SecT409FieldElement");
         throw null;
      }
   }

   @Override
   public final FieldElement divide(FieldElement other) {
      // Division is multiplication by the inverse, so dividing by zero fails inside invert.
      return this.multiply(other.invert());
   }

   @Override
   public final FieldElement sqrt() {
      // Unshuffles each limb into its even and odd bit halves, then folds the odd half back in.
      long[] limbs = this.limbs;
      long u0 = ProtocolCodecs.unshuffle(limbs[0]);
      long u1 = ProtocolCodecs.unshuffle(limbs[1]);
      long odd0 = u0 >>> 32 | u1 & ~0xffffffffL;
      long u2 = ProtocolCodecs.unshuffle(limbs[2]);
      long u3 = ProtocolCodecs.unshuffle(limbs[3]);
      long odd1 = u2 >>> 32 | u3 & ~0xffffffffL;
      long u4 = ProtocolCodecs.unshuffle(limbs[4]);
      long u5 = ProtocolCodecs.unshuffle(limbs[5]);
      long odd2 = u4 >>> 32 | u5 & ~0xffffffffL;
      long u6 = ProtocolCodecs.unshuffle(limbs[6]);
      // Limb 6 has no partner limb, so its odd half comes from u6 alone.
      long odd3 = u6 >>> 32;
      long[] result = new long[]{(u0 & 0xffffffffL | u1 << 32) ^ odd0 << 44,
         (u2 & 0xffffffffL | u3 << 32) ^ odd1 << 44 ^ odd0 >>> 20,
         (u4 & 0xffffffffL | u5 << 32) ^ odd2 << 44 ^ odd1 >>> 20,
         u6 & 0xffffffffL ^ odd3 << 44 ^ odd2 >>> 20 ^ odd0 << 13,
         u6 >>> 52 ^ odd1 << 13 ^ odd0 >>> 51,
         odd2 << 13 ^ odd1 >>> 51,
         odd3 << 13 ^ odd2 >>> 51};
      return new GF2m409FieldElement(result);
   }

   @Override
   public final int getFieldSize() {
      return 409;
   }

   @Override
   public final FieldElement square() {
      // The unreduced square needs 13 limbs before reduce folds it back into seven.
      long[] result = new long[7];
      long[] extended = new long[13];
      ProtocolCodec.squareToExtended(this.limbs, extended);
      ProtocolCodec.reduce(extended, result);
      return new GF2m409FieldElement(result);
   }

   @Override
   public final FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
      long[] xLimbs = ((GF2m409FieldElement)x).limbs;
      long[] yLimbs = ((GF2m409FieldElement)y).limbs;
      long[] sum = new long[13];
      long[] squared = new long[13];
      // sum starts zeroed, so the first loop copies the square into it. The product is then XORed
      // in, giving this² + x·y before a single reduction.
      ProtocolCodec.squareToExtended(this.limbs, squared);

      int i;
      for(i = 0; i < 13; ++i) {
         sum[i] ^= squared[i];
      }

      long[] product = new long[14];
      // The product buffer has 14 limbs, but only the first 13 are XORed into sum, matching the
      // width that reduce reads.
      ProtocolCodec.multiplyToExtended(xLimbs, yLimbs, product);

      for(i = 0; i < 13; ++i) {
         sum[i] ^= product[i];
      }

      long[] result = new long[7];
      ProtocolCodec.reduce(sum, result);
      return new GF2m409FieldElement(result);
   }

   @Override
   public final FieldElement squarePow(int pow) {
      // pow counts squarings, so a count of zero or below leaves the element unchanged and returns
      // this.
      if (pow < 1) {
         return this;
      } else {
         long[] result = new long[7];
         ProtocolCodec.squareTimes(pow, this.limbs, result);
         return new GF2m409FieldElement(result);
      }
   }

   @Override
   public final FieldElement invert() {
      long[] result = new long[7];

      // The loop only checks that some limb is nonzero. The first nonzero limb runs the full
      // computation on all limbs and returns, so zero is the only input that reaches the failure
      // after the loop.
      for(int i = 0; i < 7; ++i) {
         long[] limbs = this.limbs;
         if (limbs[i] != 0L) {
            // Addition chain of repeated squarings and multiplications.
            long[] acc = new long[7];
            long[] tmp = new long[7];
            long[] saved = new long[7];
            long[] extended = new long[13];
            ProtocolCodec.squareToExtended(limbs, extended);
            ProtocolCodec.reduce(extended, acc);
            ProtocolCodec.squareTimes(1, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(1, tmp, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(3, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(6, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(12, acc, tmp);
            // The value after the 12-squaring step is kept in saved and multiplied in again at the
            // end; after it the squaring counts run 24, 24, 48, 96, 192.
            ProtocolCodec.multiply(acc, tmp, saved);
            ProtocolCodec.squareTimes(24, saved, acc);
            ProtocolCodec.squareTimes(24, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(48, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(96, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.squareTimes(192, acc, tmp);
            ProtocolCodec.multiply(acc, tmp, acc);
            ProtocolCodec.multiply(acc, saved, result);
            return new GF2m409FieldElement(result);
         }
      }

      // Zero has no inverse.
      ThrowHelpers.fail();
      return null;
   }

   @Override
   public final boolean testBitZero() {
      return (this.limbs[0] & 1L) != 0L;
   }

   @Override
   public final FieldElement add(FieldElement other) {
      long[] otherLimbs = ((GF2m409FieldElement)other).limbs;
      long[] limbs = this.limbs;
      long[] result = new long[]{limbs[0] ^ otherLimbs[0], limbs[1] ^ otherLimbs[1], limbs[2] ^ otherLimbs[2], limbs[3] ^ otherLimbs[3], limbs[4] ^ otherLimbs[4], limbs[5] ^ otherLimbs[5], limbs[6] ^ otherLimbs[6]};
      return new GF2m409FieldElement(result);
   }

   @Override
   public final BigInteger toBigInteger() {
      // Seven limbs times eight bytes. Limb i is written big-endian at offset (6 − i)·8, so limb 6
      // lands at offset 0 and limb 0 in the last eight bytes. Zero limbs are skipped because the
      // array starts zeroed, and signum 1 keeps the result non-negative.
      byte[] bytes = new byte[56];

      for(int i = 0; i < 7; ++i) {
         long limb = this.limbs[i];
         if (limb != 0L) {
            ProtocolCodecs.putLongBigEndian(limb, 6 - i << 3, bytes);
         }
      }

      return new BigInteger(1, bytes);
   }

   @Override
   public final boolean isOne() {
      long[] limbs = this.limbs;
      if (limbs[0] == 1L) {
         for(int i = 1; i < 7; ++i) {
            if (limbs[i] != 0L) {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   @Override
   public final FieldElement addOne() {
      long[] limbs = this.limbs;
      long[] result = new long[]{limbs[0] ^ 1L, limbs[1], limbs[2], limbs[3], limbs[4], limbs[5], limbs[6]};
      return new GF2m409FieldElement(result);
   }

   @Override
   public final boolean isZero() {
      for(int i = 0; i < 7; ++i) {
         if (this.limbs[i] != 0L) {
            return false;
         }
      }

      return true;
   }

   @Override
   public boolean equals(Object other) {
      // Compares limbs from the highest down. Only another GF2m409FieldElement with identical
      // limbs is equal.
      if (other != this) {
         if (other instanceof GF2m409FieldElement) {
            long[] otherLimbs = ((GF2m409FieldElement)other).limbs;

            for(int i = 6; i >= 0; --i) {
               if (this.limbs[i] != otherLimbs[i]) {
                  return false;
               }
            }

            return true;
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      return Objects2.hashLongs(this.limbs, 7) ^ 0x3e68e7;
   }

   @Override
   public final FieldElement halfTrace() {
      long[] extended = new long[13];
      long[] squared = new long[7];
      long[] acc = new long[7];
      long[] limbs = this.limbs;
      // acc starts as a copy, so the loop never writes into this element's own limbs.
      acc[0] = limbs[0];
      acc[1] = limbs[1];
      acc[2] = limbs[2];
      acc[3] = limbs[3];
      acc[4] = limbs[4];
      acc[5] = limbs[5];
      acc[6] = limbs[6];

      // Each step squares twice and adds this element.
      for(int i = 1; i < 409; i += 2) {
         ProtocolCodec.squareToExtended(acc, extended);
         ProtocolCodec.reduce(extended, squared);
         ProtocolCodec.squareToExtended(squared, extended);
         ProtocolCodec.reduce(extended, acc);
         acc[0] ^= limbs[0];
         acc[1] ^= limbs[1];
         acc[2] ^= limbs[2];
         acc[3] ^= limbs[3];
         acc[4] ^= limbs[4];
         acc[5] ^= limbs[5];
         acc[6] ^= limbs[6];
      }

      return new GF2m409FieldElement(acc);
   }

   @Override
   public final boolean hasFastTrace() {
      return true;
   }

   @Override
   public final int trace() {
      // Reads bit 0 of the lowest limb as 0 or 1, with no squarings, which matches hasFastTrace
      // returning true.
      return (int)this.limbs[0] & 1;
   }

   @Override
   public final FieldElement multiply(FieldElement other) {
      long[] result = new long[7];
      long[] otherLimbs = ((GF2m409FieldElement)other).limbs;
      ProtocolCodec.multiply(this.limbs, otherLimbs, result);
      return new GF2m409FieldElement(result);
   }

   @Override
   public final FieldElement multiplyMinusProduct(FieldElement b, FieldElement x, FieldElement y) {
      // In characteristic two subtraction equals addition, so this·b − x·y is computed as this·b +
      // x·y.
      return this.multiplyPlusProduct(b, x, y);
   }

   @Override
   public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement x, FieldElement y) {
      long[] bLimbs = ((GF2m409FieldElement)b).limbs;
      long[] xLimbs = ((GF2m409FieldElement)x).limbs;
      long[] yLimbs = ((GF2m409FieldElement)y).limbs;
      // Both products are accumulated unreduced into sum and reduced once. product is reallocated
      // between them so that the second multiplication starts from zeros.
      long[] sum = new long[13];
      long[] product = new long[14];
      ProtocolCodec.multiplyToExtended(this.limbs, bLimbs, product);

      int i;
      for(i = 0; i < 13; ++i) {
         sum[i] ^= product[i];
      }

      product = new long[14];
      ProtocolCodec.multiplyToExtended(xLimbs, yLimbs, product);

      for(i = 0; i < 13; ++i) {
         sum[i] ^= product[i];
      }

      long[] result = new long[7];
      ProtocolCodec.reduce(sum, result);
      return new GF2m409FieldElement(result);
   }

   @Override
   public final FieldElement negate() {
      // Every element is its own additive inverse, since XORing a value with itself gives zero.
      return this;
   }

   public GF2m409FieldElement(long[] limbs) {
      // Keeps the array itself rather than a copy, so that array must not be changed afterwards;
      // every call to this constructor in this class passes a freshly built array.
      this.limbs = limbs;
   }
}
