/*
 * Callback that does nothing unless its gate buffer reports usable. When it is usable, it disables
 * every child of the container and asks the activity to bind the table image into the target
 * panel, using the stored coordinates, animation flags and delay. It returns Unit in both cases.
 */
package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

public final class GuardedTableAction implements Action2 {
    public final SecureBuffer gate;
    public final LinearLayout container;
    public final DraraNexTavoloActivity activity;
    public final LinearLayout targetPanel;
    public final int startX;
    public final int startY;
    public final boolean animated;
    public final int delay;
    public final boolean animate;

    public GuardedTableAction(SecureBuffer gate, LinearLayout container,
                       DraraNexTavoloActivity activity, LinearLayout targetPanel,
                       int startX, int startY, boolean animated, int delay, boolean animate) {
        this.gate = gate;
        this.container = container;
        this.activity = activity;
        this.targetPanel = targetPanel;
        this.startX = startX;
        this.startY = startY;
        this.animated = animated;
        this.delay = delay;
        this.animate = animate;
    }

    @Override
    public final Object invoke(Object obj) {
        SecureBuffer handle = this.gate;
        // The invoke argument is ignored. When the gate is not usable, the container's children
        // keep their enabled state.
        if (handle.isUsable()) {
            // Disable all child views in the container
            LinearLayout panel = this.container;
            int count = panel.getChildCount();
            for (int i = 0; i < count; i++) {
                panel.getChildAt(i).setEnabled(false);
            }
            // Children are disabled before binding starts. The third argument is always true; the
            // rest are the constructor values passed through unchanged.
            activity.bindTableImage(handle, targetPanel, true, startX, startY, animated, delay, animate);
        }
        return Unit.INSTANCE;
    }
}
