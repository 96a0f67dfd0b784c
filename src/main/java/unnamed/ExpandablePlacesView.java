/*
 * Shows one child view per entry on top of a shaded backdrop whose outline and seat positions
 * depend on the entry count and on whether the view is expanded. onMeasure does all the geometry:
 * it picks a design box, an outline style and seat points in design units, scales them to the
 * measured size, stores the result in layout and rebuilds the backdrop's path and shaders when
 * that result changed. onLayout then centres each child on its seat, so it relies on onMeasure
 * having run first. setExpanded switches between the collapsed width and match-parent width and
 * requests a new pass.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** Rail of place views laid out around a drawn shape that adapts to the number of entries and can be expanded. */
public final class ExpandablePlacesView extends FrameLayout {
    public final ShadowView backdrop;
    public final ArrayList<View> placeViews;
    /**
     * Entries are ValuePair items whose first value is a string and whose second is the
     * RenderMode, both passed to each child view.
     */
    public final List entries;
    public final int widthPx;
    /**
     * Result of the last onMeasure; it is null until the first measure, and in that case onLayout
     * places only the backdrop.
     */
    public Layout layout;
    public boolean expanded;

    public ExpandablePlacesView(Activity activity, ArrayList entries, float f) {
        super(activity);
        this.entries = ListUtil.toList(entries);
        // The collapsed width is f × 112 dp rounded to the nearest pixel; for example f = 1 at
        // density 2 gives 224.5, truncated to 224.
        this.widthPx = (int) (f * 112 * activity.getResources().getDisplayMetrics().density + 0.5f);
        this.backdrop = new ShadowView(activity);
        List<ValuePair> list = this.entries;
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOf(list));
        for (ValuePair valuePair : list) {
            arrayList.add(new InitialAvatarView2(activity, (String) valuePair.first, (RenderMode) valuePair.second));
        }
        this.placeViews = arrayList;
        setClipChildren(false);
        setClipToPadding(false);
        // Value 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, so this view and all its
        // children are hidden from accessibility services.
        setImportantForAccessibility(4);
        // The backdrop is added before the children so that FrameLayout draws it underneath them.
        addView(this.backdrop);
        Iterator<View> iterator = this.placeViews.iterator();
        while (iterator.hasNext()) {
            addView((View) iterator.next());
        }
        // Height is WRAP_CONTENT; onMeasure derives it from the width.
        setLayoutParams(new LinearLayout.LayoutParams(this.widthPx, -2));
    }

    public final boolean getExpanded() {
        return this.expanded;
    }

    public final List<View> getPlaces() {
        return this.placeViews;
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        this.backdrop.layout(0, 0, measuredWidth, measuredHeight);
        Layout layout = this.layout;
        if (layout != null) {
            int i5 = 0;
            for (Object next : this.placeViews) {
                int i35 = i5 + 1;
                // Guards the index against int overflow before it is used to read seats.
                if (i5 < 0) {
                    ListHelpers.throwIndexOverflow();
                    throw null;
                }
                View view = (View) next;
                // Child i takes seat i, so the seat list must hold at least as many points as
                // there are children.
                FloatPoint floatPoint = (FloatPoint) layout.seats.get(i5);
                // Centres the child on the seat, rounding to whole pixels.
                int left = ProtocolCodecs.roundToInt(floatPoint.x - (view.getMeasuredWidth() / 2.0f));
                int top = ProtocolCodecs.roundToInt(floatPoint.y - (view.getMeasuredHeight() / 2.0f));
                view.layout(left, top, view.getMeasuredWidth() + left, view.getMeasuredHeight() + top);
                i5 = i35;
            }
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // The expanded width is 312 dp, otherwise widthPx; either is resolved against the parent's
        // spec and clamped to at least 1.
        int resolveSize = View.resolveSize(this.expanded ? (int) ((getContext().getResources().getDisplayMetrics().density * 312.0f) + 0.5f) : this.widthPx, i);
        int i3 = 1;
        int i4 = resolveSize < 1 ? 1 : resolveSize;
        float f2 = i4;
        // The height is the width times a ratio that matches the design boxes 112×100 (up to four
        // entries), 112×84 (collapsed, five or more) and 312×160 (expanded, five or more); for
        // example width 224 with three entries gives round(224 × 0.8929) = 200.
        float f3 = (this.expanded && this.entries.size() > 4) ? 0.51282054f : this.entries.size() <= 4 ? 0.89285713f : 0.75f;
        int resolveSize2 = View.resolveSize(ProtocolCodecs.roundToInt(f2 * f3), i2);
        if (resolveSize2 < 1) {
            resolveSize2 = 1;
        }
        setMeasuredDimension(i4, resolveSize2);
        int count = this.entries.size();
        float f4 = resolveSize2;
        boolean z = this.expanded;
        // Requires a non-negative count and positive measured sizes; otherwise it fails the
        // requirement and skips the rest of the measure.
        if (!(count >= 0 && f2 > 0.0f && f4 > 0.0f)) {
            ErrorReporter.failRequirement("Failed requirement.");
            return;
        }
        // i3 stays 1 only for the wide design box, which is used when the view is expanded with
        // more than four entries.
        if (!z || count <= 4) {
            i3 = 0;
        }
        float f5 = i3 != 0 ? 312.0f : 112.0f;
        float f6 = (z && count > 4) ? 0.51282054f : count <= 4 ? 0.89285713f : 0.75f;
        float f7 = f5 * f6;
        // min is the uniform scale that fits the design box inside the measured size, and f8 and
        // f9 are the offsets that centre it; for example 224×200 against 112×100 gives scale 2 and
        // offsets 0.
        float min = Math.min(f2 / f5, f4 / f7);
        float f8 = (f2 - (f5 * min)) / 2.0f;
        float f9 = (f4 - (f7 * min)) / 2.0f;
        // Counts 0 to 2 use ROUND, 3 uses TRIANGLE, 4 SQUARE, 5 to 7 OVAL, 8 CAPSULE, and 9 or
        // more RECTANGLE.
        ShapeStyle shapeStyle = count == 0 ? ShapeStyle.ROUND : count == 1 ? ShapeStyle.ROUND : count == 2 ? ShapeStyle.ROUND : count == 3 ? ShapeStyle.TRIANGLE : count == 4 ? ShapeStyle.SQUARE : (5 > count || count >= 8) ? count == 8 ? ShapeStyle.CAPSULE : ShapeStyle.RECTANGLE : ShapeStyle.OVAL;
        // Shape bounds are in design units, given as left, top, right, bottom, and each set lies
        // inside its design box.
        ShapeBounds shapeBounds = count <= 2 ? new ShapeBounds(22.0f, 16.0f, 90.0f, 84.0f) : count == 3 ? new ShapeBounds(17.0f, 15.0f, 95.0f, 84.0f) : count == 4 ? new ShapeBounds(23.0f, 17.0f, 89.0f, 83.0f) : i3 != 0 ? new ShapeBounds(29.0f, 35.0f, 283.0f, 125.0f) : count == 5 ? new ShapeBounds(16.0f, 17.0f, 96.0f, 67.0f) : count == 6 ? new ShapeBounds(14.0f, 18.0f, 98.0f, 66.0f) : new ShapeBounds(12.0f, 20.0f, 100.0f, 64.0f);
        float f10 = shapeBounds.top;
        float f11 = shapeBounds.bottom;
        float f12 = shapeBounds.right;
        float f13 = shapeBounds.left;
        Iterable list = EmptyList.INSTANCE;
        // A single entry sits at the bottom centre of the bounds; two entries sit at the middle of
        // the left and right edges.
        if (count == 1) {
            list = ListFactory.listOf(new FloatPoint(shapeBounds.centerX(), f11));
        } else if (count != 0) {
            if (count == 2) {
                list = ListHelpers.listOf(new FloatPoint[]{new FloatPoint(f13, shapeBounds.centerY()), new FloatPoint(f12, shapeBounds.centerY())});
            } else if (count == 3) {
                // Three seats use fixed design-unit points rather than the bounds.
                list = ListHelpers.listOf(new FloatPoint[]{new FloatPoint(56.0f, 16.0f), new FloatPoint(21.0f, 74.0f), new FloatPoint(91.0f, 74.0f)});
            } else if (count == 4) {
                // Four seats go at the top, left, bottom and right midpoints of the bounds, in
                // that order.
                list = ListHelpers.listOf(new FloatPoint[]{new FloatPoint(shapeBounds.centerX(), f10), new FloatPoint(f13, shapeBounds.centerY()), new FloatPoint(shapeBounds.centerX(), f11), new FloatPoint(f12, shapeBounds.centerY())});
            } else {
                PointList pointList = new PointList(10);
                // For five or more entries, i5 seats come from the call with true and count − 2 −
                // i5 from the call with false, and the two edge midpoints are appended after; for
                // example seven entries split 3, 2 and 2.
                int i5 = (count == 5 ? 1 : (count - 1) / 2);
                Utils.layoutPoints(shapeBounds, shapeStyle, pointList, i5, true);
                Utils.layoutPoints(shapeBounds, shapeStyle, pointList, (count - 2) - i5, false);
                pointList.add(new FloatPoint(f13, shapeBounds.centerY()));
                pointList.add(new FloatPoint(f12, shapeBounds.centerY()));
                list = ListFactory.build(pointList);
            }
        }
        // Maps the bounds and each seat from design units to pixels by scaling with min and adding
        // the centring offsets; for example one entry at scale 2 with zero offsets moves the seat
        // (56, 84) to (112, 168).
        ShapeBounds frame = new ShapeBounds((shapeBounds.left * min) + f8, (shapeBounds.top * min) + f9, (shapeBounds.right * min) + f8, (shapeBounds.bottom * min) + f9);
        ArrayList seats = new ArrayList(CollectionUtil.sizeOf(list));
        for (FloatPoint floatPoint : (Iterable<FloatPoint>) list) {
            seats.add(new FloatPoint((floatPoint.x * min) + f8, (floatPoint.y * min) + f9));
        }
        // The seat radius in design units is 14 in the wide box, 8.5 for nine or more entries and
        // 10 otherwise, then scaled.
        float radius = (i3 != 0 ? 14.0f : count >= 9 ? 8.5f : 10.0f) * min;
        Layout layout = new Layout(shapeStyle, frame, seats, radius);
        this.layout = layout;
        ShadowView backdrop = this.backdrop;
        RectF bounds = backdrop.bounds;
        Path path = backdrop.path;
        // The outline and shaders are only rebuilt when the layout changed.
        if (!Objects2.equal(backdrop.listener, layout)) {
            backdrop.listener = layout;
            float bottom = frame.bottom;
            float left = frame.left;
            float top = frame.top;
            float right = frame.right;
            bounds.set(left, top, right, bottom);
            path.reset();
            int ordinal = shapeStyle.ordinal();
            // Ordinal 1 draws a closed curve of four cubic segments from the top centre down the
            // left side, across the bottom centre and back up the right side.
            if (ordinal == 1) {
                path.moveTo(frame.centerX(), top);
                path.cubicTo(frame.width() * 0.38f + left, frame.top, frame.width() * 0.1f + left, frame.height() * 0.56f + top, frame.width() * 0.025f + left, frame.height() * 0.78f + top);
                path.cubicTo(left - frame.width() * 0.065f, frame.bottom, frame.width() * 0.17f + left, frame.bottom, frame.centerX(), frame.bottom);
                path.cubicTo(right - frame.width() * 0.17f, frame.bottom, frame.width() * 0.065f + right, frame.bottom, right - frame.width() * 0.025f, frame.height() * 0.78f + top);
                path.cubicTo(right - frame.width() * 0.1f, frame.height() * 0.56f + top, right - frame.width() * 0.38f, frame.top, frame.centerX(), frame.top);
                path.close();
            } else if (ordinal == 0 || ordinal == 3) {
                path.addOval(bounds, Path.Direction.CW);
            } else {
                // The corner radius is 22% of the width for ordinal 2, half the height for ordinal
                // 4 (giving fully rounded ends), and 23% of the height otherwise.
                float cornerRadius = ordinal == 2 ? frame.width() * 0.22f : ordinal == 4 ? frame.height() / 2.0f : frame.height() * 0.23f;
                path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            Paint fillPaint = backdrop.fillPaint;
            int[] colors = {backdrop.palette.gradientStart, backdrop.palette.gradientMiddle, backdrop.palette.gradientEnd};
            Shader.TileMode clamp = Shader.TileMode.CLAMP;
            // A diagonal fill gradient runs from the frame's top-left corner to x = 0.6 × right at
            // the bottom, with the middle colour at 48%.
            fillPaint.setShader(new LinearGradient(frame.left, frame.top, right * 0.6f, frame.bottom, colors, new float[]{0.0f, 0.48f, 1.0f}, clamp));
            HashMap cache = BitmapCache.entries;
            Bitmap bitmap = PaperTexture.bitmap(true);
            Paint texturePaint = backdrop.spotPaint;
            Shader.TileMode repeat = Shader.TileMode.REPEAT;
            Shader textureShader = new BitmapShader(bitmap, repeat, repeat);
            Matrix matrix = new Matrix();
            // Scales one texture tile to the frame's size and moves it to the frame's top-left
            // corner, so the repeated texture lines up with the shape.
            matrix.setScale(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            matrix.postTranslate(left, top);
            textureShader.setLocalMatrix(matrix);
            texturePaint.setShader(textureShader);
            Paint shadePaint = backdrop.highlightPaint;
            // Vertical shading goes from a faint light tint at the top, through transparent at
            // 45%, to a faint dark tint at the bottom.
            int[] shadeColors = {Color.argb(28, 255, 248, 226), 0, Color.argb(30, 70, 43, 17)};
            shadePaint.setShader(new LinearGradient(0.0f, frame.top, 0.0f, frame.bottom, shadeColors, new float[]{0.0f, 0.45f, 1.0f}, clamp));
            // Both calls are needed so the outline and the drawing pick up the new path and
            // shaders.
            backdrop.invalidateOutline();
            backdrop.invalidate();
        }
        // 1073741824 is MeasureSpec.EXACTLY, so the backdrop is measured to the view's full size.
        backdrop.measure(View.MeasureSpec.makeMeasureSpec(i4, 1073741824), View.MeasureSpec.makeMeasureSpec(resolveSize2, 1073741824));
        // Children are square, sized at twice the seat radius plus 4 dp; for example a radius of
        // 20 px at density 2 gives 48 px.
        int seatSize = ProtocolCodecs.roundToInt(getResources().getDisplayMetrics().density * 4.0f + radius * 2.0f);
        Iterator<View> iterator = this.placeViews.iterator();
        while (iterator.hasNext()) {
            ((View) iterator.next()).measure(View.MeasureSpec.makeMeasureSpec(seatSize, 1073741824), View.MeasureSpec.makeMeasureSpec(seatSize, 1073741824));
        }
    }

    public final void setExpanded(boolean z) {
        // Setting the same state again does nothing, so no new layout pass is requested.
        if (this.expanded == z) {
            return;
        }
        this.expanded = z;
        // Expanded uses MATCH_PARENT width; requestLayout then reruns onMeasure, which rebuilds
        // the layout for the new state.
        setLayoutParams(new LinearLayout.LayoutParams(z ? -1 : widthPx, -2));
        requestLayout();
    }
}
