/*
 * Shared Task whose call returns System.nanoTime boxed as a Long, tagged with the nanoTime name
 * and its ()J descriptor.
 */
package unnamed;

public final class NanoTimeFunction2 extends FunctionRef implements Task {
   public static final NanoTimeFunction2 INSTANCE = new NanoTimeFunction2(0, System.class, "nanoTime", "nanoTime()J");

   @Override
   public final Object call() {
      return System.nanoTime();
   }

   public NanoTimeFunction2(int arity, Class owner, String name, String signature) {
      super(arity, owner, name, signature);
   }
}
