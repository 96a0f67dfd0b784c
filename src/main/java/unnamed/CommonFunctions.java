package unnamed;

/**
 * Share session lambdas, chosen by mode. Mode 12 picks every preview (a reset drops them all).
 */
public final class CommonFunctions implements Transform {
   public final int mode;

   public CommonFunctions(int mode) {
      this.mode = mode;
   }

   @Override
   public Object invoke(Object value) {
      if (this.mode == 12) {
         return Boolean.TRUE;
      }
      throw new IllegalStateException("CommonFunctions mode " + this.mode);
   }
}
