package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The soft oval shadow under the recovery papers: the theme's ink at low alpha, filling the
 * view's bounds.
 */
public final class IndicatorView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public IndicatorView(Context context) {
        super(context);
        int ink = new ThemeColors((context.getResources().getConfiguration().uiMode & 0x30) == 32).onSurface;
        // About 16% of the ink colour, so the shadow reads on both themes.
        paint.setColor(Color.argb(40, Color.red(ink), Color.green(ink), Color.blue(ink)));
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        bounds.set(0.0F, 0.0F, getWidth(), getHeight());
        canvas.drawOval(bounds, paint);
    }
}
