package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * A light band that sweeps once across the speaker hint while it appears. at (0 to 1) is where
 * the band is; the view draws nothing outside that sweep.
 */
public final class ShimmerView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float at;

    public ShimmerView(Context context) {
        super(context);
    }

    public final void setAt(float at) {
        this.at = at;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || at <= 0.0F || at >= 1.0F) {
            return;
        }
        float band = width * 0.35F;
        float start = -band + (width + band) * at;
        boolean dark = TableProtocol.getThemeColors(getContext()).dark;
        int light = dark ? Color.argb(40, 255, 236, 210) : Color.argb(90, 255, 255, 255);
        paint.setShader(new LinearGradient(start, 0.0F, start + band, height,
                new int[]{Color.TRANSPARENT, light, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0F, 0.0F, width, height, paint);
    }
}
