package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.draranex.app.DraraNexActivity;

/**
 * The seating illustration: a backdrop, a wooden tray, one seat for you, one
 * seat for the guest and a caption below them.
 *
 * <p>Measures and lays out every child itself, at fixed dp positions in a
 * 390dp-wide frame, scaled down by {@link #scale} when the available width is
 * narrower than that.
 */
public final class SeatLayout extends FrameLayout
{
    public final ThemeColors colors;
    public final float density;

    public final View backdrop;
    public final WoodView avatar;
    public final InitialAvatarView ownSeat;
    public final InitialAvatarView guestSeat;
    public final TextView caption;

    // Shrink factor for widths below 390dp; never above 1.
    public float scale = 1f;

    public SeatLayout(DraraNexActivity activity)
    {
        super(activity);
        colors = TableProtocol.getThemeColors(activity);
        density = getResources().getDisplayMetrics().density;

        backdrop = new View(activity);
        avatar = new WoodView(46f, activity, true);
        ownSeat = new InitialAvatarView(activity, 56f);
        ownSeat.setInitial("Tu");
        ownSeat.transitionTo(RenderMode.ABSENT, false);
        ownSeat.setContentDescription("Il tuo posto");
        guestSeat = new InitialAvatarView(activity, 56f);
        guestSeat.setInitial("");
        guestSeat.transitionTo(RenderMode.ABSENT, false);
        guestSeat.setContentDescription("Un posto per chi incontrerai");
        caption = TableProtocol.createShadowedText(activity, "un posto per chi incontrerai", 14f);
        // The information is carried by the surrounding screen text.
        caption.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Clipping is off so that children may draw outside their own bounds.
        setClipChildren(false);
        setClipToPadding(false);

        backdrop.setBackground(new BackdropDrawable(this));
        // Pure decoration.
        backdrop.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Seats and caption draw above the backdrop and the tray.
        float z = 5 * density;
        ownSeat.setElevation(z);
        guestSeat.setElevation(z);
        // This sits just below the seats' 5dp, so the seats stay on top.
        caption.setElevation(4 * density);

        addView(backdrop);
        addView(avatar);
        addView(ownSeat);
        addView(guestSeat);
        addView(caption);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float ownerW = 390 * density;
        // Never above 1, so the layout only shrinks. E.g. 720px available at density 2 gives 720 /
        // 780 ≈ 0.92.
        scale = Math.min(1f, width / ownerW);
        // The backdrop is 440dp wide, wider than the 390dp frame, and is centred on the view, so
        // it overhangs both sides.
        backdrop.measure(exactSpec(this, 440), exactSpec(this, 330));
        avatar.measure(exactSpec(this, 206), exactSpec(this, 92));
        // Seats keep their own unscaled size; onLayout shrinks them with a view scale instead.
        ownSeat.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        guestSeat.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        caption.measure(widthSpec, MeasureSpec.UNSPECIFIED);
        // The height follows the same scale: 318dp at full width.
        setMeasuredDimension(width, (int) (318 * density * scale));
    }

    /** An exact measure spec for a size in dp, scaled like the rest of the layout. */
    public static int exactSpec(SeatLayout layout, float size)
    {
        return MeasureSpec.makeMeasureSpec((int) (size * layout.density * layout.scale), MeasureSpec.EXACTLY);
    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = right - left;
        // Left edge of the centred 390dp frame. E.g. 1440px wide at density 3 gives scale 1 and
        // (1440 - 1170) / 2 = 135px.
        float ox = (width - 390 * density * scale) / 2f;
        int cx = width / 2;

        int bw = backdrop.getMeasuredWidth();
        int bh = backdrop.getMeasuredHeight();
        backdrop.layout(cx - bw / 2, (int) (30 * density * scale),
                cx + bw / 2, (int) (30 * density * scale) + bh);

        int w = avatar.getMeasuredWidth();
        int h = avatar.getMeasuredHeight();
        avatar.layout((int) (ox + 92 * density * scale), (int) (156 * density * scale),
                (int) (ox + 92 * density * scale) + w, (int) (156 * density * scale) + h);

        // The pivot and the top-left offset are both this unscaled 10dp, so scaling keeps the
        // point (x, y) fixed.
        int seat = (int) (10 * density);
        // 26dp and 308dp are the x positions of the two seats inside the 390dp frame.
        for (ValuePair p : (List<ValuePair>) ByteArrays.asList(
                new ValuePair[] {new ValuePair(ownSeat, 26f), new ValuePair(guestSeat, 308f)}))
        {
            InitialAvatarView v = (InitialAvatarView) p.first;
            float seatX = ((Number) p.second).floatValue();
            v.setPivotX(seat);
            v.setPivotY(seat);
            v.setScaleX(scale);
            v.setScaleY(scale);
            v.setRestScale(scale);
            int x = (int) (ox + seatX * density * scale);
            int y = (int) (174 * density * scale);
            v.layout(x - seat, y - seat, x - seat + v.getMeasuredWidth(), y - seat + v.getMeasuredHeight());
        }

        int cy = (int) (262 * density * scale);
        // The caption spans the whole width, not just the 390dp frame, matching its measure spec.
        caption.layout(0, cy, width, cy + caption.getMeasuredHeight());
    }
}
