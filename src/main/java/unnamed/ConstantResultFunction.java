/*
 * Returns Unit.INSTANCE from apply whatever the id, after casting the input to a type the id
 * selects. The input is never read beyond that cast, so the id only decides which inputs throw
 * ClassCastException.
 */
package unnamed;

import java.util.function.Function;

/**
 * Every id yields Unit.INSTANCE. The id only decides which cast the input must pass.
 */
public final class ConstantResultFunction implements Function {
   /**
    * Set once by the constructor and read on every apply call. It is the only state, so two
    * instances with equal ids behave alike.
    */
   public final int id;

   /**
    * Only id is stored. The result of apply depends on no other argument given here.
    */
   public ConstantResultFunction(Transform operation, int id) {
      this.id = id;
   }

   @Override
   public final Object apply(Object input) {
      // Ids 0, 2 and 3 accept only null, the sole Void value. All other ids accept a Unit (any of
      // the UnitType singletons) or null. Any other input fails with ClassCastException.
      return switch(this.id) {
         // A Void cast succeeds only for null. So with id 0, apply(null) returns Unit.INSTANCE and
         // apply of any non-null object throws.
         case 0 -> {
            Void value = (Void)input;
            yield Unit.INSTANCE;
         }
         case 1 -> {
            UnitType value = (UnitType)input;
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
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 5 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 6 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 7 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 8 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 9 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 10 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 11 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 12 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 13 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         case 14 -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
         // Ids above 14 and negative ids land here too. For example, id 42 behaves like ids 1 and
         // 4 to 14.
         default -> {
            UnitType value = (UnitType)input;
            yield Unit.INSTANCE;
         }
      };
   }
}
