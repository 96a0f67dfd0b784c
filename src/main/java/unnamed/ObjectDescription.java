/*
 * Describes one stored object with final fields: id, owner, revision, title, media kind, size and
 * digest, with key holding the same string as id. The constructor rejects null for every reference
 * field. copy derives a new description that keeps the identity fields and takes the other fields
 * from the source or from defaults, depending on flags. equals, hashCode and toString all use the
 * seven fields but not key.
 */
package unnamed;

import java.util.Objects;

public final class ObjectDescription {
   public final String id;
   public final String owner;
   public final long revision;
   public final String title;
   public final ObjectKind media;
   public final int size;
   public final String digest;
   /** The id, under the name the resource map compares. */
   public final String key;

   public ObjectDescription(String id, String owner, long revision, String title, ObjectKind media, int size, String digest) {
      // Each requireNonNull throws NullPointerException on null; revision and size accept any
      // value, negatives included.
      Objects.requireNonNull(id);
      Objects.requireNonNull(owner);
      Objects.requireNonNull(title);
      Objects.requireNonNull(media);
      Objects.requireNonNull(digest);
      this.id = id;
      this.owner = owner;
      this.revision = revision;
      this.title = title;
      this.media = media;
      this.size = size;
      this.digest = digest;
      this.key = id;
   }

   // a set bit in flags keeps the original value of the matching field
   public static ObjectDescription copy(ObjectDescription objectDescription, String title, String digest, int flags) {
      // Id, owner and revision always come from the source, and title always comes from the
      // argument. Example: flags 80 (16 | 64) keep media and digest and set size to 1; flags 0
      // give TEXT, size 1 and the digest argument.
      String id = objectDescription.id;
      String ownerId = objectDescription.owner;
      long version = objectDescription.revision;
      ObjectKind media;
      if ((flags & 16) != 0) {
         media = objectDescription.media;
      } else {
         media = ObjectKind.TEXT;
      }

      int i = 1;
      if ((flags & 32) != 0) {
         i = objectDescription.size;
      }

      String originalDigest = objectDescription.digest;
      if ((flags & 64) != 0) {
         digest = originalDigest;
      }

      // These calls throw NullPointerException for a null source, or for a null digest argument
      // when bit 64 is clear, before the constructor runs.
      objectDescription.getClass();
      id.getClass();
      ownerId.getClass();
      media.getClass();
      digest.getClass();

      return new ObjectDescription(id, ownerId, version, title, media, i, digest);
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof ObjectDescription)) return false;
      ObjectDescription other = (ObjectDescription) obj;
      return Objects2.equal(this.id, other.id) &&
              Objects2.equal(this.owner, other.owner) &&
              this.revision == other.revision &&
              Objects2.equal(this.title, other.title) &&
              this.media == other.media &&
              this.size == other.size &&
              Objects2.equal(this.digest, other.digest);
   }

   @Override
   public final int hashCode() {
      // Combines the same seven fields that equals compares, multiplying by 31 at each step, so
      // equal descriptions hash alike.
      int result = this.id.hashCode();
      result = result * 31 + this.owner.hashCode();
      result = result * 31 + Long.hashCode(this.revision);
      result = result * 31 + this.title.hashCode();
      result = result * 31 + this.media.hashCode();
      result = result * 31 + Integer.hashCode(this.size);
      result = result * 31 + this.digest.hashCode();
      return result;
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("ObjectDescription(id=");
      sb.append(this.id);
      sb.append(", owner=");
      sb.append(this.owner);
      sb.append(", revision=");
      sb.append(this.revision);
      sb.append(", title=");
      sb.append(this.title);
      sb.append(", media=");
      sb.append(this.media);
      sb.append(", size=");
      sb.append(this.size);
      sb.append(", digest=");
      sb.append(this.digest);
      sb.append(")");
      return sb.toString();
   }
}
