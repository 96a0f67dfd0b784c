package unnamed;

/**
 * Each b() call builds a new DerSequence from both fields as they are at that moment.
 */
public final class RequestProvider extends Asn1Encodable {
   public KeyUsage requestSource;
   public Asn1Ints requestTarget;

   @Override
   public final Asn1Object b() {
      return new DerSequence(this.requestSource, this.requestTarget);
   }
}
