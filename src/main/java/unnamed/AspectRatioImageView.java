/*
 * Sizes an ImageView so its drawable keeps its intrinsic aspect ratio. onMeasure scales the
 * drawable by one factor so it fits the width the parent offers and a height capped by
 * getMaxHeight, then adds the padding back and lets resolveSize reconcile each side with its spec.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = this.getDrawable();
        // Without a drawable, or with a non-positive intrinsic size, there is no ratio to keep, so
        // the default ImageView measurement applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        int verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
        // Mode 0 is MeasureSpec.UNSPECIFIED: with no width limit the drawable's own width is used,
        // otherwise the spec size minus padding, never below 1.
        int availableWidth = View.MeasureSpec.getMode(widthMeasureSpec) == 0 ? drawable.getIntrinsicWidth() : Math.max(View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding, 1);
        // Height is bounded by getMaxHeight minus padding even when the spec would allow more.
        int availableHeight = Math.min(this.getMaxHeight() - verticalPadding, View.MeasureSpec.getMode(heightMeasureSpec) == 0 ? this.getMaxHeight() : View.MeasureSpec.getSize(heightMeasureSpec) - verticalPadding);
        if (availableHeight < 1) {
            availableHeight = 1;
        }
        // The smaller ratio wins so both sides fit; e.g. a 200x100 drawable with 400 wide and 100
        // high available gives min(2, 1) = 1, so 200x100.
        float scale = Math.min((float)availableWidth / drawable.getIntrinsicWidth(), (float)availableHeight / drawable.getIntrinsicHeight());
        int measuredWidth = (int)((float)drawable.getIntrinsicWidth() * scale);
        if (measuredWidth < 1) {
            measuredWidth = 1;
        }
        // resolveSize can still shrink this to an AT_MOST bound or replace it under EXACTLY, so
        // the ratio holds only where the spec permits.
        measuredWidth = View.resolveSize(measuredWidth + horizontalPadding, widthMeasureSpec);
        int measuredHeight = (int)((float)drawable.getIntrinsicHeight() * scale);
        if (measuredHeight < 1) {
            measuredHeight = 1;
        }
        this.setMeasuredDimension(measuredWidth, View.resolveSize(measuredHeight + verticalPadding, heightMeasureSpec));
    }
}
