package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

/**
 * Keeps an icon button's icon and text centred together: on each layout the start and end padding
 * become half the room left beside the icon and the text, but never less than the button's own
 * horizontal padding.
 */
public final class ButtonLayoutListener implements View.OnLayoutChangeListener {
    public final Context context;
    public final int horizontalPadding;

    public ButtonLayoutListener(Context context, int horizontalPadding) {
        this.context = context;
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Button button = (Button) view;
        Drawable icon = button.getCompoundDrawablesRelative()[0];
        if (icon == null) {
            return;
        }
        float textWidth = button.getPaint().measureText(button.getText().toString());
        int content = (int) Math.ceil(icon.getBounds().width() + button.getCompoundDrawablePadding() + textWidth);
        int side = Math.max(this.horizontalPadding, (right - left - content) / 2);
        if (button.getPaddingStart() != side || button.getPaddingEnd() != side) {
            // Posted, since padding set during layout only takes effect on the next pass.
            button.post(new PaddingSetter(button, side));
        }
    }
}
