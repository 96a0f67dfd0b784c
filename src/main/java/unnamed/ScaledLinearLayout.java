package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A chat line of the table talk: avatar and bubble in a row. It scales about its start edge, so a
 * line that grows or shrinks stays anchored on the speaker's side.
 */
public final class ScaledLinearLayout extends LinearLayout {
    public ScaledLinearLayout(Context context) {
        super(context);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setPivotX(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() : 0.0F);
        setPivotY(getHeight() / 2.0F);
    }
}
