package unnamed;

/**
 * Immutable pair of a label and its record; neither field is checked for null.
 */
public final class LabeledValue {
   public final String label;
   public final IdentityRecord value;

   public LabeledValue(String label, IdentityRecord value) {
      super();
      this.label = label;
      this.value = value;
   }
}
