package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A ring that grows from the centre and fades as pulse goes from 0 to 1; at 0 nothing is drawn.
 */
public final class PulseView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float pulse;

    public PulseView(Context context, int color) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(2.0F * context.getResources().getDisplayMetrics().density);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void setPulse(float pulse) {
        this.pulse = pulse;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pulse <= 0.0F) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2.0F - paint.getStrokeWidth();
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (alpha * (1.0F - pulse)));
        canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius * pulse, paint);
        paint.setAlpha(alpha);
    }
}
