package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * One preview tier we can serve for an object: built from the object whose digest is
 * sourceDigest, at one detail level. Part 0 is the whole (thumbnail) tier; parts 1 to 4 are fixed
 * 16 KiB slices of a detail tier, the last ones short or empty.
 */
public final class PreviewSource {
   public final ImageDetail detail;
   public final String sourceDigest;
   public final String mime;
   public final byte[] data;
   public final int size;
   public final String digest;
   public final List pageBytes;
   public final int pageCount;

   public PreviewSource(ImageDetail detail, String sourceDigest, String mime, byte[] data, List pageBytes, int pageCount) {
      this.detail = detail;
      this.sourceDigest = sourceDigest;
      this.mime = mime;
      this.data = data;
      this.size = data.length;
      this.digest = HashUtil.digestHex(data);
      this.pageBytes = pageBytes;
      this.pageCount = pageCount;
   }

   /** A copy of the bytes that part carries. */
   public byte[] part(int part) {
      if (part == 0) {
         return Arrays.copyOf(this.data, this.data.length);
      }
      int from = Math.min((part - 1) * 16384, this.data.length);
      int to = Math.min(from + 16384, this.data.length);
      return Arrays.copyOfRange(this.data, from, to);
   }
}
