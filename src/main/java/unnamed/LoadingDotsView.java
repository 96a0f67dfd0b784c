/*
 * Draws twelve dots in two rows of six, each drawn with its radius scaled by its entry in
 * dotScales. The constructor picks the dot color from the night-mode setting. startAnimation
 * resets the scales and starts one staggered animator per dot, giving each an AnimatorUpdater with
 * the dot's index and this view.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * Griglia di dodici puntini (due file da sei) che compaiono in sequenza.
 */
public final class LoadingDotsView extends View {
    public final Paint dotPaint;
    public final float[] dotScales;

    public LoadingDotsView(DraraNexRecoveryActivity activity) {
        super(activity);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dark mode applies when the night-mode bits of uiMode equal UI_MODE_NIGHT_YES.
        boolean dark = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        paint.setColor(new ThemeColors(dark).onSurfaceFaint);
        dotPaint = paint;
        float[] scales = new float[12];
        // All scales start at 1, so the dots are fully drawn before any animation runs.
        for (int i = 0; i < 12; i++) scales[i] = 1.0f;
        dotScales = scales;
        // The dots are decorative, so accessibility services skip this view.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }


    /**
     * Fa comparire i puntini uno dopo l'altro. Con ritardo negativo o animazioni disattivate
     * li mostra subito tutti.
     */
    public final void startAnimation(long startDelayMs) {
        float[] scales = dotScales;
        if (startDelayMs < 0L || !ValueAnimator.areAnimatorsEnabled()) {
            ByteArrays.fill(scales, 1f);
            invalidate();
            return;
        }
        // Every scale is zeroed first, so each dot starts invisible before its animator begins.
        ByteArrays.fill(scales, 0f);
        int dots = 12;
        for (int i = 0; i < dots; i++) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300L);
            // Example: with startDelayMs 100, dot 0 starts at 100 ms and dot 11 at 100 + 11 × 40 =
            // 540 ms; each runs 300 ms, so the last ends at 840 ms.
            animator.setStartDelay(i * 40L + startDelayMs);
            animator.addUpdateListener(new AnimatorUpdater(i, 2, this));
            animator.start();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        float dp = getResources().getDisplayMetrics().density;
        float dotRadius = 4f * dp;
        int dots = 12;
        for (int i = 0; i < dots; i++) {
            // Centers are 13 dp apart and offset by the 4 dp radius, keeping the first dot inside
            // the view. Example: at density 2, dot 7 is column 1, row 1, with center (26 + 8, 26 +
            // 8) = (34, 34) px.
            float left = ((i % 6) * 13) * dp + dotRadius;
            float top = ((i / 6) * 13) * dp + dotRadius;
            canvas.drawCircle(left, top, dotRadius * dotScales[i], dotPaint);
        }
    }
}
