/*
 * Set view over an IndexedMap's keys, with behaviour chosen by captureMode. In mode 1, clear,
 * contains, remove and retainAll act on the map directly. In other modes they fall back to
 * AbstractSet, which works through iterator(). iterator returns a CompositeIterator over the map
 * in mode 0 and a MapKeyIterator over this view otherwise. size reads map.size in every mode.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public final class KeySetView extends AbstractSet {
   public final int captureMode;
   public final IndexedMap map;

   public KeySetView(IndexedMap map, int captureMode) {
      this.captureMode = captureMode;
      this.map = map;
   }

   @Override
   public void clear() {
      switch(this.captureMode) {
      case 1:
         this.map.clear();
         return;
      default:
         super.clear();
      }
   }

   @Override
   public boolean contains(Object element) {
      switch(this.captureMode) {
      case 1:
         return this.map.containsKey(element);
      default:
         return super.contains(element);
      }
   }

   @Override
   public final Iterator iterator() {
      switch(this.captureMode) {
      case 0:
         return new CompositeIterator(this.map);
      default:
         return new MapKeyIterator(this);
      }
   }

   @Override
   public boolean remove(Object element) {
      switch(this.captureMode) {
      case 1:
         return this.map.remove(element) != null;
      default:
         return super.remove(element);
      }
   }

   @Override
   public boolean retainAll(Collection collection) {
      switch(this.captureMode) {
      case 1:
         // Removal goes through the ring cursor rather than the map, so the walk stays valid while
         // entries are dropped.
         Iterator iterator = this.map.entries.iterator();
         boolean changed = false;

         while(true) {
            // entries.iterator() must return an IndexedRing. advance must run before the current
            // key is read at owner.keys[index].
            IndexedRing cursor = (IndexedRing)iterator;
            if(!cursor.hasNext()) {
               return changed;
            }

            cursor.advance();
            if(!collection.contains(cursor.owner.keys[cursor.index])) {
               cursor.remove();
               changed = true;
            }
         }
      default:
         return super.retainAll(collection);
      }
   }

   @Override
   public final int size() {
      int mode = this.captureMode;
      IndexedMap map = this.map;
      int size;
      switch(mode) {
      case 0:
         size = map.size;
         return size;
      default:
         size = map.size;
         return size;
      }
   }
}
