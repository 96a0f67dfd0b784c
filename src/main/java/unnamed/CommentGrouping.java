package unnamed;

import java.util.List;

/**
 * Groups stored comment records (mode 0) by the object they are about.
 */
public final class CommentGrouping {
   public final int mode;
   public final List items;

   public CommentGrouping(int mode, List items) {
      this.mode = mode;
      this.items = items;
   }

   public Object keyOf(Object item) {
      return ((StoredRecord) item).fields.get("object");
   }
}
