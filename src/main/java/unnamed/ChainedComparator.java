/*
 * Orders objects through a chain of keys. Each instance either compares through a delegate and,
 * only when that gives 0, breaks the tie on one field, or, at the end of a chain, compares a long
 * key. The kind value picks both the delegate's type and the tie-break field, so instances nest:
 * the inner comparator decides first and each outer one adds a tie-breaker.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;

public final class ChainedComparator implements Comparator {
   /**
    * Selects the branch in compare. Kinds 0, 4 and 5 expect a ChainedComparator delegate, kinds 1
    * to 3 a KeyExtractor, and any other value an Action2.
    */
   public final int kind;
   /**
    * Typed only as Object, and compare casts it by kind, so a delegate that does not match its
    * kind fails with ClassCastException on first use.
    */
   public final Object delegate;

   public ChainedComparator(int kind, Object delegate) {
      this.kind = kind;
      this.delegate = delegate;
   }

   @Override
   public int compare(Object first, Object second) {
      int kind = this.kind;
      Object delegate = this.delegate;
      switch (kind) {
         case 0: {
            int result = ((ChainedComparator)delegate).compare(first, second);
            // Only a full tie from the delegate reaches sinceMark, so the delegate's order is
            // never overridden.
            if (result == 0) {
               return ((Comparable)((FlowState)((Map.Entry)first).getValue()).sinceMark)
                  .compareTo(((FlowState)((Map.Entry)second).getValue()).sinceMark);
            }

            return result;
         }
         case 1: {
            int result = ((KeyExtractor)delegate).compare(first, second);
            if (result == 0) {
               // Reversed operands: entries with a backlog sort first.
               result = ((Comparable)(Object)((FlowState)((Map.Entry)second).getValue()).hasBacklog())
                  .compareTo(Boolean.valueOf(((FlowState)((Map.Entry)first).getValue()).hasBacklog()));
            }

            return result;
         }
         case 2: {
            int result = ((KeyExtractor)delegate).compare(first, second);
            if (result == 0) {
               result = ((Comparable)((SocialTableSnapshot)first).revision).compareTo(((SocialTableSnapshot)second).revision);
            }

            return result;
         }
         case 3: {
            int result = ((KeyExtractor)delegate).compare(first, second);
            if (result == 0) {
               return ((Comparable)((MeetingConnection)first).startTime).compareTo(((MeetingConnection)second).startTime);
            }

            return result;
         }
         case 4: {
            Long fallback = Long.MIN_VALUE;
            int result = ((ChainedComparator)delegate).compare(first, second);
            if (result == 0) {
               // A missing version sorts as Long.MIN_VALUE.
               Long version = ((MeetingConnection)first).version;
               Long firstVersion = version != null ? version : fallback;
               Long secondVersion = ((MeetingConnection)second).version;
               // Example: a null first version against a second version of 5 compares
               // Long.MIN_VALUE with 5 and gives a negative result, so the unversioned connection
               // sorts first; two null versions compare equal.
               if (secondVersion != null) {
                  result = ((Comparable)firstVersion).compareTo(secondVersion);
               } else {
                  result = ((Comparable)firstVersion).compareTo(fallback);
               }
            }

            return result;
         }
         case 5: {
            int result = ((ChainedComparator)delegate).compare(first, second);
            if (result == 0) {
               return ((Comparable)((MeetingConnection)first).label).compareTo(((MeetingConnection)second).label);
            }

            return result;
         }
         default: {
            Action2 selector = (Action2)delegate;
            // This branch ends a chain. The selector maps each argument to a KeyedEntry and the
            // long keys compare numerically; keys 3 and 7, for example, give a negative result.
            return ((Comparable)Long.valueOf(((KeyedEntry)selector.apply(first)).key))
               .compareTo(Long.valueOf(((KeyedEntry)selector.apply(second)).key));
         }
      }
   }
}
