/*
 * kind selects the target. Kind 0 invokes a Condition; any other kind clears the Swarm's
 * AtomicBoolean and then invokes its reconnect task. Any Throwable from either call is swallowed,
 * so run never propagates it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShutdownTask2 implements Runnable {
   public final int kind;
   public final Object target;

   public ShutdownTask2(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            Condition task = (Condition)this.target;

            // Failures of the task are ignored.
            try {
               task.invoke();
               return;
            } catch (Throwable e) {
               return;
            }
         default:
            Swarm guard = (Swarm)this.target;
            ((AtomicBoolean)guard.tertiary).set(false);
            RelayStateTask reconnect = (RelayStateTask)guard.secondary;

            // Failures of the task are ignored.
            try {
               reconnect.invoke();
            } catch (Throwable e) {
            }
      }
   }
}
