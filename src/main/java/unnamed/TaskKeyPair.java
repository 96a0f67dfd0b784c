/*
 * Pairs a task with a private copy of the key bytes.
 */
package unnamed;

import java.util.Arrays;

public final class TaskKeyPair {
   public final Task task;
   public final byte[] key;

   public TaskKeyPair(Task task, byte[] key) {
      this.task = task;
      this.key = Arrays.copyOf(key, key.length);
   }
}
