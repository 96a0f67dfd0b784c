/*
 * Runs each submitted Runnable on its own new thread from the wrapped factory and starts it at
 * once, with no queue or pool.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryExecutor implements Executor {
   public final ThreadFactory factory;

   public ThreadFactoryExecutor(ThreadFactory factory) {
      this.factory = factory;
   }

   @Override
   public final void execute(Runnable runnable) {
      this.factory.newThread(runnable).start();
   }
}
