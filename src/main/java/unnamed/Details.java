/*
 * Wraps an int that is treated as unsigned: its text and ordering are unsigned, while equality and
 * hashing use the raw bits.
 */
package unnamed;

public final class Details implements Comparable {
   public final int value;

   @Override
   public final String toString() {
      return toUnsignedString(this.value);
   }

   public static String toUnsignedString(int value) {
      // Widening to long and masking keeps the low 32 bits, so -1 prints as 4294967295.
      return String.valueOf(value & 0xffffffffL);
   }

   // Unsigned comparison: flipping the sign bit maps the unsigned order onto the signed one.
   @Override
   public final int compareTo(Object other) {
      int otherValue = ((Details)other).value;
      // Example: 0xFFFFFFFF becomes 0x7FFFFFFF and 1 becomes 0x80000001, so the unsigned maximum
      // sorts above 1.
      int left = this.value ^ 0x80000000;
      int right = otherValue ^ 0x80000000;
      if (left < right) {
         return -1;
      }
      if (left == right) {
         return 0;
      }
      return 1;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof Details) {
         int otherValue = ((Details)other).value;
         if (this.value == otherValue) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.value);
   }

   public Details(int value) {
      super();
      this.value = value;
   }
}
