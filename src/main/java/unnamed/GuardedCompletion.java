/*
 * Completes one keyed operation for an AppSession at most once, whether through run() or
 * complete(). Under the session lock it runs onSuccess if success is set and the session is
 * active, then passes key and tag to the session's registry when one is set, then runs onFinish
 * under the same conditions. run() completes with success set to true.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GuardedCompletion implements Runnable {
   public final AppSession owner;
   public final Key5 key;
   public final String tag;
   public final Supplier onSuccess;
   public final Supplier onFinish;
   public final AtomicBoolean done;
   
   public GuardedCompletion(AppSession owner, Key5 key, String tag, Supplier onSuccess, Supplier onFinish) {
      super();
      // Only key is null-checked; the other arguments are stored as given.
      key.getClass();
      this.owner = owner;
      this.key = key;
      this.tag = tag;
      this.onSuccess = onSuccess;
      this.onFinish = onFinish;
      this.done = new AtomicBoolean(false);
   }
   
   @Override
   public void run() {
      this.complete(true);
   }
   
   // Runs at most once; the registry is notified even if onSuccess fails.
   public final void complete(boolean success) {
      // compareAndSet lets only the first caller through on any thread, so a later complete(false)
      // after run() does nothing.
      if (!(this.done.compareAndSet(false, true))) {
         return;
      }
      
      AppSession x = this.owner;
      synchronized (x.lock) {
         try {
            if (success && x.isActive()) {
               this.onSuccess.run();
            }
         } finally {
            // If onSuccess throws, the exception propagates after this dispatch and onFinish is
            // skipped.
            NotifyRouter registry = x.registry;
            if (registry != null) {
               registry.dispatchMessage(this.key, this.tag);
            }
         }
         
         // Activity is checked again, so onFinish is skipped if the session stopped being active
         // during onSuccess or dispatch.
         if (success && x.isActive()) {
            this.onFinish.run();
         }

      }
   }
}
