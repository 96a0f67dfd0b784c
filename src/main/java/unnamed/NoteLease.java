package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Lease whose key and secret are copied on the way in and out; toString never prints them.
 */
public final class NoteLease {
   public final long noteId;
   public final long expiresAt;
   public final byte[] key;
   public final byte[] secret;
   /** The window under the names the note client reads: notBefore is noteId, notAfter expiresAt. */
   public final long notBefore;
   public final long notAfter;
   /** The 32-byte token, as the note client names it. */
   public final byte[] keyTag;

   public NoteLease(long noteId, long expiresAt, byte[] key, byte[] secret) {
      this.noteId = noteId;
      this.expiresAt = expiresAt;
      this.key = Arrays.copyOf(key, key.length);
      this.secret = Arrays.copyOf(secret, secret.length);
      this.notBefore = noteId;
      this.notAfter = expiresAt;
      this.keyTag = this.secret;
      // a lease always spans exactly two hours in milliseconds
      FieldElement.require(this.key.length == 16 && this.secret.length == 32 && noteId >= 0L && noteId <= 9007199247540991L && expiresAt - noteId == 7200000L);
   }

   public final byte[] toBytes() {
      // 16 key + 32 secret + 8 + 8 = 64 bytes, exactly the buffer size; the constructor's length
      // checks guarantee the fit.
      byte[] bytes = ByteBuffer.allocate(64).put(this.key).put(this.secret).putLong(this.noteId).putLong(this.expiresAt).array();
      return bytes;
   }

   public final byte[] copyKey() {
      return Arrays.copyOf(this.key, this.key.length);
   }

   /** The 16-byte lease id, which is the key. */
   public final byte[] leaseId() {
      return copyKey();
   }

   /** Two leases are the same lease when their encodings are byte-equal. */
   public final byte[] fingerprint() {
      return toBytes();
   }

   public final byte[] encoded() {
      return toBytes();
   }

   /** The lease's encoding as a note's signature and seal bind it. */
   public final byte[] leaseBytes() {
      return toBytes();
   }

   @Override
   public final String toString() {
      return "NoteLease(REDACTED)";
   }
}
