/*
 * A mutable record whose volatile state starts at 4, whose index and position start at -1 and
 * whose queues and head start null.
 */
package unnamed;

public final class RouterState implements Flags {
   public volatile int state = 4;
   public int index = -1;
   public CodeBlock[] queueA = null;
   public CodeBlock[] queueB = null;
   public CodeBlock head = null;
   public int position = -1;
}
