/*
 * Draws a round avatar: a filled disc with a ring, the initial centered, an optional halo, an
 * expanding pulse ring, and a small tilted square at the top right when postIt is set. Colors come
 * from a ThemeColors chosen by the night-mode flag. transitionTo sets the fill, stroke and text
 * colors and the dash amount for each RenderMode, either at once or through animators whose update
 * listeners receive this view. onDraw reads those fields on each frame, and the view sizes itself
 * to its radius plus padding.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.PathInterpolator;

import org.draranex.app.alpha4.R;

public final class InitialAvatarView extends View {
	public String initial;
	public RenderMode state;
	public boolean postIt;
	public final Paint fillPaint;
	public final Paint strokePaint;
	public final Paint haloPaint;
	
	public final Paint textPaint;
	public float dashProgress;
	public float highlight;
	public int fillColor;
	public int strokeColor;
	public int textColor;
	public float pulse;
	public int pulseColor;
	public float rotation;
	public float restScale;
	public ValueAnimator colorAnimator;
	public ValueAnimator spinAnimator;
	public final float baseRadius;
	public final float density;
	public final float padding;
	public final ThemeColors palette;
	
	public final Paint flagPaint;
	public InitialAvatarView(Context context, float radius) {
		super(context);
		// uiMode & 48 keeps the night-mode bits (UI_MODE_NIGHT_MASK), and 32 is UI_MODE_NIGHT_YES.
		boolean isDark = (context.getResources().getConfiguration().uiMode & 48) == 32;
		
		palette = new ThemeColors(isDark);
		density = getResources().getDisplayMetrics().density;
		// radius is in dp; baseRadius and padding are in pixels, and onDraw uses half of
		// baseRadius as the disc radius.
		baseRadius = (radius * density);
		padding = (10.0f * density);
		// Paint flag 1 is ANTI_ALIAS_FLAG.
		fillPaint = new Paint(1);
		Paint strokePaint = new Paint(1);
		
		
		strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint = strokePaint;
		haloPaint = new Paint(1);
		Paint textPaint = new Paint(1);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Typeface typeface = Typeface.create(context.getResources().getFont(R.font.dm_sans), 500, false);
		
		textPaint.setTypeface(typeface);
		this.textPaint = textPaint;
		flagPaint = new Paint(1);
		this.initial = "";
		this.state = RenderMode.FULL;
		this.fillColor = palette.inputBackground;
		this.strokeColor = palette.iconColor;
		this.textColor = palette.onSurface;
		// A negative pulse means no pulse ring is drawn.
		this.pulse = -1.0f;
		this.pulseColor = textColor;
		this.restScale = 1.0f;
		
		// 1 is IMPORTANT_FOR_ACCESSIBILITY_YES; the call with animate false applies the starting
		// style at once.
		setImportantForAccessibility(1);
		transitionTo(state, false);
	}
	
	public final void transitionTo(RenderMode newState, boolean animate) {
		// Snapshot of the current colors and dash amount, used as the start of an animated
		// transition.
		RingStyle from = new RingStyle(fillColor, strokeColor, textColor, dashProgress);
		
		RingStyle to;
		int ink;
		// Cases follow RenderMode ordinals; an unknown ordinal throws through
		// throwDefaultIndexError.
		switch (newState.ordinal()) {
			case 0 : {
				to = new RingStyle(palette.inputBackground, palette.iconColor, palette.onSurface, 0.0f);
				break;
			}
			case 1 : {
				to = new RingStyle(palette.canvas, palette.hintColor, palette.disabledColor, 1.0f);
				break;
			}
			case 2 : {
				// This style's stroke is onSurface at alpha 97 of 255.
				int r = Color.red(ink = palette.onSurface);
				int g = Color.green(ink);
				to = new RingStyle(palette.surfaceRaised, Color.argb(97, r, g, Color.blue(ink)), palette.onSurfaceMuted, 0.0f);
				break;
			}
			case 3 : {
				to = new RingStyle(palette.warningSurface, palette.warningColor, palette.warningText, 1.0f);
				break;
			}
			default : {
				ThrowHelpers.throwDefaultIndexError();
				return;
			}
		}
		// Both flags are computed before state is overwritten. Entering FULL adds a bounce, and
		// leaving FULL for ABSENT dims the view to 0.55 alpha and back over 800 ms; both take
		// effect only when animating.
		boolean buildDesign = (state != RenderMode.FULL) && newState == RenderMode.FULL;
		boolean collapse = (state == RenderMode.FULL) && newState == RenderMode.ABSENT;
		state = newState;
		// Running animators are cancelled first so an older transition cannot keep updating the
		// view.
		ValueAnimator valueAnimator = colorAnimator;
		if (valueAnimator != null) {
			valueAnimator.cancel();
		}
		ValueAnimator valueAnimator2 = spinAnimator;
		if (valueAnimator2 != null) {
			valueAnimator2.cancel();
		}
		spinAnimator = null;
		
		// With animate false or animators disabled system-wide, the target style is applied at
		// once.
		if (!animate || !ValueAnimator.areAnimatorsEnabled()) {
			fillColor = to.fillColor;
			strokeColor = to.strokeColor;
			textColor = to.textColor;
			dashProgress = to.dashProgress;
			
		} else {
			ArgbEvaluator evaluator = new ArgbEvaluator();
			ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(0.0F, 1.0F);
			valueAnimator3.setDuration(collapse ? 800L : 900L);
			valueAnimator3.setInterpolator(new PathInterpolator(0.65f, 0.0f, 0.35f, 1.0f));
			ValueAnimator valueAnimator4 = valueAnimator3;
			valueAnimator4.addUpdateListener(new ViewAnimationUpdater(this, evaluator, from, to, 1));
			valueAnimator4.start();
			colorAnimator = valueAnimator4;
			
			if (buildDesign) {
				bounce(palette.onSurface);
			}
			if (collapse) {
				PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe(ALPHA, ViewAnimations.keyframesOf(new ValuePair[] {new ValuePair(Float.valueOf(0.0f), 1.0f), new ValuePair(Float.valueOf(0.5f), 0.55f), new ValuePair(Float.valueOf(1.0f), 1.0f)}));
				ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alpha);
				alphaAnimator.setDuration(800L);
				alphaAnimator.start();
			}
		}
		if ((newState == RenderMode.MINE) && ValueAnimator.areAnimatorsEnabled()) {
			ValueAnimator valueAnimator5 = ValueAnimator.ofFloat(0.0F, 1.0F);
			valueAnimator5.setDuration(1400L);
			// -1 is ValueAnimator.INFINITE and mode 2 is REVERSE, so the value swings between 0
			// and 1 every 1400 ms until cancelled.
			valueAnimator5.setRepeatCount(-1);
			valueAnimator5.setRepeatMode(2);
			valueAnimator5.setInterpolator(new PathInterpolator(0.65f, 0.0f, 0.35f, 1.0f));
			
			
			valueAnimator5.addUpdateListener(new PulseUpdateListener(this, 0));
			valueAnimator5.start();
			spinAnimator = valueAnimator5;
			
		} else {
			// Without the repeating animator, MINE gets a fixed half highlight and other states
			// none.
			highlight = ((newState == RenderMode.MINE) ? 0.5f : 0.0f);
		}
		
		invalidate();
	}
	/**
	 * Squashes the view to 86 percent of restScale, overshoots to 108 percent at 55 percent of 700
	 * ms, then settles at restScale. A pulse ring in color follows after 120 ms and lasts 1000 ms.
	 * Does nothing when animators are disabled.
	 */
	public final void bounce(int color) {
		if (!ValueAnimator.areAnimatorsEnabled()) {
			
			return;
		}
		animate().cancel();
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
																	  ViewAnimations.keyframesOf(new ValuePair[] {new ValuePair(Float.valueOf(0.0f),
																												  restScale * 0.86f),
																									new ValuePair(Float.valueOf(0.55f),
																												  restScale * 1.08f),
																									new ValuePair(Float.valueOf(1.0f),
																												  restScale)}));
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
																	  ViewAnimations.keyframesOf(new ValuePair[] {new ValuePair(Float.valueOf(0.0f),
																												  restScale * 0.86f),
																									new ValuePair(Float.valueOf(0.55f),
																												  restScale * 1.08f),
																									new ValuePair(Float.valueOf(1.0f),
																												  restScale)}));
		ObjectAnimator squashStretch = ObjectAnimator.ofPropertyValuesHolder(this, scaleX,
																			 
																			 scaleY);
		
		squashStretch.setDuration(700L);
		
		squashStretch.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		squashStretch.start();
		pulseColor = color;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		valueAnimator.setDuration(1000L);
		valueAnimator.setStartDelay(120L);
		
		valueAnimator.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		
		valueAnimator.addUpdateListener(new PulseUpdateListener(this, 1));
		valueAnimator.addListener(new AnimationEndHandler(4, this));
		valueAnimator.start();
	}
	
	public final String getInitial() {
		return initial;
	}
	public final boolean getPostIt() {
		return postIt;
	}
	public final float getRestScale() {
		return restScale;
	}
	public final RenderMode getState() {
		return state;
	}
	/**
	 * Stops the color and repeating animators when the view leaves the window.
	 */
	@Override
	public final void onDetachedFromWindow() {
		ValueAnimator valueAnimator = colorAnimator;
		if (valueAnimator != null) {
			valueAnimator.cancel();
		}
		ValueAnimator valueAnimator2 = spinAnimator;
		if (valueAnimator2 != null) {
			valueAnimator2.cancel();
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		float cx = this.getWidth() / 2.0F;
		float cy = this.getHeight() / 2.0F;
		float r = this.baseRadius / 2.0F;
		RenderMode state = this.state;
		ThemeColors palette = this.palette;
		float density = this.density;
		
		// Halo alpha falls from 36 at highlight 0 to 10 at highlight 1, while its radius grows
		// from r plus 4 dp to r plus 9 dp.
		if (state == RenderMode.MINE || this.highlight > 0.0F) {
			Paint haloPaint = this.haloPaint;
			haloPaint.setColor(palette.warningColor);
			haloPaint.setAlpha((int)(36.0F - 26.0F * this.highlight));
			canvas.drawCircle(cx, cy, r + (4.0F + this.highlight * 5.0F) * density, haloPaint);
		}
		Paint fillPaint;
		// The drop shadow is set only in FULL; the paint is shared, so other states must clear it.
		if (state == RenderMode.FULL) {
			fillPaint = this.fillPaint;
			fillPaint.setShadowLayer(3.0f * density, 0.0F, 1.5F * density, Color.argb(palette.dark ? 150 : 90, 0, 0, 0));
		} else {
			fillPaint = this.fillPaint;
			fillPaint.clearShadowLayer();
		}
		
		fillPaint = this.fillPaint;
		fillPaint.setColor(this.fillColor);
		canvas.drawCircle(cx, cy, r, fillPaint);
		Paint strokePaint = this.strokePaint;
		strokePaint.setColor(this.strokeColor);
		
		strokePaint.setStrokeWidth((this.state == RenderMode.MINE ? 1.6f : 1.4f) * density);
		// Circumference of the stroke's center line, since the ring is drawn inset by half the
		// stroke width.
		float c = (float)(2.0D * 3.141592653589793D * (r - this.strokePaint.getStrokeWidth() / 2.0F));
		float unit = this.baseRadius / 40.0F;
		
		
		// dashProgress blends the ring from solid to dashed: the on-interval goes from the full
		// circumference c at 0 to 3 units at 1, and the gap is 3.4 units times progress. For
		// example, baseRadius 80 px gives a 2 px unit, so at progress 1 the dashes are 6 px with
		// 6.8 px gaps. Gaps under 0.2 px skip the effect.
		float dashLen = unit * 3.4F * this.dashProgress;
		PathEffect pathEffect;
		
		
		if (dashLen < 0.2F) {
			pathEffect = null;
		} else {
			pathEffect = new DashPathEffect(new float[] {3.0F * unit * this.dashProgress + (1.0F - this.dashProgress) * c, dashLen}, 0.0F);
		}
		this.strokePaint.setPathEffect(pathEffect);
		// Rotation is applied only for MINE and undone right after the ring, so the text and flag
		// stay upright.
		int saveCount = canvas.save();
		if (this.state == RenderMode.MINE) {
			canvas.rotate(this.rotation, cx, cy);
		}
		
		canvas.drawCircle(cx, cy, r - this.strokePaint.getStrokeWidth() / 2.0F, this.strokePaint);
		canvas.restoreToCount(saveCount);
		// The pulse ring fades from 55 percent alpha to 0 while its radius grows from r plus 2 dp
		// to 2.1 times that. Alpha is reset afterwards because strokePaint is reused.
		if (this.pulse >= 0.0F) {
			this.strokePaint.setPathEffect((PathEffect)null);
			this.strokePaint.setStrokeWidth(1.5F * density);
			this.strokePaint.setColor(this.pulseColor);
			this.strokePaint.setAlpha((int)((1.0F - this.pulse) * 0.55F * 255.0F));
			canvas.drawCircle(cx, cy, (1.0F + this.pulse * 1.1F) * (2.0F * density + r), this.strokePaint);
			this.strokePaint.setAlpha(255);
		}
		
		Paint textPaint = this.textPaint;
		textPaint.setColor(this.textColor);
		// Multi-character initials use a smaller size, 0.3 instead of 0.34 of baseRadius.
		textPaint.setTextSize(this.baseRadius * (this.initial.length() > 1 ? 0.3F : 0.34F));
		String text = this.initial;
		// ascent is negative, so subtracting half the sum of ascent and descent centers the glyphs
		// vertically on cy.
		float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2.0F;
		canvas.drawText(text, cx, baseline, textPaint);
		if (this.getPostIt() == true) {
			textPaint = this.flagPaint;
			textPaint.setColor(palette.goldSoft);
			int flagSaveCount = canvas.save();
			// The flag is a 13 dp square centered on the disc's top-right bounding corner, shifted
			// 1 dp left and down and turned 11 degrees counterclockwise around that shifted point.
			float fx = cx + r;
			float fy = cy - r;
			canvas.rotate(-11.0F, fx - 1.0F * density, 1.0F * density + fy);
			float half = 13.0F * density / 2.0F;
			canvas.drawRect(fx - half - 1.0F * density, 1.0F * density + (fy - half), fx + half - 1.0F * density, 1.0F * density + (fy + half), textPaint);
			canvas.restoreToCount(flagSaveCount);
		}
	}
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints. For example, radius 40 dp at density 2 gives 80 + 2 ×
		// 20 = 120 px square.
		int size = (int)(this.baseRadius + 2 * this.padding);
		this.setMeasuredDimension(size, size);
	}
	public final void setInitial(String initial) {
		this.initial = initial;
		this.invalidate();
	}
	public final void setPostIt(boolean postIt) {
		this.postIt = postIt;
		this.invalidate();
	}
	/**
	 * Read by later bounce keyframes; setting it neither rescales nor redraws the view.
	 */
	public final void setRestScale(float restScale) {
		this.restScale = restScale;
	}
}
