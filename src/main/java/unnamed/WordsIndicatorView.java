package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * The recovery checklist's mark for the 12 words: twelve short rounded strokes in two rows of
 * six, like words written on a sheet, in the theme's muted ink. Decorative only.
 */
public final class WordsIndicatorView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF stroke = new RectF();

    public WordsIndicatorView(DraraNexRecoveryActivity activity) {
        super(activity);
        paint.setColor(((ThemeColors) activity.theme.getValue()).onSurfaceMuted);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Shows the strokes: with a delay of 0 or more they fade in after it; a negative delay shows
     * them at once, without animation.
     */
    public final void reveal(long delay) {
        animate().cancel();
        if (delay < 0L) {
            setAlpha(1.0F);
            return;
        }
        setAlpha(0.0F);
        animate().alpha(1.0F).setStartDelay(delay).setDuration(420L).start();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float gap = height / 7.0F;
        float rowHeight = (height - gap) / 2.0F;
        float cell = (width + gap) / 6.0F;
        float radius = rowHeight / 2.0F;
        for (int i = 0; i < 12; i++) {
            float left = (i % 6) * cell;
            float top = (i / 6) * (rowHeight + gap);
            stroke.set(left, top, left + cell - gap, top + rowHeight);
            canvas.drawRoundRect(stroke, radius, radius, paint);
        }
    }
}
