package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A small scene drawn in design units (dp): a table and the seats around it. The scene is
 * DESIGN_WIDTH wide and as high as given; on a narrower screen everything shrinks by getScale().
 */
public final class Notifier extends ViewGroup {
    public static final float DESIGN_WIDTH = 300.0F;
    public final float designHeight;
    public final HashMap<View, float[]> frames = new HashMap<>();

    public Notifier(Context context, float designHeight) {
        super(context);
        this.designHeight = designHeight;
        setClipChildren(false);
        setClipToPadding(false);
    }

    /** Places view with its top-left corner at (x, y) and the given size, in design units. */
    public final void place(View view, float x, float y, float width, float height) {
        frames.put(view, new float[]{x, y, width, height});
        addView(view);
    }

    /** Places view at (x, y) in design units, keeping its own size. */
    public final void placeAt(View view, float x, float y) {
        frames.put(view, new float[]{x, y, -1.0F, -1.0F});
        addView(view);
    }

    /** 1 when the full design width fits, less on a narrower screen. */
    public final float getScale() {
        float density = getResources().getDisplayMetrics().density;
        int width = getWidth();
        if (width <= 0) return 1.0F;
        return Math.min(1.0F, width / (DESIGN_WIDTH * density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (DESIGN_WIDTH * density);
        }
        float scale = Math.min(1.0F, width / (DESIGN_WIDTH * density));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] frame = frames.get(child);
            if (frame != null && frame[2] > 0) {
                child.measure(MeasureSpec.makeMeasureSpec((int) (frame[2] * density * scale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (frame[3] * density * scale), MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(width, (int) (designHeight * density * scale));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float density = getResources().getDisplayMetrics().density;
        // The scene is centred when the screen is wider than the design.
        float scale = getScale();
        int offset = (int) Math.max(0.0F, ((right - left) - DESIGN_WIDTH * density * scale) / 2.0F);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] frame = frames.get(child);
            int x = offset + (frame == null ? 0 : (int) (frame[0] * density * scale));
            int y = frame == null ? 0 : (int) (frame[1] * density * scale);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
