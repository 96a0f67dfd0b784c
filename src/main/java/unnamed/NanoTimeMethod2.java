/*
 * Task wrapping System.nanoTime(): call returns the current value boxed as a Long. NANO_TIME is
 * the shared instance carrying the method's reference details.
 */
package unnamed;

public final class NanoTimeMethod2 extends FunctionReference implements Task {
   public static final NanoTimeMethod2 NANO_TIME = new NanoTimeMethod2(0, System.class, "nanoTime", "nanoTime()J");

   @Override
   public final Object call() {
      return System.nanoTime();
   }

   public NanoTimeMethod2(int arity, Class owner, String name, String signature) {
      super(arity, owner, name, signature);
   }
}
