/*
 * Runs when a view is acted on for an object page. It invokes the callback first. Then it starts
 * the removal through runIfVisible with a task for that object's name, but only if the activity's
 * navigation token still equals position, it can show UI and it still shows the same object. It
 * returns Unit.
 */
package unnamed;

import android.view.View;

import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class RemoveItemAction implements Transform {
   public final Task callback;
   public final int position;
   public final DraraNexActivity activity;
   public final String name;

   public RemoveItemAction(Task callback, int position, DraraNexActivity activity, String name) {
      super();
      this.callback = callback;
      this.position = position;
      this.activity = activity;
      this.name = name;
   }

   @Override
   public final Object apply(Object input) {
      // The input must be a View; any other type fails this cast.
      View view = (View)input;
      Set entries = DraraNexActivity.PAGE_NAMES;
      view.getClass();
      this.callback.invoke();
      DraraNexActivity host = this.activity;
      // Only act if the same object page is still shown.
      if (this.position == host.navToken && host.canShowUi() && Objects2.equal(this.activity.page, "object") && Objects2.equal(this.activity.objectId, this.name)) {
         DraraNexActivity.runIfVisible(
            host,
            new SwitchTask2(this.name, host, 8),
            null,
            "Togliamo la cosa dalle tue cose…",
            null,
            new ActivityActionCallback(host, 1),
            10
         );
      }

      return Unit.INSTANCE;
   }
}
