package unnamed;

import java.util.List;

/**
 * A read-only view of a list: mode 0 in its own order, mode 1 reversed (newest first for lists
 * kept oldest first).
 */
public final class ListWrapper extends AbstractListView {
   public final int mode;
   public final List source;

   public ListWrapper(int mode, List source) {
      super(0);
      this.mode = mode;
      this.source = source;
   }

   @Override
   public Object get(int index) {
      if (index < 0 || index >= this.source.size()) {
         throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0, " + (this.source.size() - 1) + "].");
      }
      return this.source.get(this.mode == 1 ? this.source.size() - 1 - index : index);
   }

   @Override
   public int size() {
      return this.source.size();
   }
}
