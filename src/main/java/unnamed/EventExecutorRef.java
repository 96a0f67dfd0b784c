package unnamed;

public interface EventExecutorRef extends CloseableScheduler {
   /**
    * Reports whether the given thread matches this executor.
    */
   boolean matches(Thread thread);

   /** Whether the calling thread is this executor's own. */
   default boolean inEventLoop() {
      return matches(Thread.currentThread());
   }
}
