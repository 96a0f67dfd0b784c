/*
 * TextView that draws only the fraction of its width given by reveal, or all of it at 1 or more;
 * setReveal redraws at once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public final class RevealTextView extends TextView {
    public float reveal;

    public final float getReveal() {
        return this.reveal;
    }

    public final void setReveal(float reveal) {
        this.reveal = reveal;
        invalidate();
    }

    public RevealTextView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        if (this.reveal >= 1.0f) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        float width = (float) getWidth();
        // Gravity mask 7 with value 5 means right-aligned, so text shows from the right edge:
        // reveal 0.25 at width 200 clips to 150..200.
        if ((getGravity() & 7) == 5) {
            canvas.clipRect((1.0f - this.reveal) * width, 0.0f, width, (float) getHeight());
        } else {
            canvas.clipRect(0.0f, 0.0f, this.reveal * width, (float) getHeight());
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
