/*
 * Draws three small dots in a row that pulse and hop in turn, driven by a looping 1.2-second
 * animator that exists only while the view is attached and system animations are enabled.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.draranex.app.DraraNexMeetingActivity;

public final class LoadingDotsView2 extends View {
    public final Paint paint;
    public float phase;
    public ValueAnimator animator;

    public LoadingDotsView2(DraraNexMeetingActivity activity) {
        super(activity);
        Paint p = new Paint(1);
        // (uiMode & 48) == 32 is the night-mode test, so the muted dot colour matches the current
        // theme.
        ThemeColors colors = new ThemeColors((activity.getResources().getConfiguration().uiMode & 48) == 32);
        p.setColor(colors.onSurfaceMuted);
        this.paint = p;
        this.setImportantForAccessibility(2);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ValueAnimator.areAnimatorsEnabled()) {
            ValueAnimator a = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            a.setDuration(1200L);
            a.setRepeatCount(-1);
            a.addUpdateListener(new ViewAnimatorListener(this, 4));
            a.start();
            this.animator = a;
        }

    }

    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator current = this.animator;
        if (current != null) {
            current.cancel();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        float density = this.getResources().getDisplayMetrics().density;

        for (int i = 0; i < 3; ++i) {
            // Each dot lags the previous one by 0.125 of a cycle; the double modulo keeps
            // localPhase in [0, 1) when the subtraction goes negative, e.g. phase 0.1 and i = 2
            // give -0.15, which becomes 0.85.
            float localPhase = ((this.phase - (float)i * 0.125F) % 1.0F + 1.0F) % 1.0F;
            // A dot rises only in the first 0.3 of its cycle and peaks at 0.15, where raise is 1,
            // giving alpha 255 and a 3 dp lift; otherwise alpha stays at 102.
            float raise = localPhase < 0.3F ? (float)Math.sin((double)(localPhase / 0.3F) * Math.PI) : 0.0F;
            int alpha = (int)(102.0F + 153.0F * raise);
            this.paint.setAlpha(alpha);
            float centerX = 4.0F * density + (float)(i * 9) * density;
            float centerY = (float)this.getHeight() / 2.0F - 3.0F * density * raise;
            canvas.drawCircle(centerX, centerY, 2.5F * density, this.paint);
        }

    }
}
