package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline over the whole view, radius given in dp, so the view's elevation
 * shadow follows its rounded board. Mode 1 also keeps the outline fully opaque for the shadow.
 */
public final class RadiusOutlineProvider extends ViewOutlineProvider {
    public final float radius;
    public final View view;
    public final int mode;

    public RadiusOutlineProvider(float radius, View view, int mode) {
        this.radius = radius;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void getOutline(View target, Outline outline) {
        float density = view.getResources().getDisplayMetrics().density;
        float r = Math.min(radius * density, Math.min(target.getWidth(), target.getHeight()) / 2.0F);
        outline.setRoundRect(0, 0, target.getWidth(), target.getHeight(), r);
        outline.setAlpha(mode == 1 ? 1.0F : 0.9F);
    }
}
