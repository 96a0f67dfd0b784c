package unnamed;

import java.util.List;

/**
 * One preview tier of a shared object as a grant describes it: the tier's mime type, byte size
 * and digest, and for page tiers the page sizes and page count.
 */
public final class PreviewTier {
   public String mime;
   public int size;
   public String digest;
   public List pageBytes;
   public int pageCount;
}
