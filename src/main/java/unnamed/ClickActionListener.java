package unnamed;

import android.view.View;

/**
 * A click that runs an action: modes 0 and 1 hand the clicked view to a one-argument action, mode
 * 4 runs a no-argument task (a back button).
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    public final Transform action;
    public final Task task;

    public ClickActionListener(Transform action, int mode) {
        this.mode = mode;
        this.action = action;
        this.task = null;
    }

    public ClickActionListener(int mode, Task task) {
        this.mode = mode;
        this.action = null;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        if (task != null) {
            task.call();
        } else {
            action.invoke(view);
        }
    }
}
