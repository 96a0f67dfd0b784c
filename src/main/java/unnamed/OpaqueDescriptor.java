/*
 * Holds an id with key material and a MAC key. close zero-fills both arrays in place, and these
 * are the caller's own arrays since the constructor copies neither. toString prints neither array.
 */
package unnamed;

import java.util.Arrays;

public final class OpaqueDescriptor implements ResourceHandle {
   public final long id;
   public final byte[] keyMaterial;
   public final byte[] macKey;

   public OpaqueDescriptor(long id, byte[] keyMaterial, byte[] macKey) {
      this.id = id;
      this.keyMaterial = keyMaterial;
      this.macKey = macKey;
   }

   @Override
   public void close() {
      byte[] bytes = this.keyMaterial;
      Arrays.fill(bytes, 0, bytes.length, (byte)0);
      bytes = this.macKey;
      Arrays.fill(bytes, 0, bytes.length, (byte)0);
   }

   public String toString() {
      return "OpaqueDescriptor(REDACTED)";
   }
}
