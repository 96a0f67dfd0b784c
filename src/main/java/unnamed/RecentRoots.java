package unnamed;

import java.util.AbstractList;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The roots of the latest withdrawals, newest first (a double-ended queue read as a list). count
 * is the number of roots held.
 */
public final class RecentRoots extends AbstractList {
   public final ArrayDeque items = new ArrayDeque();
   public int count;

   public void addFirst(Object root) {
      this.items.addFirst(root);
      this.count = this.items.size();
   }

   public Object removeLast() {
      Object last = this.items.removeLast();
      this.count = this.items.size();
      return last;
   }

   @Override
   public Object get(int index) {
      if (index < 0 || index >= this.count) {
         throw new IndexOutOfBoundsException("index: " + index + ", size: " + this.count);
      }
      return new ArrayList(this.items).get(index);
   }

   @Override
   public int size() {
      return this.count;
   }
}
