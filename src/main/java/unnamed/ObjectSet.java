package unnamed;

import java.io.IOException;

public final class ObjectSet extends pendingList {
   public ObjectSet(boolean isSorted, Asn1Encodable[] array) {
      super(isSorted, array);
   }

   public ObjectSet(Asn1EncodingVector asn1EncodingVector) {
      super(asn1EncodingVector);
   }

   @Override
   public final void writeTo(EntryStore out, boolean detDerEncoding) throws IOException {
      // Tag 49 is 0x31, the DER tag for a constructed SET.
      out.writeEncoding(detDerEncoding, 49, this.elements);
   }

   @Override
   public final int getEncodedSize(boolean detDerEncoding) {
      int contentLength = detDerEncoding ? 4 : 3;

      for (Asn1Encodable e : this.elements) {
         // Element sizes always use the DER form, whatever detDerEncoding is.
         contentLength += e.toPrimitive().getEncodedSize(true);
      }

      return contentLength;
   }
}
