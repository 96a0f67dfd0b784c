/*
 * Draws a filled horizontal bar across the full width of its bounds, starting bottomOffset above
 * the bottom edge and barHeight tall. Alpha and color filter changes go straight to its single
 * paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class BarDrawable extends Drawable {
    public final float barHeight;
    public final float bottomOffset;
    public final Paint paint;

    public BarDrawable(int color, float barHeight, float bottomOffset) {
        this.barHeight = barHeight;
        this.bottomOffset = bottomOffset;
        // Flag 1 is ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setColor(color);
        this.paint = paint;
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        canvas.getClass();
        Rect bounds = getBounds();
        bounds.getClass();
        float left = bounds.left;
        // Example: bounds.bottom 100, bottomOffset 4 and barHeight 2 give a bar from y 96 to 98. A
        // barHeight larger than bottomOffset draws below the bounds.
        float top = bounds.bottom - this.bottomOffset;
        canvas.drawRect(left, top, bounds.right, top + this.barHeight, this.paint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
