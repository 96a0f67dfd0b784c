/*
 * Walks the node chain of a ConcurrentIntSkipList and yields an IntEntry of key and value for each
 * node whose value is non-null. The next node and its value are fetched one step ahead, so hasNext
 * only checks nextNode, and lastNode remembers the node that remove deletes.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator implements Iterator {
   public final ConcurrentIntSkipList table;
   public Node2 nextNode;
   public Object nextValue;
   public Node2 lastNode;

   public NodeIterator(final ConcurrentIntSkipList table) {
      this.table = table;
      // The node returned by first is never yielded itself, because the loop moves to node.next
      // before it reads a value.
      Node2 node = table.first();
      this.lastNode = node;
      Object val = null;
      if (node != null) {
         // Advance to the first following node that holds a value
         do {
            node = node.next;
            if (node == null) {
               break;
            }
            val = node.val;
         } while (val == null);
      } else {
         node = null;
      }
      this.nextValue = val;
      this.nextNode = node;
   }

   @Override
   public final boolean hasNext() {
      return this.nextNode != null;
   }

   @Override
   public final Object next() {
      Node2 node = this.nextNode;
      Object val = null;
      if (node != null) {
         int hash = node.hash;
         // The value returned is the one read when this node was reached, not a fresh read of
         // node.val.
         Object value = this.nextValue;
         this.lastNode = node;
         do {
            node = node.next;
            if (node == null) {
               break;
            }
            val = node.val;
         } while (val == null);
         this.nextValue = val;
         this.nextNode = node;
         return new IntEntry(hash, value);
      }
      IteratorErrors.throwNoSuchElement();
      return null;
   }

   @Override
   public final void remove() {
      Node2 node = this.lastNode;
      if (node != null) {
         int hash = node.hash;
         ConcurrentIntSkipList table = this.table;
         // Nodes with hash -1 are refused; clearing lastNode sends a second remove without an
         // intervening next to ThrowHelpers.throwNewIllegalState.
         if (hash != -1) {
            table.remove(hash, node.val);
            this.lastNode = null;
            return;
         }
      }

      ThrowHelpers.throwNewIllegalState();
   }
}
