package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** The small yellow note stuck on a card's edge; it shows how many notes the card carries. */
public final class PostItView extends TextView {
    public PostItView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable paper = new GradientDrawable();
        paper.setColor(Color.parseColor("#F6D860"));
        paper.setCornerRadius(2.0F * density);
        setBackground(paper);
        setTextColor(Color.parseColor("#3A2F0B"));
        setTextSize(2, 12.0F);
        setGravity(Gravity.CENTER);
        setRotation(-4.0F);
        setElevation(3.0F * density);
        setIncludeFontPadding(false);
    }

    /** Shows the count, and says it in full to screen readers. */
    public final void setCount(int count) {
        setText(String.valueOf(count));
        setContentDescription(count == 1 ? "un foglietto" : count + " foglietti");
    }
}
