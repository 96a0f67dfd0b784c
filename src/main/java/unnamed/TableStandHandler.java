/*
 * Callback used by the table screen, with behaviour chosen by the kind fixed at construction.
 * Kinds 0 and 1 post a Runnable to the activity's main handler after the given delay in
 * milliseconds. Any other kind fills the given panel with the confirmation for standing up from
 * the table: a title, explanatory text, and a row of two buttons. The buttons are "Resta seduto",
 * which runs TaskAction kind 1 on the task, and "Alzati", which runs SwitchTask2 with the task.
 * Every path returns Unit.INSTANCE.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Objects;

import org.draranex.app.DraraNexTavoloActivity;

public final class TableStandHandler implements BinaryOperation {
  public final DraraNexTavoloActivity activity;
  public final int kind;

  public TableStandHandler(final DraraNexTavoloActivity activity, final int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final Object accept(final Object first, final Object second) {
    final int kind = this.kind;
    final DraraNexTavoloActivity activity = this.activity;
    // Kinds 0 and 1 take first as the Runnable and second as a boxed Long delay; they do the same
    // thing.
    switch (kind) {
    case 0: {
      final Runnable action = (Runnable) first;
      final long milliseconds = (Long) second;
      final int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
      Objects.requireNonNull(action);
      activity.mainHandler.postDelayed(action, milliseconds);
      return (Unit) (Unit.INSTANCE);
    }
    case 1: {
      final Runnable action = (Runnable) first;
      final long milliseconds = (Long) second;
      final int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
      Objects.requireNonNull(action);
      activity.mainHandler.postDelayed(action, milliseconds);
      return (Unit) (Unit.INSTANCE);
    }
    }
    // Fallthrough for every other kind: first must be the target LinearLayout and second the Task
    // the buttons act on. Null for either throws before any view is added.
    final LinearLayout panel = (LinearLayout) first;
    final Task task = (Task) second;
    final int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
    Objects.requireNonNull(panel);
    Objects.requireNonNull(task);
    final LinearLayout box = panel;
    final DraraNexTavoloActivity scope = activity;
    // Title text at size 24, added first so it sits at the top of the panel.
    box.addView((android.view.View) (TableProtocol.createDisplayText(
        scope,
        "Ti alzi dal tavolo?",
        24.0f)));
    box.addView(
        (android.view.View) (TableProtocol.createBodyText(
            scope,
            "Le tue cose se ne vanno con te: gli altri non le vedono pi\u00f9. Restano" +
            " nel tuo telefono, e puoi risederti quando vuoi. Ti alzi anche quando" +
            " chiudi l\u2019app.")),
        TableProtocol.createMarginParams(
            scope,
            8,
            0,
            0,
            28));
    final LinearLayout actionRow = new LinearLayout(scope);
    // Orientation 0 is horizontal, so the two buttons sit side by side.
    actionRow.setOrientation(0);
    final TaskAction stayAction = new TaskAction(1, task);
    // Width 0 with weight 1.0 and wrap-content height lets this button and the confirm button
    // split the row width equally.
    actionRow.addView(
        (android.view.View) (TableProtocol.createActionButton(
            scope,
            "Resta seduto",
            ButtonStyle.SOFT,
            "table-stay",
            null,
            stayAction,
            48)),
        new LinearLayout.LayoutParams(
            0,
            -2,
            1.0f));
    // The confirm button is built separately because its layout params need a start margin that
    // the stay button does not have.
    final Button primaryButton = TableProtocol.createActionButton(
        scope,
        "Alzati",
        ButtonStyle.PRIMARY,
        "table-stand-confirm",
        null,
        new SwitchTask2(
            task,
            scope,
            24),
        48);
    final ViewGroup.MarginLayoutParams primaryParams =
        new LinearLayout.LayoutParams(
            0,
            -2,
            1.0f);
    // A 10 dp start margin, converted to pixels for this activity, leaves a gap between the two
    // equal-width buttons.
    primaryParams.setMarginStart(scope.dpToPx(10));
    actionRow.addView(primaryButton, primaryParams);
    // The button row goes last, below the body text.
    box.addView(
        (android.view.View) (actionRow),
        TableProtocol.createMarginParams(
            scope,
            18,
            0,
            0,
            28));
    return (Unit) (Unit.INSTANCE);
  }
}
