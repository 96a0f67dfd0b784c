package unnamed;

import java.util.function.Function;

/**
 * Every id yields EmptyResult.INSTANCE. The id only decides which cast the input must pass.
 */
public final class ConstantResultFunction implements Function {
   public final int id;

   /**
    * The operation argument is not kept. Only id affects behaviour.
    */
   public ConstantResultFunction(Operation operation, int id) {
      this.id = id;
   }

   @Override
   public final Object apply(Object input) {
      // Ids 0, 2 and 3 accept only null, the sole Void value. All other ids accept an EmptyResult
      // or null. Any other input fails with ClassCastException.
      return switch(this.id) {
         case 0 -> {
            Void value = (Void)input;
            yield EmptyResult.INSTANCE;
         }
         case 1 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 2 -> {
            Void value = (Void)input;
            yield EmptyResult.INSTANCE;
         }
         case 3 -> {
            Void value = (Void)input;
            yield EmptyResult.INSTANCE;
         }
         case 4 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 5 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 6 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 7 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 8 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 9 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 10 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 11 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 12 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 13 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         case 14 -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
         default -> {
            EmptyResult value = (EmptyResult)input;
            yield EmptyResult.INSTANCE;
         }
      };
   }
}
