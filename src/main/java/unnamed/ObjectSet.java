package unnamed;

import java.io.IOException;

public final class ObjectSet extends ElementSet {
   public ObjectSet(boolean isSorted, Asn1Item[] array) {
      super(isSorted, array);
   }

   public ObjectSet(ObjectList asn1EncodingVector) {
      super(asn1EncodingVector);
   }

   @Override
   public final void writeTo(EntryStore out, boolean detDerEncoding) throws IOException {
      // Tag 49 is 0x31, the DER tag for a constructed SET.
      out.writeEncoding(detDerEncoding, 49, this.elements);
   }

   @Override
   public final int encodedLength(boolean detDerEncoding) {
      int contentLength = detDerEncoding ? 4 : 3;

      for (Asn1Item e : this.elements) {
         // Element sizes always use the DER form, whatever detDerEncoding is.
         contentLength += e.toASN1Primitive().encodedLength(true);
      }

      return contentLength;
   }
}
