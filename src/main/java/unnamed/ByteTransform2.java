/*
 * Byte-array transform bound to one membership context. Mode 0 runs the context's secondary root
 * transform, and any other mode runs its ticket transform. Each path checks that the context is
 * open before and after the transform, and wipes the fresh output if the context closed in
 * between.
 */
package unnamed;

public final class ByteTransform2 implements Action2 {
   public final int captureMode;
   public final RelayMembershipContext attestation;

   public ByteTransform2(RelayMembershipContext attestation, int captureMode) {
      this.captureMode = captureMode;
      this.attestation = attestation;
   }

   private byte[] applySecondaryRoot(byte[] input) {
      // getClass() acts as a null check: it throws NullPointerException on null input before the
      // context is touched.
      input.getClass();
      this.attestation.ensureOpen();
      Transform secondaryRoot = this.attestation.secondaryRoot;
      byte[] output;
      if(secondaryRoot != null) {
         output = (byte[])secondaryRoot.apply(input);

         try {
            this.attestation.ensureOpen();
         } catch (Throwable e) {
            ByteArrays.wipe(output);
            throw e;
         }
      } else {
         // Without a secondary root, the TRUST error is reported, and null is returned if the
         // report does not throw.
         ErrorReporter.report(ErrorKind2.TRUST);
         output = null;
      }

      return output;
   }

   private byte[] applyTicket(byte[] input) {
      input.getClass();
      this.attestation.ensureOpen();
      byte[] output = (byte[])this.attestation.ticket.apply(input);

      try {
         this.attestation.ensureOpen();
         return output;
      } catch (Throwable e) {
         ByteArrays.wipe(output);
         throw e;
      }
   }

   @Override
   public final Object apply(Object input) {
      switch(this.captureMode) {
      case 0:
         return this.applySecondaryRoot((byte[])input);
      default:
         return this.applyTicket((byte[])input);
      }
   }
}
