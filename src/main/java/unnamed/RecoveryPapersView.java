/*
 * Draws a recovery illustration as a FrameLayout that stacks a badge, an empty placeholder view
 * and a papers image tilted by six degrees. onMeasure gives each child a fixed size in dp, and
 * onLayout centers all three on the view's midpoint, shifting the badge down by 31 dp. The image's
 * pivot is reset after layout so that its rotation turns around its own center.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.draranex.app.DraraNexRecoveryActivity;
import org.draranex.app.alpha4.R;

public final class RecoveryPapersView extends FrameLayout {

    /**
     * Pixels per dp, used to scale the badge's vertical offset in onLayout.
     */
    public final float density;

    public final IndicatorView badge;

    public final View placeholder;

    public final ImageView papers;

    public RecoveryPapersView(final DraraNexRecoveryActivity context) {
        super(context);
        this.density = this.getResources().getDisplayMetrics().density;
        this.badge = new IndicatorView(context);
        this.placeholder = new View(context);
        ImageView papers = ProtocolCodecs.createScaledImage(context, R.drawable.draranex_recovery_papers, 144);
        papers.setRotation(-6.0F);
        this.papers = papers;
        // Turning clipping off lets the corners of the tilted image draw past the view's bounds.
        setClipChildren(false);
        setClipToPadding(false);
        // Value 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which hides this view and
        // its children from accessibility services.
        setImportantForAccessibility(4);
        // Children added later draw on top, so the papers image covers the placeholder and the
        // badge.
        addView(this.badge);
        addView(this.placeholder);
        addView(this.papers);
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        // For example, with a density of 2 the badge's center sits 62 px below the view's center.
        centerView(centerX, centerY + (int) (31.0F * density), this.badge);
        centerView(centerX, centerY, this.placeholder);
        ImageView papers = this.papers;
        RecoveryPapersView.centerView(centerX, centerY, papers);
        // The pivot is set after layout because it depends on measured sizes, keeping the minus
        // six degree tilt centered.
        papers.setPivotX(papers.getMeasuredWidth() / 2.0F);
        papers.setPivotY(papers.getMeasuredHeight() / 2.0F);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // converts dp values to pixel sizes
        DispatchingFunction dp = new DispatchingFunction(26, this);
        int badgeWidth = ((Number) dp.invoke(72.0F)).intValue();
        int badgeHeight = ((Number) dp.invoke(9.0F)).intValue();
        this.badge.measure(badgeWidth, badgeHeight);
        Float placeholderSize = 64.0F;
        int placeholderWidth = ((Number) dp.invoke(placeholderSize)).intValue();
        int placeholderHeight = ((Number) dp.invoke(placeholderSize)).intValue();
        this.placeholder.measure(placeholderWidth, placeholderHeight);
        int papersWidth = ((Number) dp.invoke(144.0F)).intValue();
        int papersHeight = ((Number) dp.invoke(96.0F)).intValue();
        this.papers.measure(papersWidth, papersHeight);
    }

    public static final void centerView(int centerX, int centerY, View child) {
        // Integer division rounds toward zero; for example, a 100 by 50 child centered at (200,
        // 300) is laid out from (150, 275) to (250, 325).
        int left = centerX - child.getMeasuredWidth() / 2;
        int top = centerY - child.getMeasuredHeight() / 2;
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
