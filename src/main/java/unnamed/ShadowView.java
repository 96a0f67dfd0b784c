/*
 * Draws a filled path with a raised shadow look, using colors that follow the system night mode.
 * The fill is drawn offset downward, and layered paints are clipped to the path over the bounds
 * rectangle. A translucent stroke goes on top. Elevation and an outline provider add a platform
 * shadow, and nothing is drawn while the path is empty.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public final class ShadowView extends View {
    public Layout listener;
    public final ThemeColors theme;
    public final float density;
    public final Path path;
    public final Paint fillPaint;
    public final Paint ambientPaint;
    public final Paint spotPaint;
    public final Paint strokePaint;
    public final Paint highlightPaint;
    public final RectF bounds;
    public final ThemePalette palette;

    public ShadowView(Activity activity) {
        super(activity);
        // Masks the night-mode bits of uiMode and checks for the night value, selecting the dark
        // theme and palette.
        boolean dark = (activity.getResources().getConfiguration().uiMode & 48) == 32;
        ThemeColors themeColors = new ThemeColors(dark);
        this.theme = themeColors;
        this.palette = new ThemePalette(dark);
        this.density = getResources().getDisplayMetrics().density;
        this.path = new Path();
        Paint paint = new Paint(1);
        paint.setColor(themeColors.accent);
        this.fillPaint = paint;
        this.ambientPaint = new Paint(1);
        // This paint is also flagged for bitmap filtering, and it is more transparent in dark mode
        // (alpha 200 against 225).
        Paint paint2 = new Paint(3);
        paint2.setAlpha(dark ? 200 : 225);
        this.spotPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(0.7f * this.density);
        this.strokePaint = paint3;
        this.highlightPaint = new Paint(1);
        this.bounds = new RectF();
        // The view is marked as not important for accessibility, since it is only decoration.
        setImportantForAccessibility(2);
        setElevation(this.density * 3.0f);
        setOutlineProvider(new OutlineProvider(this, 1));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Path path2 = this.path;
        if (!path2.isEmpty()) {
            int save = canvas.save();
            // The fill is shifted down by 1.8 dp, so it shows below the path as a lip; the saved
            // state is restored before the clipped layers.
            canvas.translate(0.0f, this.density * 1.8f);
            canvas.drawPath(path2, this.fillPaint);
            canvas.restoreToCount(save);
            int save2 = canvas.save();
            // Clipping to the path keeps the three rectangle layers inside its shape, drawn in
            // order ambient, spot, highlight.
            canvas.clipPath(path2);
            RectF rectF = this.bounds;
            canvas.drawRect(rectF, this.ambientPaint);
            canvas.drawRect(rectF, this.spotPaint);
            canvas.drawRect(rectF, this.highlightPaint);
            canvas.restoreToCount(save2);
            ThemeColors themeColors = this.theme;
            // The stroke color depends on the theme: alpha 128 with (202, 167, 113) in dark mode,
            // or alpha 195 with (255, 248, 230) in light mode.
            int argb = Color.argb(themeColors.dark ? 128 : 195, themeColors.dark ? 202 : 255, themeColors.dark ? 167 : 248, themeColors.dark ? 113 : 230);
            Paint paint = this.strokePaint;
            paint.setColor(argb);
            canvas.drawPath(path2, paint);
        }
    }
}
