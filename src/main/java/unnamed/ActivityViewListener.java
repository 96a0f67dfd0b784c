/*
 * Adapts a Task into a Transform. Applying it to a View runs the task and returns UnitType.a, and
 * the index picks which static field, if any, is read first.
 */
package unnamed;

import android.view.View;

import java.util.Set;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class ActivityViewListener implements Transform {
   public final int index;
   public final Task callback;

   public ActivityViewListener(int index, Task callback) {
      this.index = index;
      this.callback = callback;
   }

   // Every variant runs the task for the given view
   @Override
   public final Object apply(Object argument) {
      int which = this.index;
      UnitType result = UnitType.a;
      Task task = this.callback;
      View view = (View)argument;
      // A null argument makes view.getClass() throw NullPointerException before the task runs.
      // Case 0 reads DraraNexActivity.PAGE_NAMES, which initializes that class if it is not yet
      // initialized. The default case reads nothing.
      switch (which) {
         case 0:
            Set pageNames = DraraNexActivity.PAGE_NAMES;
            view.getClass();
            task.run();
            return result;
         case 1:
            int state = DraraNexTavoloActivity.DEFAULT_ZERO;
            view.getClass();
            task.run();
            return result;
         default:
            view.getClass();
            task.run();
            return result;
      }
   }
}
