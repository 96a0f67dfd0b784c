package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The "ADESSO" marker's dot: a solid accent dot with a ring that grows and fades once per pulse.
 * The panel's animator sets phase from 0 to 1.
 */
public final class PulseDotView extends View {
    public final GiftPanelView panel;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float phase;

    public PulseDotView(Context context, GiftPanelView panel) {
        super(context);
        this.panel = panel;
    }

    public final void setPhase(float phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        float dot = 3.5F * density;
        int color = panel.palette.warningText;
        float max = Math.min(cx, cy);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha((int) (90 * (1.0F - phase)));
        canvas.drawCircle(cx, cy, dot + (max - dot) * phase, paint);
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, dot, paint);
    }
}
