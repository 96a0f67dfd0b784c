/*
 * Draws a rounded rectangle filled with a diagonal two-colour gradient, sprinkles it with 48 short
 * strokes as a grain texture, then outlines it with a thin stroke. The constructor picks every
 * colour once, from the theme palette according to night mode and the inverse flag. onBoundsChange
 * must run before draw, because it sets the inset drawing rectangle and builds the gradient shader
 * for it. The stored alpha scales each of the three layers in draw, and the colour filter applies
 * to all of them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class GrainDrawable extends Drawable {
    public final Paint paint = new Paint(1);
    public final RectF bounds = new RectF();
    public final float radius;
    public final float density;
    public final int gradientStart;
    public final int gradientEnd;
    public final int strokeColor;
    public final int fillColor;
    public LinearGradient shader;
    public ColorFilter colorFilter;
    public int alpha = 255;

    public GrainDrawable(float radiusDp, Context context, boolean inverse) {
        // Masking uiMode with 48 (the night-mode bits) and comparing with 32 tests whether the
        // configuration is in night mode.
        boolean night = (context.getResources().getConfiguration().uiMode & 48) == 32;
        ThemeColors palette = new ThemeColors(night);
        // The dp radius is rounded to the nearest pixel. For example, 12dp at density 2.75 gives
        // 33.0 + 0.5 = 33.5, which truncates to 33.
        this.radius = (int) ((radiusDp * context.getResources().getDisplayMetrics().density) + 0.5f);
        this.density = context.getResources().getDisplayMetrics().density;
        this.gradientStart = inverse ? palette.dividerSubtle : palette.surface;
        this.gradientEnd = inverse ? palette.chipSurface : palette.surfaceRaised;
        this.strokeColor = inverse ? palette.overlay : palette.border;
        // The grain colour has a very low alpha (8 or 7). It is a warm light tone only in night
        // mode without inverse, and a dark brown in every other case.
        this.fillColor = night && !inverse ? Color.argb(8, 255, 239, 213) : Color.argb(7, 100, 76, 42);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColorFilter(this.colorFilter);
        paint.setShader(shader);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(this.bounds, radius, radius, paint);
        paint.setShader(null);
        paint.setColor(this.fillColor);
        // The stored alpha scales the colour's own alpha. For example, 128 * 8 / 255 = 4 in
        // integer math.
        paint.setAlpha(this.alpha * Color.alpha(this.fillColor) / 255);
        paint.setStrokeWidth(density * 0.45f);
        // The strokes sit inside an 8dp margin on each side, so the area is only textured when
        // both sides exceed 20dp and the remaining span is positive.
        if (this.bounds.width() > 20.0f * density && this.bounds.height() > 20.0f * density) {
            // Short strokes at fixed pseudo-random spots form the grain texture
            for (int i = 0; i < 48; i++) {
                // The multiplier 37 modulo 97 spreads the indices unevenly across 0..96. For
                // example, i=3 gives 111 % 97 = 14, which places x at 14/97 ≈ 0.14 of the inner
                // width. The y coordinate uses 29 and 89 in the same way.
                float x = this.bounds.left + 8.0f * density + (i * 37 % 97 / 97.0f) * (this.bounds.width() - 16.0f * density);
                float y = this.bounds.top + 8.0f * density + (i * 29 % 89 / 89.0f) * (this.bounds.height() - 16.0f * density);
                // Each stroke is 1, 2 or 3dp long, cycling with i, and drops 0.3dp so it is not
                // perfectly horizontal.
                canvas.drawLine(x, y, x + ((1 + (i % 3)) * density), y + 0.3f * density, this.paint);
            }
        }
        paint.setColor(this.strokeColor);
        paint.setAlpha(this.alpha * Color.alpha(this.strokeColor) / 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.65f * density);
        canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline uses the drawable's integer bounds and the rounded radius, not the
        // half-pixel-inset rectangle.
        outline.setRoundRect(getBounds(), radius);
    }

    @Override
    public void onBoundsChange(Rect rect) {
        // The edges are pulled in by half a pixel, so the border stroke centred on them is less
        // clipped by the bounds. The gradient runs from the top-left to the bottom-right corner
        // and clamps beyond them.
        this.bounds.set(rect.left + 0.5f, rect.top + 0.5f, rect.right - 0.5f, rect.bottom - 0.5f);
        this.shader = new LinearGradient(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom, this.gradientStart, this.gradientEnd, Shader.TileMode.CLAMP);
    }

    @Override
    public void setAlpha(int value) {
        // The stored alpha is applied afresh in every draw call, so only a redraw is needed here.
        this.alpha = HeapByteArrays.r(value, 0, 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }
}
