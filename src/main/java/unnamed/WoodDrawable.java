package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The wooden table top: a rounded board in oak (walnut in dark mode) with fine grain lines, an
 * optional divider across the board at dividerY, and a soft sheen that sweeps across it while
 * progress runs from 0 to 1 (-1 means no sheen). alternate turns the grain the other way, for the
 * small boards that sit beside the big one.
 */
public final class WoodDrawable extends Drawable {
    public final float radius;
    public final float density;
    public final boolean alternate;
    public final boolean dark;
    public final Paint board = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint grain = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sheen = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public float progress = -1.0F;
    public float dividerY = -1.0F;
    private final Path clip = new Path();
    private int alpha = 255;

    public WoodDrawable(float radius, Context context, boolean alternate) {
        this.radius = radius;
        this.alternate = alternate;
        this.density = context.getResources().getDisplayMetrics().density;
        this.dark = TableProtocol.getThemeColors(context).dark;
        board.setColor(dark ? Color.parseColor("#5A3E2B") : Color.parseColor("#C99A66"));
        grain.setColor(dark ? Color.argb(60, 20, 10, 4) : Color.argb(46, 92, 56, 22));
        grain.setStyle(Paint.Style.STROKE);
        grain.setStrokeWidth(Math.max(1.0F, 0.8F * density));
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds().isEmpty()) {
            return;
        }
        rect.set(getBounds());
        float r = Math.min(radius * density, Math.min(rect.width(), rect.height()) / 2.0F);
        // A layer only when the board is drawn translucent; opaque frames save the canvas alone.
        if (alpha < 255) {
            canvas.saveLayerAlpha(rect, alpha);
        } else {
            canvas.save();
        }
        canvas.drawRoundRect(rect, r, r, board);
        // Grain: gently waving lines every 7dp, clipped to the board.
        clip.reset();
        clip.addRoundRect(rect, r, r, Path.Direction.CW);
        canvas.clipPath(clip);
        float step = 7.0F * density;
        float wave = 2.0F * density;
        int index = 0;
        if (alternate) {
            for (float x = rect.left + step / 2.0F; x < rect.right; x += step, index++) {
                float bend = (index % 3 - 1) * wave;
                canvas.drawLine(x, rect.top, x + bend, rect.bottom, grain);
            }
        } else {
            for (float y = rect.top + step / 2.0F; y < rect.bottom; y += step, index++) {
                float bend = (index % 3 - 1) * wave;
                canvas.drawLine(rect.left, y, rect.right, y + bend, grain);
            }
        }
        if (dividerY >= 0.0F) {
            float y = rect.top + dividerY;
            Paint line = new Paint(grain);
            line.setStrokeWidth(1.5F * density);
            line.setColor(dark ? Color.argb(90, 255, 228, 190) : Color.argb(110, 255, 246, 226));
            float inset = 16.0F * density;
            canvas.drawLine(rect.left + inset, y, rect.right - inset, y, line);
        }
        if (progress >= 0.0F && progress <= 1.0F) {
            // A light band 40% of the board wide, moving from left to right.
            float band = rect.width() * 0.4F;
            float start = rect.left - band + (rect.width() + band) * progress;
            int light = dark ? Color.argb(34, 255, 236, 210) : Color.argb(52, 255, 250, 238);
            sheen.setShader(new LinearGradient(start, rect.top, start + band, rect.bottom,
                    new int[]{Color.TRANSPARENT, light, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, r, r, sheen);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        board.setColorFilter(filter);
        grain.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
