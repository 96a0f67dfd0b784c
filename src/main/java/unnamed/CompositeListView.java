/*
 * Backs an AbstractListView with one of two sources and chooses the behaviour on every call by
 * reading the kind field. Size, get and the lookup methods branch between a regex matcher and an
 * ArrayList. Only kind 1 replaces the iterators with reversed ones. The lookups for kind 0 turn
 * away values that are not Strings before they delegate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

// Kind 0 views the groups of a regex match (unmatched groups read as ""); other kinds view an ArrayList through a mapped index.
public class CompositeListView extends AbstractListView {
   public final int kind;
   public final Object source;

   @Override
   public int indexOf(Object value) {
      // Kind 0 only ever yields Strings from get, so any other value returns -1 at once and the
      // superclass never scans.
      switch (this.kind) {
         case 0:
            return (value instanceof String) ? super.indexOf((String)value) : -1;
         default:
            return super.indexOf(value);
      }
   }

   @Override
   public int size() {
      switch (this.kind) {
         case 0:
            // groupCount leaves out group 0, the whole match, so the +1 puts it at index 0; a
            // pattern with two groups gives size 3.
            return ((MatcherMatchResult)this.source).matcher.groupCount() + 1;
         default:
            return ((ArrayList)this.source).size();
      }
   }

   @Override
   public Iterator iterator() {
      // Only kind 1 switches to a ReversedIterator starting at 0; kind 0 and every other kind use
      // the superclass iterator.
      switch (this.kind) {
         default:
            return super.iterator();
         case 1:
            return new ReversedIterator(this, 0);
      }
   }

   @Override
   public final Object get(int index) {
      switch (this.kind) {
         case 0:
            String group = ((MatcherMatchResult)this.source).matcher.group(index);
            return (group == null) ? "" : group;
         default:
            // The index is mapped through ListUtil.toSourceIndex before the ArrayList is read,
            // while size still reports the ArrayList's own size.
            return ((ArrayList)this.source).get(ListUtil.toSourceIndex(this, index));
      }
   }

   @Override
   public ListIterator listIterator() {
      switch (this.kind) {
         default:
            return super.listIterator();
         case 1:
            return new ReverseListIterator(this, 0);
      }
   }

   @Override
   public ListIterator listIterator(int index) {
      switch (this.kind) {
         default:
            return super.listIterator(index);
         case 1:
            return new ReverseListIterator(this, index);
      }
   }

   @Override
   public int lastIndexOf(Object value) {
      switch (this.kind) {
         case 0:
            return (value instanceof String) ? super.lastIndexOf((String)value) : -1;
         default:
            return super.lastIndexOf(value);
      }
   }

   public CompositeListView(int kind, Object source) {
      super(0);
      this.kind = kind;
      this.source = source;
   }

   @Override
   public boolean contains(Object value) {
      switch (this.kind) {
         case 0:
            // Same String guard as indexOf, so a value that is not a String can never be found in
            // a match view.
            return (value instanceof String) ? super.contains((String)value) : false;
         default:
            return super.contains(value);
      }
   }
}
