package unnamed;

import java.util.Arrays;
import java.util.Map;

/**
 * Detail parts 1 to 4 of one preview tier, held until all four have arrived. The tier fields must
 * repeat on every part; touchedAt is the clock of the latest part.
 */
public final class PartialTransfer {
   public final AssemblyKey key;
   public final Map tierFields;
   public final String token;
   public final byte[][] parts = new byte[4][];
   public long touchedAt;

   public PartialTransfer(AssemblyKey key, Map tierFields, String token, long touchedAt) {
      this.key = key;
      this.tierFields = tierFields;
      this.token = token;
      this.touchedAt = touchedAt;
   }

   /** Zeroes and forgets every part held. */
   public void wipe() {
      for (int i = 0; i < this.parts.length; i++) {
         byte[] part = this.parts[i];
         if (part != null) {
            Arrays.fill(part, (byte) 0);
            this.parts[i] = null;
         }
      }
   }
}
