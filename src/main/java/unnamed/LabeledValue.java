package unnamed;

/**
 * Immutable pair of a label and its record; neither field is checked for null.
 */
public final class LabeledValue {
   public final String label;
   public final IdentityRecord value;
   // Read as first and second too; the pending kit confirmation pairs its hash with a text.
   public final String first;
   public final Object second;

   public LabeledValue(String label, IdentityRecord value) {
      super();
      this.label = this.first = label;
      this.value = value;
      this.second = value;
   }

   public LabeledValue(String label, String text) {
      this.label = this.first = label;
      this.value = null;
      this.second = text;
   }
}
