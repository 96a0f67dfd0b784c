package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * The soft pool of warm light behind the seat layout's table: an oval glow in the theme's scrim
 * colour that fades out towards the edges. Pure decoration.
 */
public final class BackdropDrawable extends android.graphics.drawable.Drawable {
    public final SeatLayout layout;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int alpha = 255;

    public BackdropDrawable(SeatLayout layout) {
        this.layout = layout;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float radius = Math.max(1.0F, Math.max(bounds.width(), bounds.height()) / 2.0F);
        int glow = layout.colors.scrimColor;
        paint.setShader(new RadialGradient(bounds.exactCenterX(), bounds.exactCenterY(), radius,
                new int[]{glow, Color.argb(Color.alpha(glow) / 3, Color.red(glow), Color.green(glow), Color.blue(glow)), Color.TRANSPARENT},
                new float[]{0.0F, 0.55F, 1.0F}, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        paint.setAlpha(alpha);
        canvas.save();
        // The glow is an oval: the circle is squeezed to the backdrop's height.
        float sy = bounds.height() / (float) Math.max(bounds.width(), bounds.height());
        canvas.scale(1.0F, sy, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.max(bounds.width(), bounds.height()) / 2.0F, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
