/*
 * Loads account data in two stages that share one class. A mode-0 instance collects results and
 * posts a mode-1 instance to the activity with runOnUiThread. When no primary task is given, mode
 * 0 blocks on a ValuePair fetched through the application's submitTask. It then invokes the first
 * task, and a non-null pair from primary replaces the fetched one. Mode 1 wraps the outcome in a
 * PendingAction2 and passes it to the activity's resumeGate, or hands a successful result straight
 * to callbackA. The requestTime value ties both stages to the activity's generation.
 */
package unnamed;

import android.app.Application;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;

// Mode 0 loads the data off the UI thread, mode 1 hands the results over on the UI thread.
public final class AccountLoadTask implements Runnable {
   public final int mode;
   public final Task primary;
   public final DraraNexAccountActivity activity;
   public final Object first;
   public final long requestTime;
   public final Transform callbackA;
   public final Transform callbackB;
   public final Object second;
   public final String tag;

   /**
    * Builds the loading stage. first and second are stored as Object and cast back to Task in run;
    * second becomes the delivery stage's primary.
    */
   public AccountLoadTask(Task primary, DraraNexAccountActivity activity, Task first, long requestTime, Transform callbackA, Transform callbackB, Task second, String tag) {
      this.mode = 0;
      this.primary = primary;
      this.activity = activity;
      this.first = first;
      this.requestTime = requestTime;
      this.callbackA = callbackA;
      this.callbackB = callbackB;
      this.second = second;
      this.tag = tag;
   }

   /**
    * Builds the delivery stage. first carries the first task's result or a FailedResult, and
    * second carries the loaded pair, which may be null.
    */
   public AccountLoadTask(DraraNexAccountActivity activity, long requestTime, Object first, Transform callbackA, Transform callbackB, Task primary, String tag, ValuePair second) {
      this.mode = 1;
      this.activity = activity;
      this.requestTime = requestTime;
      this.first = first;
      this.callbackA = callbackA;
      this.callbackB = callbackB;
      this.primary = primary;
      this.tag = tag;
      this.second = second;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      Object second = this.second;
      switch (mode) {
         case 0: {
            Task firstTask = (Task) this.first;
            Task backup = (Task) second;
            int initial = DraraNexAccountActivity.INITIAL_FLAGS;
            Task primary = this.primary;
            DraraNexAccountActivity act = this.activity;
            ValuePair loaded = null;
            // The fetch runs only when no primary task was supplied. get() blocks this thread
            // until the application's task ends. Any throwable, including a failed cast, leaves
            // loaded null.
            if (primary == null) {
               Object result;
               try {
                  Application application = act.getApplication();
                  // getClass() throws NullPointerException on a null application, which the catch
                  // below turns into a FailedResult.
                  application.getClass();
                  result = (ValuePair) ((DraraNexApplication) application).submitTask(
                     new SwitchFunction(26)
                  ).get();
               } catch (Throwable error) {
                  result = new FailedResult(error);
               }

               if (!(result instanceof FailedResult)) {
                  loaded = (ValuePair)result;
               }
            }

            Object primarySnapshot;
            try {
               // A throwing first task is wrapped rather than rethrown, so the delivery stage
               // still runs and can tell failure from success.
               primarySnapshot = firstTask.invoke();
            } catch (Throwable error) {
               primarySnapshot = new FailedResult(error);
            }

            ValuePair secondary;
            // When primary is set the fetch above was skipped, so a null result from primary
            // leaves loaded null.
            if (primary != null && (secondary = (ValuePair)primary.invoke()) != null) {
               loaded = secondary;
            }

            act.runOnUiThread(
               new AccountLoadTask(act, this.requestTime, primarySnapshot, this.callbackA, this.callbackB, backup, this.tag, loaded)
            );
            break;
         }
         case 1:
            ValuePair secondarySnapshot = (ValuePair)second;
            int initial = DraraNexAccountActivity.INITIAL_FLAGS;
            // The box is created before the action because the PendingAction2 constructor receives
            // the box itself.
            RegexPattern pendingBox = new RegexPattern();
            Object pending = this.first;
            DraraNexAccountActivity act = this.activity;
            long requestTime = this.requestTime;
            Transform callbackA = this.callbackA;
            pendingBox.pattern = new PendingAction2(
               pending, act, requestTime, callbackA, this.callbackB, pendingBox, this.primary, this.tag, secondarySnapshot
            );
            // Only deliver while the activity is alive and still on the same request.
            if (!act.isDestroyed() && requestTime == act.generation) {
               act.resumeGate.run(act.privateUiAdmitted(), new ResultListener(pendingBox, 2), new ErrorDeliveryTask(pending, callbackA, 1));
            } else {
               // On a destroyed activity or a changed generation, only a successful result reaches
               // callbackA; a FailedResult is dropped.
               Object err = (Object)(pending instanceof FailedResult ? null : pending);
               if (err != null) {
                  callbackA.invoke(err);
               }
            }
      }
   }
}
