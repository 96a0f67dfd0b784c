package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A small pile of paper notes drawn over a table card: one sheet per note up to three, slightly
 * rotated, with the last author's initial on the top sheet. pileCount and lastInitial are set by
 * the activity, which calls invalidate when either changes. Nothing is drawn for an empty pile.
 */
public final class NotePileView extends View {
    public int pileCount;
    public String lastInitial;
    public int paperColor = Color.rgb(0xFF, 0xF4, 0xB8);
    public int edgeColor = Color.argb(0x40, 0, 0, 0);
    public int inkColor = Color.rgb(0x3A, 0x33, 0x2A);

    private final Paint paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF sheet = new RectF();

    public NotePileView(Context context) {
        super(context);
        paperPaint.setStyle(Paint.Style.FILL);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = this.pileCount;
        if (count <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0f || height <= 0f) {
            return;
        }
        float size = Math.min(width, height) * 0.8f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float corner = size * 0.08f;
        paperPaint.setColor(paperColor);
        edgePaint.setColor(edgeColor);
        int sheets = Math.min(count, 3);
        // Lower sheets first, each turned a little further, so the top sheet lies straight.
        for (int i = sheets - 1; i >= 0; i--) {
            canvas.save();
            canvas.rotate(i * -6f, cx, cy);
            float offset = i * size * 0.04f;
            sheet.set(cx - size / 2f + offset, cy - size / 2f + offset, cx + size / 2f + offset, cy + size / 2f + offset);
            canvas.drawRoundRect(sheet, corner, corner, paperPaint);
            canvas.drawRoundRect(sheet, corner, corner, edgePaint);
            canvas.restore();
        }
        String initial = this.lastInitial;
        textPaint.setColor(inkColor);
        if (initial != null && !initial.isEmpty()) {
            textPaint.setTextSize(size * 0.5f);
            canvas.drawText(initial, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        } else if (count > 1) {
            textPaint.setTextSize(size * 0.4f);
            canvas.drawText(String.valueOf(count), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
