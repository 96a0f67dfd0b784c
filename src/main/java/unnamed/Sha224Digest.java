/*
 * Computes a SHA-224 digest one big-endian 32-bit word at a time. processWord buffers words into a
 * 16-word block and calls compress whenever the block fills. addLength writes a 64-bit length into
 * the last two words, and doFinal calls the inherited finish, writes seven of the eight chaining
 * values as a 28-byte result, then resets. The shared state is h0 to h7, words and bufferLength;
 * compress folds the block into h0 to h7 and empties it. next and setNext copy that state into a
 * new or an existing instance.
 */
package unnamed;

public final class Sha224Digest extends DigestBase {
   /**
    * Holds 64 round constants. compress reads k[round + i] for i from 0 to 15 with round at 0, 16,
    * 32 and 48, so it uses each constant once per block.
    */
   public static final int[] roundConstants = new int[]{1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};
   /**
    * Chaining values carried from block to block. compress adds each block's result into them with
    * wrapping int addition, and only h0 to h6 reach the output.
    */
   public int h0;
   public int h1;
   public int h2;
   public int h3;
   public int h4;
   public int h5;
   public int h6;
   public int h7;
   /**
    * Number of words stored since the last compress; it is 0 to 15 between calls, because the 16th
    * word triggers compress, which sets it back to 0.
    */
   public int bufferLength;
   public int[] words;

   public Sha224Digest() {
      this.words = new int[16];
      this.reset();
   }

   /**
    * words is allocated here because copyFrom copies into the existing array rather than replacing
    * it.
    */
   public Sha224Digest(final Sha224Digest sha224Digest) {
      super(sha224Digest);
      this.words = new int[16];
      Errors.openSession(this);
      Providers.ensureRegistered();
      this.copyFrom(sha224Digest);
   }

   /**
    * Takes each bit from n2 where n has a 1 and from n3 where n has a 0; for example ch(-1, x, y)
    * is x, and ch(0, x, y) is y because (x ^ y) & 0 ^ y leaves y.
    */
   public static int ch(final int n, final int n2, final int n3) {
      return (n2 ^ n3) & n ^ n3;
   }

   /**
    * Sets each bit that is set in at least two of the inputs: n & n2 covers positions where both
    * are 1, and (n ^ n2) & n3 lets n3 decide where n and n2 differ.
    */
   public static int maj(final int n, final int n2, final int n3) {
      return (n ^ n2) & n3 | n & n2;
   }

   public static int bigSigma0(final int n) {
      return Integer.rotateRight(n, 2) ^ Integer.rotateRight(n, 13) ^ Integer.rotateRight(n, 22);
   }

   public static int bigSigma1(final int n) {
      return Integer.rotateRight(n, 6) ^ Integer.rotateRight(n, 11) ^ Integer.rotateRight(n, 25);
   }

   /**
    * The last term is a logical shift, so it fills the high bits with zeros instead of wrapping
    * them around as the rotations do.
    */
   public static int smallSigma0(final int n) {
      return Integer.rotateRight(n, 7) ^ Integer.rotateRight(n, 18) ^ n >>> 3;
   }

   public static int smallSigma1(final int n) {
      return Integer.rotateRight(n, 17) ^ Integer.rotateRight(n, 19) ^ n >>> 10;
   }

   @Override
   public final LinkedNode next() {
      return new Sha224Digest(this);
   }

   @Override
   public final int doFinal(final int n, final byte[] array) {
      this.finish();
      ProtocolCodecs.intToBigEndian(array, this.h0, n);
      ProtocolCodecs.intToBigEndian(array, this.h1, n + 4);
      ProtocolCodecs.intToBigEndian(array, this.h2, n + 8);
      ProtocolCodecs.intToBigEndian(array, this.h3, n + 12);
      ProtocolCodecs.intToBigEndian(array, this.h4, n + 16);
      ProtocolCodecs.intToBigEndian(array, this.h5, n + 20);
      ProtocolCodecs.intToBigEndian(array, this.h6, n + 24);
      this.reset();
      return 28;
   }

   @Override
   public final String algorithmName() {
      return "SHA-224";
   }

   @Override
   public final void setNext(final LinkedNode linkedNode) {
      // Any LinkedNode that is not a Sha224Digest fails this cast with ClassCastException.
      this.copyFrom((Sha224Digest)linkedNode);
   }

   @Override
   public final int digestSize() {
      return 28;
   }

   // Runs the 64 rounds, 16 per pass, extending the message schedule in place between passes
   @Override
   public final void compress() {
      // Locals w0 to w15 act as a sliding window over the message schedule, and the eight working
      // values start from h0 to h7.
      final int[] words = this.words;
      int w0 = words[0];
      int w1 = words[1];
      int w2 = words[2];
      int w3 = words[3];
      int w4 = words[4];
      int w5 = words[5];
      int w6 = words[6];
      int w7 = words[7];
      int w8 = words[8];
      int w9 = words[9];
      int w10 = words[10];
      int w11 = words[11];
      int w12 = words[12];
      int w13 = words[13];
      int w14 = words[14];
      int w15 = words[15];
      int a = this.h0;
      int b = this.h1;
      int c = this.h2;
      int d = this.h3;
      int e = this.h4;
      int f = this.h5;
      int g = this.h6;
      int h = this.h7;
      int round = 0;
      while (true) {
         // The working values are never shifted; each round's new e and a get fresh names (e1, a1,
         // e2, a2 and so on), so round i uses ch(e_i, e_i-1, e_i-2) and adds the e value from
         // three rounds back as its h term.
         int bigE0 = bigSigma1(e);
         int choose0 = ch(e, f, g);
         int[] k = roundConstants;
         int t0 = ResourceUtils.sumInts(choose0 + bigE0, k[round], w0, h);
         int e1 = d + t0;
         int bigA0 = bigSigma0(a);
         int a1 = maj(a, b, c) + bigA0 + t0;
         int bigE1 = bigSigma1(e1);
         int t1 = ResourceUtils.sumInts(ch(e1, e, f) + bigE1, k[round + 1], w1, g);
         int e2 = c + t1;
         int bigA1 = bigSigma0(a1);
         int a2 = maj(a1, a, b) + bigA1 + t1;
         int bigE2 = bigSigma1(e2);
         int t2 = ResourceUtils.sumInts(ch(e2, e1, e) + bigE2, k[round + 2], w2, f);
         int e3 = b + t2;
         int bigA2 = bigSigma0(a2);
         int a3 = maj(a2, a1, a) + bigA2 + t2;
         int bigE3 = bigSigma1(e3);
         int t3 = ResourceUtils.sumInts(ch(e3, e2, e1) + bigE3, k[round + 3], w3, e);
         int e4 = a + t3;
         int bigA3 = bigSigma0(a3);
         int a4 = maj(a3, a2, a1) + bigA3 + t3;
         int bigE4 = bigSigma1(e4);
         int t4 = ResourceUtils.sumInts(ch(e4, e3, e2) + bigE4, k[round + 4], w4, e1);
         int e5 = a1 + t4;
         int bigA4 = bigSigma0(a4);
         int a5 = maj(a4, a3, a2) + bigA4 + t4;
         int bigE5 = bigSigma1(e5);
         int t5 = ResourceUtils.sumInts(ch(e5, e4, e3) + bigE5, k[round + 5], w5, e2);
         int e6 = a2 + t5;
         int bigA5 = bigSigma0(a5);
         int a6 = maj(a5, a4, a3) + bigA5 + t5;
         int bigE6 = bigSigma1(e6);
         int t6 = ResourceUtils.sumInts(ch(e6, e5, e4) + bigE6, k[round + 6], w6, e3);
         int e7 = a3 + t6;
         int bigA6 = bigSigma0(a6);
         int a7 = maj(a6, a5, a4) + bigA6 + t6;
         int bigE7 = bigSigma1(e7);
         int t7 = ResourceUtils.sumInts(ch(e7, e6, e5) + bigE7, k[round + 7], w7, e4);
         int e8 = a4 + t7;
         int bigA7 = bigSigma0(a7);
         int a8 = maj(a7, a6, a5) + bigA7 + t7;
         int bigE8 = bigSigma1(e8);
         int t8 = ResourceUtils.sumInts(ch(e8, e7, e6) + bigE8, k[round + 8], w8, e5);
         int e9 = a5 + t8;
         int bigA8 = bigSigma0(a8);
         int a9 = maj(a8, a7, a6) + bigA8 + t8;
         int bigE9 = bigSigma1(e9);
         int t9 = ResourceUtils.sumInts(ch(e9, e8, e7) + bigE9, k[round + 9], w9, e6);
         int e10 = a6 + t9;
         int bigA9 = bigSigma0(a9);
         int a10 = maj(a9, a8, a7) + bigA9 + t9;
         int bigE10 = bigSigma1(e10);
         int t10 = ResourceUtils.sumInts(ch(e10, e9, e8) + bigE10, k[round + 10], w10, e7);
         int e11 = a7 + t10;
         int bigA10 = bigSigma0(a10);
         int a11 = maj(a10, a9, a8) + bigA10 + t10;
         int bigE11 = bigSigma1(e11);
         int t11 = ResourceUtils.sumInts(ch(e11, e10, e9) + bigE11, k[round + 11], w11, e8);
         int e12 = a8 + t11;
         int bigA11 = bigSigma0(a11);
         int a12 = maj(a11, a10, a9) + bigA11 + t11;
         int bigE12 = bigSigma1(e12);
         int t12 = ResourceUtils.sumInts(ch(e12, e11, e10) + bigE12, k[round + 12], w12, e9);
         // The last four rounds write straight into the named variables. After 16 rounds the roles
         // have cycled twice, so h holds e13, d a13, g e14, c a14, f e15, b a15, e e16 and a a16,
         // which is the layout the first round of the next pass expects.
         h = a9 + t12;
         int bigA12 = bigSigma0(a12);
         d = maj(a12, a11, a10) + bigA12 + t12;
         int bigE13 = bigSigma1(h);
         int t13 = ResourceUtils.sumInts(ch(h, e12, e11) + bigE13, k[round + 13], w13, e10);
         g = a10 + t13;
         int bigA13 = bigSigma0(d);
         c = maj(d, a12, a11) + bigA13 + t13;
         int bigE14 = bigSigma1(g);
         int t14 = ResourceUtils.sumInts(ch(g, h, e12) + bigE14, k[round + 14], w14, e11);
         f = a11 + t14;
         int bigA14 = bigSigma0(c);
         b = maj(c, d, a12) + bigA14 + t14;
         int bigE15 = bigSigma1(f);
         int t15 = ResourceUtils.sumInts(ch(f, g, h) + bigE15, k[round + 15], w15, e12);
         e = a12 + t15;
         int bigA15 = bigSigma0(b);
         a = maj(b, c, d) + bigA15 + t15;
         // The working values are added into the chaining values only after the fourth pass,
         // rounds 48 to 63. Clearing the block and the count lets the next processWord write at
         // index 0 and lets addLength see an empty block.
         if (round == 48) {
            this.h0 += a;
            this.h1 += b;
            this.h2 += c;
            this.h3 += d;
            this.h4 += e;
            this.h5 += f;
            this.h6 += g;
            this.h7 += h;
            this.bufferLength = 0;
            for (int idx = 0; idx < 16; idx++) {
               words[idx] = 0;
            }
            return;
         }
         // Each new word is smallSigma1(word t-2) + word t-7 + smallSigma0(word t-15) + word t-16.
         // For the new w0, w14 is t-2, w9 is t-7, w1 is t-15 and w0 is t-16. Later lines read
         // words already replaced in this pass, such as the new w0 in the line for w2, because
         // those are their t-2 or t-7 words.
         int sum0 = smallSigma1(w14) + w9;
         w0 = smallSigma0(w1) + sum0 + w0;
         int sum1 = smallSigma1(w15) + w10;
         w1 = smallSigma0(w2) + sum1 + w1;
         int sum2 = smallSigma1(w0) + w11;
         w2 = smallSigma0(w3) + sum2 + w2;
         int sum3 = smallSigma1(w1) + w12;
         w3 = smallSigma0(w4) + sum3 + w3;
         int sum4 = smallSigma1(w2) + w13;
         w4 = smallSigma0(w5) + sum4 + w4;
         int sum5 = smallSigma1(w3) + w14;
         w5 = smallSigma0(w6) + sum5 + w5;
         int sum6 = smallSigma1(w4) + w15;
         w6 = smallSigma0(w7) + sum6 + w6;
         int sum7 = smallSigma1(w5) + w0;
         w7 = smallSigma0(w8) + sum7 + w7;
         int sum8 = smallSigma1(w6) + w1;
         w8 = smallSigma0(w9) + sum8 + w8;
         int sum9 = smallSigma1(w7) + w2;
         w9 = smallSigma0(w10) + sum9 + w9;
         int sum10 = smallSigma1(w8) + w3;
         w10 = smallSigma0(w11) + sum10 + w10;
         int sum11 = smallSigma1(w9) + w4;
         w11 = smallSigma0(w12) + sum11 + w11;
         int sum12 = smallSigma1(w10) + w5;
         w12 = smallSigma0(w13) + sum12 + w12;
         int sum13 = smallSigma1(w11) + w6;
         w13 = smallSigma0(w14) + sum13 + w13;
         int sum14 = smallSigma1(w12) + w7;
         w14 = smallSigma0(w15) + sum14 + w14;
         int sum15 = smallSigma1(w13) + w8;
         w15 = smallSigma0(w0) + sum15 + w15;
         round += 16;
      }
   }

   @Override
   public final void addLength(final long n) {
      // The length occupies words 14 and 15. With more than 14 words buffered it would overwrite
      // data, so the block is compressed first and the length lands in a zeroed block; with
      // exactly 14 words buffered it still fits.
      if (this.bufferLength > 14) {
         this.compress();
      }
      final int[] words = this.words;
      // For n = 0x100000040, word 14 gets 1 and word 15 gets 64; the block is not compressed here.
      words[14] = (int)(n >>> 32);
      words[15] = (int)n;
   }

   @Override
   public final void processWord(final int n, final byte[] array) {
      // Reads four bytes of array at offset n into the next free slot. The 16th word compresses
      // the block at once, so bufferLength never stays at 16.
      this.words[this.bufferLength] = ProtocolCodecs.bigEndianToInt(n, array);
      if (++this.bufferLength == 16) {
         this.compress();
      }
   }

   public final void copyFrom(final Sha224Digest sha224Digest) {
      // arraycopy needs this.words to be at least as long as the source's array, which holds
      // because both constructors allocate 16 words.
      this.copyState(sha224Digest);
      this.h0 = sha224Digest.h0;
      this.h1 = sha224Digest.h1;
      this.h2 = sha224Digest.h2;
      this.h3 = sha224Digest.h3;
      this.h4 = sha224Digest.h4;
      this.h5 = sha224Digest.h5;
      this.h6 = sha224Digest.h6;
      this.h7 = sha224Digest.h7;
      System.arraycopy(sha224Digest.words, 0, this.words, 0, sha224Digest.words.length);
      this.bufferLength = sha224Digest.bufferLength;
   }

   @Override
   public final void reset() {
      super.reset();
      // Loading the starting chaining values and zeroing every block word leaves a reused instance
      // with no data from its previous message.
      this.h0 = -1056596264;
      this.h1 = 914150663;
      this.h2 = 812702999;
      this.h3 = -150054599;
      this.h4 = -4191439;
      this.h5 = 1750603025;
      this.h6 = 1694076839;
      this.h7 = -1090891868;
      this.bufferLength = 0;
      int n = 0;
      while (true) {
         final int[] words = this.words;
         if (n == words.length) {
            break;
         }
         words[n] = 0;
         ++n;
      }
   }
}
