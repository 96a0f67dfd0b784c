/*
 * Holds fixed byte arrays as shared static constants: two 48-byte pads, each filled with a single
 * repeated byte value, and two four-byte ASCII labels.
 */
package unnamed;

import java.util.Arrays;

public abstract class HmacConstants {
   public static final byte[] innerPad;
   public static final byte[] outerPad;
   public static final byte[] clientLabel;
   public static final byte[] serverLabel;

   static {
      byte[] inner = new byte[48];
      Arrays.fill(inner, (byte)54);
      innerPad = inner;
      byte[] outer = new byte[48];
      Arrays.fill(outer, (byte)92);
      outerPad = outer;
      // ASCII "CLNT"
      clientLabel = new byte[]{(byte)67, (byte)76, (byte)78, (byte)84};
      // ASCII "SRVR"
      serverLabel = new byte[]{(byte)83, (byte)82, (byte)86, (byte)82};
   }
}
