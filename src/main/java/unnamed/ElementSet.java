/*
 * Holds an ASN.1 SET's elements in insertion order, plus a lazily built copy ordered by each
 * element's encoding. sortedElements stays null until toCanonical first needs it. The exceptions
 * are sets of fewer than two elements, or sets built as already sorted, which reuse the original
 * array. Equality compares the two canonical orders element by element, while hashCode sums
 * element hashes, so neither depends on insertion order.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

public abstract class ElementSet extends Asn1Primitive implements Iterable {
   public static final TaggedValueDecoder ELEMENT_TYPE = new TaggedValueDecoder(ElementSet.class, 8);
   /**
    * Insertion order, used by iterator, toString and toPlain.
    */
   public final Asn1Item[] elements;
   /**
    * Null means not yet sorted. Once filled in by toCanonical, it is reused by later calls.
    */
   public Asn1Item[] sortedElements;

   public ElementSet(ObjectList elementVector) {
      if (elementVector == null) {
         ThrowHelpers.throwNullPointer("'elementVector' cannot be null");
         throw null;
      } else {
         // With 0 or 1 elements there is nothing to order, so the same array also serves as the
         // sorted one.
         this.elements = elementVector.toArray();
         Asn1Item[] sorted;
         if (this.elements.length < 2) {
            sorted = this.elements;
         } else {
            sorted = null;
         }

         this.sortedElements = sorted;
      }
   }

   public ElementSet() {
      this.elements = ObjectList.EMPTY_ELEMENTS;
      this.sortedElements = this.elements;
   }

   public ElementSet(boolean isSorted, Asn1Item[] elements) {
      this.elements = elements;
      // Relies on the caller's isSorted flag. An unsorted array of two or more elements leaves the
      // sorting to toCanonical.
      this.sortedElements = !isSorted && elements.length >= 2 ? null : elements;
   }

   public ElementSet(Asn1Item[] elements, Asn1Item[] sortedElements) {
      this.elements = elements;
      this.sortedElements = sortedElements;
   }

   @Override
   public final int hashCode() {
      // Starts from length + 1 and adds each element's hash. Two elements hashing to 5 and 7 give
      // 3 + 5 + 7 = 15 in either order.
      int hash = this.elements.length + 1;
      int index = this.elements.length;

      while (--index >= 0) {
         hash += this.elements[index].toAsn1Object().hashCode();
      }

      return hash;
   }

   @Override
   public final boolean asn1Equals(Asn1Object other) {
      if (other instanceof ElementSet) {
         ElementSet that = (ElementSet)other;
         // Sizes are compared first, so sets of unequal size never trigger sorting.
         int count = this.elements.length;
         if (that.elements.length != count) {
            return false;
         } else {
            // Both sides are put in encoding order, so sets holding the same members in different
            // insertion orders compare equal.
            ConcreteElementSet left = (ConcreteElementSet)this.toCanonical();
            ConcreteElementSet right = (ConcreteElementSet)that.toCanonical();

            for (int index = 0; index < count; index++) {
               Asn1Object leftObject = left.elements[index].toAsn1Object();
               Asn1Object rightObject = right.elements[index].toAsn1Object();
               // The same object on both sides skips the deeper comparison.
               if (leftObject != rightObject && !leftObject.asn1Equals(rightObject)) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public final Iterator iterator() {
      Asn1Item[] snapshot;
      // An empty set shares the common empty array. Otherwise the iterator walks a clone, so it
      // cannot alter this set's array.
      if ((snapshot = this.elements).length < 1) {
         snapshot = ObjectList.EMPTY_ELEMENTS;
      } else {
         snapshot = (Asn1Item[])snapshot.clone();
      }

      return new SequenceIterator(snapshot);
   }

   @Override
   public final boolean isConstructed() {
      return true;
   }

   @Override
   public Asn1Object toCanonical() {
      sort: {
         if (this.sortedElements == null) {
            // The clone is stored before sorting, which leaves elements in insertion order.
            Asn1Item[] sorted = (Asn1Item[])this.elements.clone();
            this.sortedElements = sorted;
            int count = sorted.length;
            if (count >= 2) {
               // Elements are ordered by their encodings.
               EncodedElement[] encoded = new EncodedElement[count];

               for (int index = 0; index < count; index++) {
                  Asn1Item item = sorted[index];
                  byte[] encoding;
                  try {
                     encoding = item.toAsn1Object().getEncoded();
                  } catch (IOException e) {
                     // If report returns, sorting is abandoned here and sortedElements keeps the
                     // clone in insertion order.
                     ErrorReporter.report("cannot encode object added to SET");
                     break sort;
                  }

                  encoded[index] = new EncodedElement(item, encoding);
               }

               // Elements are reordered by comparing their encodings with ENCODING_ORDER, then
               // written back into the stored clone.
               Arrays.sort(encoded, EncodedElement.ENCODING_ORDER);

               for (int index = 0; index < count; index++) {
                  sorted[index] = encoded[index].element;
               }
            }
         }
      }

      ConcreteElementSet result = new ConcreteElementSet(true, this.sortedElements);
      result.cachedLength = -1;
      return result;
   }

   @Override
   public Asn1Object toPlain() {
      // Passes both arrays along, so the result keeps insertion order and reuses any sort already
      // done.
      ConcreteElementSet result = new ConcreteElementSet(this.elements, this.sortedElements);
      result.cachedLength = -1;
      return result;
   }

   @Override
   public final String toString() {
      Asn1Item[] items = this.elements;
      int count = items.length;
      // An empty set prints "[]"; otherwise elements are joined with ", ", as in "[a, b]".
      if (count == 0) {
         return "[]";
      } else {
         StringBuilder builder = new StringBuilder("[");
         int index = 0;

         while (true) {
            builder.append(items[index]);
            ++index;
            if (index >= count) {
               builder.append(']');
               return builder.toString();
            }

            builder.append(", ");
         }
      }
   }
}
