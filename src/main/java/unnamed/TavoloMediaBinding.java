/*
 * Immutable record tying a media key and generation to a room, timestamp and token. It offers two
 * checks, one against an account snapshot and one against room coordinates. Equality and hashing
 * use all five fields, while toString shows none of them.
 */
package unnamed;

public final class TavoloMediaBinding {
   public final String mediaKey;
   public final long generation;
   public final String roomId;
   public final long timestamp;
   public final String token;

   public TavoloMediaBinding(String mediaKey, long generation, String roomId, long timestamp, String token) {
      this.mediaKey = mediaKey;
      this.generation = generation;
      this.roomId = roomId;
      this.timestamp = timestamp;
      this.token = token;
   }

   public final boolean matches(AccountSnapshot snapshot) {
      // A snapshot matches only when it is present, not flagged needsKit, and in READY or DORMANT
      // status. Its detail must also equal mediaKey and its expiresAt must equal generation, so a
      // null expiresAt never matches.
      if (snapshot != null && !snapshot.needsKit && (snapshot.status == KitState.READY || snapshot.status == KitState.DORMANT) && Equality.areEqual(snapshot.detail, this.mediaKey)) {
         Long expiresAt = snapshot.expiresAt;
         if (expiresAt != null && expiresAt.longValue() == this.generation) {
            return true;
         }
      }

      return false;
   }

   public final boolean matchesRoom(long timestamp, String roomId, String token) {
      boolean result;
      // This object's roomId and token are dereferenced, so they must be non-null; null arguments
      // simply fail to match.
      if (this.roomId.equals(roomId) && this.timestamp == timestamp && this.token.equals(token)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TavoloMediaBinding)) {
         return false;
      } else {
         TavoloMediaBinding binding = (TavoloMediaBinding)other;
         boolean result;
         if (Equality.areEqual(this.mediaKey, binding.mediaKey)
            && this.generation == binding.generation
            && this.roomId.equals(binding.roomId)
            && this.timestamp == binding.timestamp
            && this.token.equals(binding.token)) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   @Override
   public int hashCode() {
      // Uses the same 31-multiplier chain over all five fields, in declaration order.
      return (
                  ((Objects2.hashOf(this.mediaKey) * 31 + Long.hashCode(this.generation)) * 31 + this.roomId.hashCode()) * 31
                     + Long.hashCode(this.timestamp)
               )
               * 31
            + this.token.hashCode();
   }

   @Override
   public String toString() {
      return "TavoloMediaBinding(REDACTED)";
   }
}
