/*
 * FrameLayout whose measuring and placement depend on a fixed mode. Mode 0 reports zero height
 * when the parent leaves height unspecified. Mode 1 works on a 280 by 146 design grid: onMeasure
 * resolves that size in dp and gives the first three children exact scaled sizes, and onLayout
 * puts them at fixed grid points with one shared scale factor. Any other mode sizes itself to the
 * last child and measures every other child to that same size, then lays out as a normal
 * FrameLayout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class ModeFrameLayout extends FrameLayout {
    public final int mode;

    public ModeFrameLayout(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        switch (this.mode) {
            case 1:
                // Children are placed on a 280x146 design grid, scaled to fit and centred horizontally.
                float dWidth = getWidth() / 280.0f;
                float fHeight = getHeight() / 146.0f;
                // One uniform scale keeps the grid's aspect ratio; e.g. 560 by 146 px gives 2 and
                // 1, so 1, and a horizontal offset of (560 - 280) / 2 = 140.
                float fMin = Math.min(dWidth, fHeight);
                float width = (getWidth() - (280.0f * fMin)) / 2.0f;
                int childIndex = 0;
                // The first three children, in order, take these grid points, so mode 1 needs at
                // least three children.
                for (ValuePair valuePair : new ValuePair[]{new ValuePair(18, 19), new ValuePair(122, 13), new ValuePair(151, 36)}) {
                    int x = ((Number) valuePair.first).intValue();
                    int y = ((Number) valuePair.second).intValue();
                    View childAt = getChildAt(childIndex);
                    childIndex++;
                    // Only x gets the centring offset, so spare vertical space stays below; with
                    // scale 1 and offset 140, (122, 13) lands at left 262, top 13.
                    int childLeft = (int) ((x * fMin) + width);
                    int childTop = (int) (y * fMin);
                    childAt.layout(childLeft, childTop, childAt.getMeasuredWidth() + childLeft, childAt.getMeasuredHeight() + childTop);
                }
                break;
            default:
                super.onLayout(changed, left, top, right, bottom);
                break;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (this.mode) {
            case 0:
                // Mode 0 of a MeasureSpec is UNSPECIFIED.
                if (View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Keeps the measured width but reports zero height when the parent set no
                    // height bound.
                    setMeasuredDimension(getMeasuredWidth(), 0);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
                break;
            case 1:
                // 280 dp is turned into pixels with rounding and then held to the parent's spec;
                // at density 2 this asks for 560 px.
                int resolvedWidth = View.resolveSize((int) (getContext().getResources().getDisplayMetrics().density * 280.0f + 0.5f), widthMeasureSpec);
                int resolvedHeight = View.resolveSize((int) (getContext().getResources().getDisplayMetrics().density * 146.0f + 0.5f), heightMeasureSpec);
                setMeasuredDimension(resolvedWidth, resolvedHeight);
                // Same min-of-ratios scale as onLayout, so child sizes match the positions they
                // get there.
                float fMin = Math.min(resolvedWidth / 280.0f, resolvedHeight / 146.0f);
                int childIndex = 0;
                for (ValuePair valuePair : new ValuePair[]{new ValuePair(88, 105), new ValuePair(83, 72), new ValuePair(120, 112)}) {
                    int childWidth = ((Number) valuePair.first).intValue();
                    int childHeight = ((Number) valuePair.second).intValue();
                    View childAt = getChildAt(childIndex);
                    childIndex++;
                    // 1073741824 is MeasureSpec.EXACTLY; at scale 2 the first child is forced to
                    // 176 by 210 px.
                    childAt.measure(View.MeasureSpec.makeMeasureSpec((int) (childWidth * fMin), 1073741824), View.MeasureSpec.makeMeasureSpec((int) (childHeight * fMin), 1073741824));
                }
                break;
            default:
                // The last child determines the size; the others are measured to match it.
                View childAt2 = getChildAt(getChildCount() - 1);
                // With no children, getChildAt returns null and FrameLayout's own measuring is
                // used.
                if (childAt2 == null) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    measureChild(childAt2, widthMeasureSpec, heightMeasureSpec);
                    setMeasuredDimension(childAt2.getMeasuredWidth(), childAt2.getMeasuredHeight());
                    int exactWidthSpec = View.MeasureSpec.makeMeasureSpec(childAt2.getMeasuredWidth(), 1073741824);
                    int exactHeightSpec = View.MeasureSpec.makeMeasureSpec(childAt2.getMeasuredHeight(), 1073741824);
                    // Excludes the last child, which was already measured to set this layout's
                    // size.
                    int childCount = getChildCount() - 1;
                    for (int index = 0; index < childCount; index++) {
                        getChildAt(index).measure(exactWidthSpec, exactHeightSpec);
                    }
                }
                break;
        }
    }
}
