/*
 * Holds a byte array with its CborEncoder parameters and serializes both behind a leading byte 2
 * and a two-byte count. close zeroes the array in place.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SealedPayload implements AutoCloseable {
   public final byte[] bytes;
   public final CborEncoder params;
   /** The public parameters under the name the introduction and session offer seal with. */
   public final CborEncoder sealKey;

   // Wipes the held bytes.
   @Override
   public void close() {
      byte[] data = this.bytes;
      Arrays.fill(data, 0, data.length, (byte)0);
   }

   public byte[] toBytes() {
      // The buffer is fixed at 67 bytes: 1 tag byte and 2 count bytes leave 64 for bytes plus
      // trailer. A larger total throws BufferOverflowException; a smaller one leaves zeros at the
      // end of the returned array.
      ByteBuffer buffer = ByteBuffer.allocate(67).put((byte)2).putShort((short)this.params.count).put(this.bytes);
      byte[] trailer = (byte[])this.params.buffer;
      byte[] trailerCopy = Arrays.copyOf(trailer, trailer.length);
      byte[] result = buffer.put(trailerCopy).array();
      return result;
   }

   public SealedPayload(byte[] bytes, CborEncoder params) {
      this.bytes = bytes;
      this.params = params;
      // sealKey and params hold the same reference.
      this.sealKey = params;
   }
}
