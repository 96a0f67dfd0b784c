package unnamed;

/**
 * Each b() call builds a new wq from both fields as they are at that moment.
 */
public final class RequestProvider extends w {
   public k requestSource;
   public Asn1Ints requestTarget;

   @Override
   public final d0 b() {
      return new wq(this.requestSource, this.requestTarget);
   }
}
