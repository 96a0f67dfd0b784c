package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A round avatar with a person's initial, sizeDp wide and tall. The render mode picks its look:
 * FULL and SET a filled disc, MINE a disc in the accent colour, ABSENT only an outline for an
 * empty seat. Once confirmed it gets a ring in the colour given.
 */
public final class AvatarView extends View {
    public final float sizeDp;
    public final ThemeColors palette;
    public final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String initial = "";
    public RenderMode mode = RenderMode.FULL;
    public boolean confirmed;

    public AvatarView(Context context, float sizeDp) {
        super(context);
        this.sizeDp = sizeDp;
        this.palette = TableProtocol.getThemeColors(context);
        textPaint.setTypeface(TableProtocol.getDmSansTypeface(context, 600));
        textPaint.setTextAlign(Paint.Align.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public final void setInitial(String initial) {
        this.initial = initial != null ? initial : "";
        invalidate();
    }

    /** Switches the look; animate fades the change in. */
    public final void setState(RenderMode mode, boolean animate) {
        this.mode = mode;
        if (animate) {
            setAlpha(0.0f);
            animate().alpha(1.0f).setDuration(180L).start();
        }
        invalidate();
    }

    /** Marks the person as confirmed with a ring in the given colour. */
    public final void showConfirmed(int color) {
        this.confirmed = true;
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        float radius = Math.min(cx, cy);
        float stroke = Math.max(1.0f, radius / 12.0f);
        boolean absent = mode == RenderMode.ABSENT;
        discPaint.setStyle(absent ? Paint.Style.STROKE : Paint.Style.FILL);
        discPaint.setStrokeWidth(stroke);
        discPaint.setColor(mode == RenderMode.MINE ? palette.accent : absent ? palette.borderStrong : palette.accentSoft);
        canvas.drawCircle(cx, cy, absent ? radius - stroke : radius, discPaint);
        if (confirmed) {
            ringPaint.setStrokeWidth(stroke * 2.0f);
            canvas.drawCircle(cx, cy, radius - stroke, ringPaint);
        }
        if (!initial.isEmpty()) {
            textPaint.setColor(mode == RenderMode.MINE ? palette.background : absent ? palette.onSurfaceMuted : palette.onSurface);
            textPaint.setTextSize(radius * 0.9f);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(initial, cx, cy - (metrics.ascent + metrics.descent) / 2.0f, textPaint);
        }
    }
}
