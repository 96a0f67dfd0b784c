package unnamed;

import java.util.Locale;

/**
 * Share session lambdas, chosen by mode. Mode 10 writes one byte as two lower-case hex digits
 * (signatures stored beside a record's fields); mode 12 picks every preview (a reset drops them
 * all).
 */
public final class CommonFunctions implements Transform {
   public final int mode;

   public CommonFunctions(int mode) {
      this.mode = mode;
   }

   @Override
   public Object invoke(Object value) {
      switch (this.mode) {
         case 10:
            return String.format(Locale.ROOT, "%02x", ((Byte) value).byteValue() & 0xff);
         case 12:
            return Boolean.TRUE;
         default:
            throw new IllegalStateException("CommonFunctions mode " + this.mode);
      }
   }
}
