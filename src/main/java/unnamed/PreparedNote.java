/*
 * Holds a private copy of note bytes together with a NoteLease and hands out further copies until
 * close zeroes the buffer. After close, reads fail with CLOSED. close and copyBytes both lock the
 * instance, so a copy cannot interleave with the wipe.
 */
package unnamed;

import java.util.Arrays;

public final class PreparedNote implements AutoCloseable {
   public final byte[] noteBytes;
   public final NoteLease keyHolder;
   public boolean closed;

   public PreparedNote(byte[] noteBytes, NoteLease keyHolder) {
      this.keyHolder = keyHolder;
      // Copying means later changes to the caller's array, including wiping it, do not reach this
      // note.
      this.noteBytes = Arrays.copyOf(noteBytes, noteBytes.length);
   }

   @Override
   public final synchronized void close() {
      this.closed = true;
      byte[] bytes = this.noteBytes;
      Arrays.fill(bytes, 0, bytes.length, (byte)0);
   }

   public final synchronized byte[] copyBytes() {
      if (this.closed) {
         RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
         throw null;
      } else {
         byte[] bytes = this.noteBytes;
         return Arrays.copyOf(bytes, bytes.length);
      }
   }

   @Override
   public final String toString() {
      // The bytes never appear in the string form.
      return "PreparedNote(REDACTED)";
   }
}
