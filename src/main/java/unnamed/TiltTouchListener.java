package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tilts a card a few degrees towards the finger while it is pressed, and lets it settle back when
 * the finger lifts. The touch is never consumed, so taps and scrolls go on as usual.
 */
public final class TiltTouchListener implements View.OnTouchListener {
    public static final float MAX_TILT = 4.0F;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int width = view.getWidth();
        int height = view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (width > 0 && height > 0) {
                    // -1 at the left or top edge, +1 at the right or bottom edge.
                    float dx = Math.max(-1.0F, Math.min(1.0F, event.getX() / width * 2.0F - 1.0F));
                    float dy = Math.max(-1.0F, Math.min(1.0F, event.getY() / height * 2.0F - 1.0F));
                    view.setRotationY(dx * MAX_TILT);
                    view.setRotationX(-dy * MAX_TILT);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.animate().rotationX(0.0F).rotationY(0.0F).setDuration(220L).start();
                break;
            default:
                break;
        }
        return false;
    }
}
