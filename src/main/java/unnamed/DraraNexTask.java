/*
 * Runs one of two jobs in call(), picked by which constructor built the task. Mode 0 reports
 * whether a navigation token is still current and the screen can show UI. Mode 1 loads a page
 * through the application's task submission and returns both results as a ValuePair: a
 * VaultSnapshot from submitTaskDeferred, then a second value from submitTask. Any Throwable is
 * rethrown unchecked.
 */
package unnamed;

import android.app.Application;

import java.util.Set;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;

public final class DraraNexTask implements Task {
   public final int mode;
   public final int index;
   public final DraraNexActivity host;

   /**
    * The two constructors differ only in parameter order: (index, host) builds a mode 0 check and
    * (host, index) a mode 1 load.
    */
   public DraraNexTask(int index, DraraNexActivity host) {
      this.mode = 0;
      this.index = index;
      this.host = host;
   }

   public DraraNexTask(DraraNexActivity host, int index) {
      this.mode = 1;
      this.host = host;
      this.index = index;
   }

   @Override
   public Object call() {
      try {
         switch (this.mode) {
            case 0:
               // True only if index equals host.navToken and canShowUi() holds; for example, index
               // 3 against navToken 4 gives false without calling canShowUi.
               return this.index != this.host.navToken || !this.host.canShowUi() ? false : true;
            default:
               DraraNexActivity activity = this.host;
               int page = this.index;
               Set pageNames = DraraNexActivity.PAGE_NAMES;
               Application application = activity.getApplication();
               DraraNexApplication app = (DraraNexApplication)application;
               // get() must return the snapshot before the second request is even submitted, so
               // the two requests run one after the other.
               VaultSnapshot snapshot = (VaultSnapshot)app.submitTaskDeferred(new DispatchFunction(activity, page, 0)).get();
               Object second = app.submitTask(new DispatchFunction(activity, page, 1)).get();
               return new ValuePair(snapshot, second);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions from get() without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
