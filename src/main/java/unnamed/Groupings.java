package unnamed;

import java.util.LinkedHashMap;

/**
 * Counting over a grouping: each key with how many items fall under it, in first-seen order.
 */
public final class Groupings {
   private Groupings() {
   }

   public static LinkedHashMap eachCount(CommentGrouping grouping) {
      LinkedHashMap counts = new LinkedHashMap();
      for (Object item : grouping.items) {
         Object key = grouping.keyOf(item);
         Integer count = (Integer) counts.get(key);
         counts.put(key, count == null ? 1 : count + 1);
      }
      return counts;
   }
}
