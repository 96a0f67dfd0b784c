package unnamed;

public interface EventExecutorRef extends CloseableScheduler {
   /**
    * Reports whether the given thread matches this executor.
    */
   boolean matches(Thread thread);
}
