/*
 * Image view that bases its height on its measured width, capped at 240dp, before resolving it
 * against the height spec.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import org.draranex.app.DraraNexActivity;

public final class SquareImageView extends ImageView {

    public final DraraNexActivity activity;

    public SquareImageView(DraraNexActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // With an unspecified width mode the width falls back to 240dp rounded to pixels;
        // otherwise the spec size is used. Example at density 2: an exact width of 600 gives a
        // height of min(600, 480) = 480, then resolved against the height spec.
        int resolvedSize = View.resolveSize(MeasureSpec.getMode(i) == 0 ? (int) ((this.activity.getResources().getDisplayMetrics().density * ((float) 240)) + 0.5f) : MeasureSpec.getSize(i), i);
        setMeasuredDimension(resolvedSize, View.resolveSize(Math.min(resolvedSize, (int) ((this.activity.getResources().getDisplayMetrics().density * ((float) 240)) + 0.5f)), i2));
    }
}
