package unnamed;

import java.util.function.Function;

/**
 * Every id yields Unit.INSTANCE. The id only decides which cast the input must pass.
 */
public final class ConstantResultFunction implements Function {
   public final int id;

   /**
    * The operation argument is not kept. Only id affects behaviour.
    */
   public ConstantResultFunction(Transform operation, int id) {
      this.id = id;
   }

   @Override
   public final Object apply(Object input) {
      // Ids 0, 2 and 3 accept only null, the sole Void value. All other ids accept an Unit
      // or null. Any other input fails with ClassCastException.
      return switch(this.id) {
         case 0 -> {
            Void value = (Void)input;
            yield Unit.INSTANCE;
         }
         case 1 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 2 -> {
            Void value = (Void)input;
            yield Unit.INSTANCE;
         }
         case 3 -> {
            Void value = (Void)input;
            yield Unit.INSTANCE;
         }
         case 4 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 5 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 6 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 7 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 8 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 9 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 10 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 11 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 12 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 13 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         case 14 -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
         default -> {
            Unit value = (Unit)input;
            yield Unit.INSTANCE;
         }
      };
   }
}
