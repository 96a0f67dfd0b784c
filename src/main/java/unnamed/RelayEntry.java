/*
 * Holds a key and a value as copies of the given arrays, so later writes to the caller's arrays
 * don't reach it, and toString never prints their bytes.
 */
package unnamed;

import java.util.Arrays;

public final class RelayEntry {
   public final byte[] key;
   public final byte[] value;

   @Override
   public String toString() {
      return "MeetingRelayEntry(REDACTED)";
   }

   public RelayEntry(byte[] key, byte[] value) {
      this.key = Arrays.copyOf(key, key.length);
      this.value = Arrays.copyOf(value, value.length);
   }
}
