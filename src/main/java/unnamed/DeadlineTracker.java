/*
 * Contract for advancing, authorizing and reserving; getDeadline defaults to Long.MAX_VALUE unless
 * overridden.
 */
package unnamed;

import java.util.Set;

public interface DeadlineTracker {
   default long getDeadline() {
      return Long.MAX_VALUE;
   }

   void advance(long value);

   void checkAuthorized(String key, Set values);

   long reserve(long amount, long limit, String name);
}
