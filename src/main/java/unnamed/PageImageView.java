/*
 * Custom view that draws one bitmap scaled to fit, then zoomed and panned by touch or
 * accessibility actions. All geometry lives in the shared ZoomPanState. fitToView computes the
 * fitted content size and resets scale and offsets whenever the page, view size or attachment
 * changes. The accessibility actions, and presumably the gesture listeners given this view, change
 * scale and offsets. onDraw turns that state into a destination rectangle, and when maxHeight is
 * set onMeasure sizes the view to the bitmap's aspect ratio within that limit.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.draranex.app.DraraNexActivity;

/**
 * Displays a page bitmap with pinch zoom, panning and accessibility actions.
 */
public final class PageImageView extends View {
	/**
	 * Holds view size, fitted content size at scale 1, zoom scale and pan offsets; written by
	 * fitToView and the accessibility actions, read by onDraw.
	 */
	public final ZoomPanState matrix = new ZoomPanState();
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public final RectF bounds = new RectF();
	public final ScaleGestureDetector scaleDetector;
	public final GestureDetector gestureDetector;
	public Bitmap page;
	/**
	 * When non-null, onMeasure caps the height at this many pixels and keeps the page's aspect
	 * ratio; null leaves measuring to View.
	 */
	public Integer maxHeight;

	public PageImageView(DraraNexActivity screen) {
		super(screen);
		matrix.scale = 1f;
		scaleDetector = new ScaleGestureDetector(screen, new ZoomScaleListener(this));
		gestureDetector = new GestureDetector(screen, new ZoomGestureListener(this));
		setSaveEnabled(false);
		setFocusable(true);
		setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
	}

	public void setPage(Bitmap bitmap) {
		// A recycled bitmap can't be drawn, so it is reported and not stored.
		if (bitmap.isRecycled()) {
			ErrorReporter.fail("Failed requirement.");
			return;
		}
		page = bitmap;
		fitToView();
		// The measured size depends on the bitmap only when maxHeight is set, so a new layout pass
		// is requested only then.
		if (maxHeight != null) requestLayout();
	}

	public boolean getHasPage$draranex_app() {
		Bitmap current = page;
		// True only while a page is set and has not been recycled since.
		return current != null && !current.isRecycled();
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		fitToView();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Integer limit = maxHeight;
		Bitmap current = page;
		if (limit == null || current == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Example: width spec EXACTLY 1080, height spec AT_MOST 2000, limit 800, bitmap 1000x2000
		// gives width 1080, height 800, scale min(1.08, 0.4) = 0.4, a wanted size of 400x800, and
		// resolveSize returns 1080 and 800.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? current.getWidth()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? limit
				: Math.min(limit, MeasureSpec.getSize(heightMeasureSpec));
		// The smaller ratio wins, so the whole bitmap fits in both directions.
		float scale = Math.min(
				(float) width / current.getWidth(),
				(float) height / current.getHeight());
		setMeasuredDimension(
				resolveSize((int) (current.getWidth() * scale), widthMeasureSpec),
				resolveSize((int) (current.getHeight() * scale), heightMeasureSpec));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap current = page;
		if (current == null || current.isRecycled()) return;
		float fitWidth = matrix.contentWidth;
		float fitHeight = matrix.contentHeight;
		// The image is the fitted size times the zoom, centred in the view and then shifted by the
		// pan offsets; with a view of 1000x800, content 500x800 and scale 2, it is 1000x1600 with
		// left 0 + offsetX and top -400 + offsetY.
		float imageWidth = fitWidth * matrix.scale;
		float imageHeight = fitHeight * matrix.scale;
		float left = ((matrix.viewWidth - imageWidth) / 2f) + matrix.offsetX;
		float top = ((matrix.viewHeight - imageHeight) / 2f) + matrix.offsetY;
		bounds.set(left, top, left + imageWidth, top + imageHeight);
		// A null source rectangle draws the whole bitmap stretched into bounds.
		canvas.drawBitmap(current, null, bounds, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || page == null) return false;
		// At touch start the parent may not intercept only while zoomed, so a drag pans the image
		// then; at fit scale the parent can still take the gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) parent.requestDisallowInterceptTouchEvent(matrix.isZoomed());
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
		}
		// Both detectors see every event, so pinches and single-finger gestures are tracked
		// together.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Ending the block when the gesture ends lets the parent intercept the next gesture again.
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			ViewParent parent = getParent();
			if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
		}
		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	@Override
	public void onDetachedFromWindow() {
		// Dropping the page resets geometry to zero and remeasures if maxHeight is set; the
		// intercept block is released in case a gesture was under way.
		page = null;
		fitToView();
		if (maxHeight != null) requestLayout();
		ViewParent parent = getParent();
		if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
		super.onDetachedFromWindow();
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName("android.widget.ImageView");
		if (page == null) return;
		// Actions are offered only with a page, and the four scroll actions only while zoomed,
		// matching what performAccessibilityAction handles.
		info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
				16908401,
				"Ingrandisci"));
		info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
				16908402,
				"Mostra pagina intera"));
		if (matrix.isZoomed()) {
			info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP);
			info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN);
			info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT);
			info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT);
		}
	}

	@Override
	public boolean performAccessibilityAction(int action, Bundle arguments) {
		if (!isEnabled() || page == null) return super.performAccessibilityAction(action, arguments);
		if (action == 16908401) {
			// Zooms by a factor of 1.5 about the view centre.
			matrix.zoomBy(1.5f, getWidth() / 2f, getHeight() / 2f);
		} else if (action == 16908402) {
			// Back to the whole page: no zoom, no pan.
			matrix.scale = 1f;
			matrix.offsetX = 0f;
			matrix.offsetY = 0f;
		} else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP.getId()) {
			// Each scroll moves by 35% of the view's height or width, e.g. 280 px for an 800 px
			// tall view; scrolling up moves the image down with a positive offset.
			matrix.panBy(0f, getHeight() * 0.35f);
		} else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN.getId()) {
			matrix.panBy(0f, -getHeight() * 0.35f);
		} else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT.getId()) {
			matrix.panBy(getWidth() * 0.35f, 0f);
		} else if (action == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT.getId()) {
			matrix.panBy(-getWidth() * 0.35f, 0f);
		} else {
			return super.performAccessibilityAction(action, arguments);
		}
		// Only handled actions get here, so each one redraws with the new state.
		invalidate();
		return true;
	}

	/** Fits the page into the view and resets zoom and pan. */
	public void fitToView() {
		Bitmap current = page;
		// A missing page counts as 0x0, which leads to a fit of 0 below.
		int pageWidth = current != null ? current.getWidth() : 0;
		int pageHeight = current != null ? current.getHeight() : 0;
		matrix.viewWidth = Math.max(0, getWidth());
		matrix.viewHeight = Math.max(0, getHeight());
		float fit;
		if (pageWidth > 0 && pageHeight > 0) {
			// The smaller of the two ratios makes the whole page visible; a 1000x2000 view and a
			// 500x500 page give fit = min(2, 4) = 2 and content 1000x1000.
			fit = Math.min(matrix.viewWidth / pageWidth, matrix.viewHeight / pageHeight);
		} else {
			fit = 0f;
		}
		matrix.contentWidth = Math.max(0, pageWidth) * fit;
		matrix.contentHeight = Math.max(0, pageHeight) * fit;
		// Any earlier zoom or pan is dropped, so every change of page or size starts from the
		// whole page.
		matrix.scale = 1f;
		matrix.offsetX = 0f;
		matrix.offsetY = 0f;
		invalidate();
	}
}
