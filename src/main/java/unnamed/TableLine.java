/*
 * Holds three strings as a value, with a toString that never shows them.
 */
package unnamed;

public final class TableLine {
   public final String first;
   public final String second;
   public final String third;

   public TableLine(String first, String second, String third) {
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public String toString() {
      // Fixed text keeps the field values out of logs and any string output.
      return "TableLine(REDACTED)";
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TableLine)) {
         return false;
      } else {
         TableLine line = (TableLine)other;
         if (!Objects2.areEqual(this.first, line.first)) {
            return false;
         } else if (!Objects2.areEqual(this.second, line.second)) {
            return false;
         } else {
            // third is compared with its own equals and hashCode dereferences first and third, so
            // these are expected to be non-null.
            return this.third.equals(line.third);
         }
      }
   }

   @Override
   public int hashCode() {
      // first's hash times 31 seeds the combination with second, and third's hash is added last.
      int result = HashUtil.hashString(this.first.hashCode() * 31, 31, this.second);
      int thirdHash = this.third.hashCode();
      result += thirdHash;
      return result;
   }
}
