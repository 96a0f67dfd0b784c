/*
 * Fixes a parameter set for mode 2, 3 or 5 in the constructor and derives two byte sizes from it.
 * Any other mode is reported through ErrorReporter, after which throw null raises a
 * NullPointerException. Each final field is assigned once along every accepted branch.
 */
package unnamed;

public final class DilithiumParams {
   public final int eta;
   public final DualHolder ring;
   public final int gamma1Shift;
   public final int beta;
   public final int sigSizeA;
   public final int sigSizeB;
   public final int rows;
   public final int omegaBound;
   public final int gamma1;
   public final int cols;
   public final int tau;
   public final ShakeDigest buffer = new ShakeDigest(256);
   public final int keyBytes;
   public final int sigBytes;
   public final int pkSize;
   public final int lambdaBytes;
   public final int gamma2;

   public DilithiumParams(int mode) {
      int rowCount = 4;
      int pkBytes;
      int colCount;
      int omega;
      int lambda;
      int gammaOne;
      // Modes 3 and 5 share pkBytes 640 and gamma1 524288; mode 2 uses 576, 131072 and four rows
      // and columns.
      if (mode != 2) {
         pkBytes = 640;
         if (mode != 3) {
            if (mode != 5) {
               ErrorReporter.report(HashUtil.concatIntMiddle(mode, "The mode ", "is not supported by Crystals Dilithium!"));
               throw null;
            }

            rowCount = 8;
            this.rows = 8;
            colCount = 7;
            this.cols = 7;
            this.eta = 2;
            this.tau = 60;
            this.beta = 120;
            this.gamma1 = 524288;
            this.gamma2 = 261888;
            omega = 75;
            this.omegaBound = 75;
            this.pkSize = 640;
            this.sigSizeA = 128;
            this.sigSizeB = 96;
            lambda = 64;
            this.lambdaBytes = 64;
         } else {
            this.rows = 6;
            this.cols = 5;
            this.eta = 4;
            this.tau = 49;
            this.beta = 196;
            this.gamma1 = 524288;
            this.gamma2 = 261888;
            omega = 55;
            this.omegaBound = 55;
            this.pkSize = 640;
            this.sigSizeA = 128;
            this.sigSizeB = 128;
            lambda = 48;
            this.lambdaBytes = 48;
            rowCount = 6;
            colCount = 5;
         }

         gammaOne = 524288;
      } else {
         this.rows = 4;
         this.cols = 4;
         this.eta = 2;
         this.tau = 39;
         this.beta = 78;
         this.gamma1 = 131072;
         this.gamma2 = 95232;
         omega = 80;
         this.omegaBound = 80;
         pkBytes = 576;
         this.pkSize = 576;
         this.sigSizeA = 192;
         this.sigSizeB = 96;
         this.lambdaBytes = 32;
         lambda = 32;
         gammaOne = 131072;
         colCount = 4;
      }

      this.ring = new DualHolder(23);
      // rows * 320 + 32 gives 1312 for mode 2, 1952 for mode 3 and 2592 for mode 5.
      this.keyBytes = rowCount * 320 + 32;
      // cols * pkBytes + lambda + omega + rows: mode 2 gives 4*576+32+80+4 = 2420, mode 3 gives
      // 3309, mode 5 gives 4595.
      this.sigBytes = colCount * pkBytes + lambda + (omega + rowCount);
      // Both accepted gamma1 values give gamma1Shift 5; the exception covers a value no branch
      // above produces.
      if (gammaOne == 131072) {
         this.gamma1Shift = 5;
      } else {
         if (gammaOne != 524288) {
            throw new RuntimeException("Wrong Dilithium Gamma1!");
         }

         this.gamma1Shift = 5;
      }

   }
}
