/*
 * Draws a gift box that opens, on a fixed design canvas 320 units wide and 340 high (205 when not
 * interactive), scaled to fit the view. One float, progress, drives every stage: each stage reads
 * a smoothstep window of it from easeProgress, so drawing depends only on progress and the flags.
 * open() jumps to the final state and notifies callback, then endCallback. reset() cancels any
 * animator and rewinds to 0 unless already opened. Detaching or hiding the window calls reset().
 * Once opened is set, onDraw paints nothing and clicks are refused.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * All geometry below is in design units before the onDraw scale is applied.
 */
public final class GiftRevealView extends View {
    public final boolean interactive;
    /**
     * warningColor from this palette is used for the focus ring.
     */
    public final ThemeColors palette;
    /**
     * Shared paint reused for every shape; setFillColor and setFillShader reconfigure it before
     * each draw.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint labelPaint;
    public final Paint titlePaint;
    public final Paint subtitlePaint;
    /**
     * Offset that centres label text vertically on y = 0; ascent is negative, so ascent -17 and
     * descent 4 give 6.5.
     */
    public final float textBaseline;
    public final RectF bodyRect = new RectF(32.0f, 144.0f, 288.0f, 310.0f);
    /**
     * Focus ring sits 8 units outside bodyRect at the sides and about 8 units above and below.
     */
    public final RectF focusRect = new RectF(24.0f, 135.0f, 296.0f, 318.0f);
    public final RectF innerRect = new RectF(0.0f, 0.0f, 275.2f, 238.0f);
    public final RectF knobRect = new RectF(-18.0f, -18.0f, 18.0f, 18.0f);
    public final Path lidPath;
    public final Path seamPath;
    public final Path foldPath;
    public final Path blobPath;
    /**
     * Eight ovals, each 2 units wider per side and 1 taller per side than the last: index 0 spans
     * 46..274 by 307..322 and index 7 spans 32..288 by 300..329. Drawn together at low alpha, the
     * overlap darkens the centre into a soft shadow.
     */
    public final RectF[] ovalRects;
    /**
     * Five card-shadow rects that grow by 1 unit per step; index 4 spans -4..279.2 by 3..246,
     * around innerRect.
     */
    public final RectF[] cardRects;
    public final LinearGradient bodyGradient;
    public final LinearGradient lidGradient;
    public final LinearGradient foldShaderPositive;
    public final LinearGradient foldShaderNegative;
    public final RadialGradient cardShader;
    public final LinearGradient bowGradient;
    public final RadialGradient bowHighlight;
    /**
     * Animation position, from 0 (closed, bow on) to 1 (open).
     */
    public float progress;
    public boolean animating;
    public boolean opened;
    /**
     * Receives progress values: 0 from reset() when not opened, 1 from open().
     */
    public SwitchTask2 callback;
    /**
     * Runs once, last, from open().
     */
    public DeferredAction3 endCallback;
    public ValueAnimator progressAnimator;

    public GiftRevealView(Context context, boolean clickable) {
        super(context);
        this.interactive = clickable;
        this.palette = TableProtocol.getThemeColors(context);
        Paint labelPaint = new Paint(1);
        labelPaint.setTypeface(TableProtocol.getFrauncesTypeface(context, 400));
        labelPaint.setTextSize(18.0f);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint = labelPaint;
        Paint titlePaint = new Paint(1);
        titlePaint.setTypeface(TableProtocol.getSerifItalicTypeface(context));
        titlePaint.setTextSize(34.0f);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        this.titlePaint = titlePaint;
        Paint subtitlePaint = new Paint(1);
        subtitlePaint.setTypeface(TableProtocol.getDmSansTypeface(context, 400));
        subtitlePaint.setTextSize(11.0f);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        this.subtitlePaint = subtitlePaint;
        Paint.FontMetrics fontMetrics = this.labelPaint.getFontMetrics();
        // The label is drawn at textBaseline, so the "DP" text is centred on the bow origin.
        this.textBaseline = (-(fontMetrics.ascent + fontMetrics.descent)) / 2.0f;
        Path lidPath = new Path();
        // Front panel: the top edge dips in a V from both top corners down to (160, 237.4), and
        // quadratic curves round the two bottom corners.
        lidPath.moveTo(32.0f, 145.0f);
        lidPath.lineTo(160.0f, 237.4f);
        lidPath.lineTo(288.0f, 145.0f);
        lidPath.lineTo(288.0f, 306.7f);
        lidPath.quadTo(288.0f, 310.0f, 284.0f, 310.0f);
        lidPath.lineTo(36.0f, 310.0f);
        lidPath.quadTo(32.0f, 310.0f, 32.0f, 306.7f);
        lidPath.close();
        this.lidPath = lidPath;
        Path canvas = new Path();
        // Open V seam line drawn as a stroke from the bottom-left corner to (160, 235) and back
        // down to the bottom-right.
        canvas.moveTo(33.0f, 309.0f);
        canvas.lineTo(160.0f, 235.0f);
        canvas.lineTo(287.0f, 309.0f);
        this.seamPath = canvas;
        Path path = new Path();
        // Flap 256 wide: flat top, a 5.6-unit drop at each edge, then slopes to a rounded tip near
        // (128, 108.6). It is drawn from (32, 143), so it spans the box width.
        path.moveTo(0.0f, 0.0f);
        path.lineTo(256.0f, 0.0f);
        path.lineTo(256.0f, 5.6f);
        path.lineTo(138.24f, 104.16f);
        path.quadTo(128.0f, 113.0f, 117.76f, 104.16f);
        path.lineTo(0.0f, 5.6f);
        path.close();
        this.foldPath = path;
        Path path2 = new Path();
        // Irregular closed blob of radius about 27 centred on the origin; the bow is drawn by
        // translating to its position.
        path2.moveTo(0.0f, -27.0f);
        path2.cubicTo(8.0f, -28.0f, 14.0f, -27.0f, 19.0f, -23.0f);
        path2.cubicTo(26.0f, -21.0f, 29.0f, -13.0f, 27.0f, -7.0f);
        path2.cubicTo(29.0f, 0.0f, 26.0f, 7.0f, 25.0f, 13.0f);
        path2.cubicTo(23.0f, 21.0f, 15.0f, 27.0f, 7.0f, 26.0f);
        path2.cubicTo(0.0f, 29.0f, -7.0f, 28.0f, -13.0f, 24.0f);
        path2.cubicTo(-20.0f, 24.0f, -26.0f, 15.0f, -26.0f, 8.0f);
        path2.cubicTo(-29.0f, 1.0f, -28.0f, -8.0f, -24.0f, -15.0f);
        path2.cubicTo(-20.0f, -23.0f, -9.0f, -29.0f, 0.0f, -27.0f);
        path2.close();
        this.blobPath = path2;
        RectF[] rectFArr = new RectF[8];
        // Index 0 gives (46, 307, 274, 322); each step moves left and right out by 2 and top and
        // bottom out by 1.
        for (int index = 0; index < 8; index++) {
            rectFArr[index] = new RectF(46.0f - (((float) index) * 2.0f), 307.0f - ((float) index), (((float) index) * 2.0f) + 274.0f, 322.0f + ((float) index));
        }
        this.ovalRects = rectFArr;
        RectF[] rectFArr2 = new RectF[5];
        for (int index2 = 0; index2 < 5; index2++) {
            rectFArr2[index2] = new RectF(-((float) index2), 3.0f, 275.2f + ((float) index2), 242.0f + ((float) index2));
        }
        this.cardRects = rectFArr2;
        this.bodyGradient = new LinearGradient(55.0f, 144.0f, 265.0f, 310.0f, new int[]{-4016481, -2371399, -4740980}, new float[]{0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
        this.lidGradient = new LinearGradient(55.0f, 146.0f, 255.0f, 310.0f, new int[]{-1120296, -2042174, -1449779}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
        this.foldShaderPositive = new LinearGradient(80.0f, 0.0f, 150.0f, 112.0f, -527900, -2042433, Shader.TileMode.CLAMP);
        this.foldShaderNegative = new LinearGradient(80.0f, 0.0f, 150.0f, 112.0f, -2832468, -1252400, Shader.TileMode.CLAMP);
        this.cardShader = new RadialGradient(80.0f, 60.0f, 275.0f, -521, -1120296, Shader.TileMode.CLAMP);
        this.bowGradient = new LinearGradient(-13.0f, -26.0f, 15.0f, 28.0f, new int[]{-6794921, -8372669, -10474958}, new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP);
        this.bowHighlight = new RadialGradient(-13.0f, -18.0f, 42.0f, 553648127, 0, Shader.TileMode.CLAMP);
        // The view's state is not saved with the view hierarchy.
        setSaveEnabled(false);
        setClickable(this.interactive);
        setFocusable(this.interactive);
        // 1 and 2 are View's IMPORTANT_FOR_ACCESSIBILITY_YES and _NO, so a decorative box is
        // hidden from accessibility services.
        setImportantForAccessibility(this.interactive ? 1 : 2);
        if (this.interactive) {
            // Spoken label; it also names the click action in onInitializeAccessibilityNodeInfo.
            setContentDescription("Apri il regalo");
        }
    }

    /**
     * Cancels any animation and clears both callbacks. An opened box stays at progress 1, and its
     * callback is not told anything. An unopened box rewinds to 0 and reports 0 to its callback.
     */
    public final void reset() {
        SwitchTask2 pendingCallback;
        // The callback is captured before the fields are cleared, so only a box that has not
        // opened is told about the rewind.
        if (this.opened) {
            pendingCallback = null;
        } else {
            pendingCallback = this.callback;
        }
        this.callback = null;
        this.endCallback = null;
        ValueAnimator animator = this.progressAnimator;
        if (animator != null) {
            // Listeners are removed before cancel(), because cancel() delivers cancel and end
            // events to any listeners still attached.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        this.progressAnimator = null;
        this.animating = false;
        if (!this.opened) {
            this.progress = 0.0f;
        }
        if (pendingCallback != null) {
            pendingCallback.invoke(Float.valueOf(0.0f));
        }
        if (Build.VERSION.SDK_INT >= 30) {
            // setStateDescription exists only from API 30; the state is cleared unless the box is
            // open.
            setStateDescription(this.opened ? "Aperto" : null);
        }
        invalidate();
    }

    /**
     * Ends the animation at progress 1 and marks the box opened. The callback gets 1 before the
     * redraw is requested, and endCallback runs last.
     */
    public final void open() {
        DeferredAction3 finished = this.endCallback;
        SwitchTask2 pendingCallback = this.callback;
        // Both fields are cleared before either callback runs, so a callback that calls open() or
        // reset() again finds no callbacks to fire a second time.
        this.callback = null;
        this.endCallback = null;
        ValueAnimator animator = this.progressAnimator;
        if (animator != null) {
            animator.removeAllUpdateListeners();
        }
        ValueAnimator animator2 = this.progressAnimator;
        if (animator2 != null) {
            animator2.removeAllListeners();
        }
        this.progressAnimator = null;
        this.progress = 1.0f;
        this.animating = false;
        this.opened = true;
        if (Build.VERSION.SDK_INT >= 30) {
            AccessibilityHelper.setOpenDescription(this);
        }
        if (pendingCallback != null) {
            pendingCallback.invoke(Float.valueOf(1.0f));
        }
        invalidate();
        if (finished != null) {
            finished.run();
        }
    }

    // Smoothstep of the animation progress over the range [start, end].
    public final float easeProgress(float start, float end) {
        // Example for the window 0.57..0.81: progress 0.69 gives q = 0.5, so (3 - 1) * 0.25 = 0.5.
        // Any progress at or before start gives 0, and any at or after end gives 1.
        float q = Clamp.clamp((this.progress - start) / (end - start), 0.0f, 1.0f);
        return (3.0f - q * 2.0f) * (q * q);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the focus ring follows the focused state.
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Rewinds and drops callbacks before detaching, so no animator update arrives after
        // detach.
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 0 is View.VISIBLE; hiding the window counts the same as detaching.
        if (visibility != 0) {
            reset();
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (this.interactive) {
            // Reported as a button. While animating or opened, the click action is removed so
            // assistive tools do not offer it.
            info.setClassName("android.widget.Button");
            if (this.animating || this.opened) {
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                return;
            }
            // 16 is the ACTION_CLICK id, re-added with the spoken label.
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(16, "Apri il regalo"));
        }
    }

    @Override
    public final boolean performClick() {
        // A click is accepted only on an enabled, interactive box that is neither animating nor
        // opened; otherwise no click listener runs.
        if (!this.interactive || !isEnabled() || this.animating || this.opened) {
            return false;
        }
        return super.performClick();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();
        // Asks for 320 dp wide, rounded to the nearest pixel; at density 2 this is 640 px, and the
        // height is 680 px interactive or 410 px otherwise. resolveSize lets the parent's spec cap
        // or override these.
        int density = (int) ((320.0f * context.getResources().getDisplayMetrics().density) + 0.5f);
        Context context2 = getContext();
        setMeasuredDimension(View.resolveSize(density, widthMeasureSpec), View.resolveSize((int) ((((float) (this.interactive ? 340 : 205)) * context2.getResources().getDisplayMetrics().density) + 0.5f), heightMeasureSpec));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An opened box draws nothing, and a zero-sized view is skipped before the scale is
        // computed.
        if (this.opened || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float height = (float) (this.interactive ? 340 : 205);
        // Uniform fit-inside scale. In a 640 x 500 interactive view, min(2, 500 / 340) is about
        // 1.47, so the drawing is centred with a horizontal margin of about 84.7 px each side.
        float scale = Math.min(((float) getWidth()) / 320.0f, ((float) getHeight()) / height);
        int outerSave = canvas.save();
        canvas.translate((((float) getWidth()) - (320.0f * scale)) / 2.0f, (((float) getHeight()) - (height * scale)) / 2.0f);
        canvas.scale(scale, scale);
        if (!this.interactive) {
            // The short window shows design rows 125..330, cutting off the space the card rises
            // into.
            canvas.translate(0.0f, -125.0f);
        }
        if (isFocused() && this.interactive && !this.animating) {
            setFillColor(this.palette.warningColor, 1.0f);
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(1.5f);
            canvas.drawRoundRect(this.focusRect, 11.0f, 11.0f, this.fillPaint);
        }
        // fold goes 0..1 over progress 0.57..0.81; flap = 1 - fold is the opacity of the body and
        // front panel as they drop away.
        float fold = easeProgress(0.57f, 0.81f);
        float flap = 1.0f - fold;
        // Goes from cos 0 = 1 to about -0.99 over progress 0.18..0.40, passing 0 partway. drawFold
        // uses it as a vertical scale, so the flap squashes to a line and then reappears mirrored
        // upward.
        float flapScale = (float) Math.cos(easeProgress(0.18f, 0.4f) * 3.0019663134302466);
        float shadowAmount = 1.0f - easeProgress(0.45f, 0.84f);
        if (shadowAmount > 0.0f) {
            int shadowSave = canvas.save();
            // As the shadow fades, it slides down up to 65 units and narrows to 65% of its width
            // around (160, 310).
            canvas.translate(0.0f, (1.0f - shadowAmount) * 65.0f);
            canvas.scale(1.0f - (1.0f - shadowAmount) * 0.35f, 1.0f, 160.0f, 310.0f);
            // Each of the eight ovals gets only 1.4% alpha, so the darkness comes from their
            // overlap.
            setFillColor(-16777216, shadowAmount * 0.014f);
            RectF[] ovals = this.ovalRects;
            for (RectF oval : ovals) {
                canvas.drawOval(oval, this.fillPaint);
            }
            canvas.restoreToCount(shadowSave);
        }
        if (flap > 0.0f) {
            int bodySave = canvas.save();
            // The body drops up to 100 units and tilts up to 2 degrees around its top centre (160,
            // 144).
            canvas.translate(0.0f, fold * 100.0f);
            canvas.rotate(fold * 2.0f, 160.0f, 144.0f);
            setFillShader(this.bodyGradient, flap);
            canvas.drawRoundRect(this.bodyRect, 5.0f, 5.0f, this.fillPaint);
            setFillColor(-1040, flap * 0.4f);
            // One-unit highlight strip along the body's top edge.
            canvas.drawRect(36.0f, 144.0f, 284.0f, 145.0f, this.fillPaint);
            canvas.restoreToCount(bodySave);
        }
        // The fold is drawn behind the card while flipped, in front of it otherwise.
        if (flapScale <= 0.0f) {
            // A flipped flap is drawn before the card, so the rising card covers it.
            drawFold(canvas, flapScale);
        }
        // The card fades in over progress 0.29..0.33 and out over 0.84..0.98; at progress 0.5 the
        // first factor is 1 - 0 and the second is 1, giving full opacity.
        float paperAmount = (1.0f - easeProgress(0.84f, 0.98f)) * easeProgress(0.29f, 0.33f);
        if (paperAmount > 0.0f) {
            float lift = easeProgress(0.33f, 0.68f);
            float feed = easeProgress(0.68f, 0.88f);
            // Scale 0.73 at rest, 0.89 after lift, and 1.0 after feed.
            float paperScale = 0.11f * feed + (lift * 0.16f + 0.73f);
            int cardSave = canvas.save();
            // lift raises the card from y 141 to 37; feed then lowers it by 3.
            canvas.translate(22.4f, feed * 3.0f + (141.0f - lift * 104.0f));
            // 137.6 is half of innerRect's 275.2 width, so the card grows about its horizontal
            // centre.
            canvas.scale(paperScale, paperScale, 137.6f, 0.0f);
            setFillColor(-16777216, 0.017f * paperAmount);
            RectF[] cards = this.cardRects;
            for (RectF card : cards) {
                canvas.drawRoundRect(card, 4.0f, 4.0f, this.fillPaint);
            }
            setFillShader(this.cardShader, paperAmount);
            canvas.drawRoundRect(this.innerRect, 4.0f, 4.0f, this.fillPaint);
            // Alpha is set after setColor because setColor also overwrites the alpha channel.
            this.titlePaint.setColor(-8623802);
            this.titlePaint.setAlpha((int) (255.0f * paperAmount));
            canvas.drawText("Per te", 137.6f, 118.0f, this.titlePaint);
            this.subtitlePaint.setColor(-7699597);
            this.subtitlePaint.setAlpha((int) (255.0f * paperAmount));
            canvas.drawText("un momento da tenere", 137.6f, 151.0f, this.subtitlePaint);
            canvas.restoreToCount(cardSave);
        }
        // The front panel is drawn after the card, so the card seems to rise out from behind it,
        // and it shares the body's drop and tilt.
        if (flap > 0.0f) {
            int lidSave = canvas.save();
            canvas.translate(0.0f, fold * 100.0f);
            canvas.rotate(fold * 2.0f, 160.0f, 144.0f);
            setFillShader(this.lidGradient, flap);
            canvas.drawPath(this.lidPath, this.fillPaint);
            setFillColor(-5201013, 0.2f * flap);
            // setFillColor forces FILL, so the stroke style must be set after it.
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(0.7f);
            canvas.drawPath(this.seamPath, this.fillPaint);
            setFillColor(-779, flap * 0.35f);
            canvas.drawRect(37.0f, 308.8f, 283.0f, 309.5f, this.fillPaint);
            canvas.restoreToCount(lidSave);
        }
        // An unflipped flap is drawn last of the box parts, over the front panel and card.
        if (flapScale > 0.0f) {
            drawFold(canvas, flapScale);
        }
        // The bow exists only until progress 0.18, where its visibility reaches 0.
        if (this.progress < 0.18f) {
            float fall = easeProgress(0.02f, 0.08f);
            float bow = easeProgress(0.08f, 0.18f);
            float visible = 1.0f - bow;
            int bowSave = canvas.save();
            // Placed at (160, 247.5); during fall and then bow it rises up to 11 units, turns from
            // -8 to -15 degrees, and grows to 1.10 times.
            canvas.translate(160.0f, (247.5f - (fall * 3.0f)) - (8.0f * bow));
            canvas.rotate((-8.0f - (fall * 3.0f)) - (bow * 4.0f));
            float bowScale = 0.04f * bow + (fall * 0.06f + 1.0f);
            canvas.scale(bowScale, bowScale);
            int bowShadowSave = canvas.save();
            // Shadow copy of the blob, offset down-right, which moves further down as the bow
            // lifts.
            canvas.translate(1.5f, bow * 2.0f + 3.0f);
            setFillColor(-16777216, 0.13f * visible);
            canvas.drawPath(this.blobPath, this.fillPaint);
            canvas.restoreToCount(bowShadowSave);
            setFillShader(this.bowGradient, visible);
            canvas.drawPath(this.blobPath, this.fillPaint);
            setFillShader(this.bowHighlight, visible);
            canvas.drawPath(this.blobPath, this.fillPaint);
            int bowRimSave = canvas.save();
            // Faint rim stroke inset to 88% of the blob.
            canvas.scale(0.88f, 0.88f);
            setFillColor(-1066315, visible * 0.16f);
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(0.8f);
            canvas.drawPath(this.blobPath, this.fillPaint);
            canvas.restoreToCount(bowRimSave);
            setFillColor(-13629164, 0.12f * visible);
            // Knob circle of radius 18 centred on the bow origin. The arc from 185 sweeping 175
            // degrees is its upper edge (y grows downward) and the arc from 5 is its lower edge.
            canvas.drawOval(this.knobRect, this.fillPaint);
            setFillColor(-13432042, 0.32f * visible);
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(1.0f);
            canvas.drawArc(this.knobRect, 185.0f, 175.0f, false, this.fillPaint);
            setFillColor(-1263182, visible * 0.18f);
            this.fillPaint.setStyle(Paint.Style.STROKE);
            this.fillPaint.setStrokeWidth(0.8f);
            canvas.drawArc(this.knobRect, 5.0f, 175.0f, false, this.fillPaint);
            this.labelPaint.setColor(-1787985);
            this.labelPaint.setAlpha((int) (105.0f * visible));
            // Drawn first one unit lower at reduced alpha, then at full alpha, for an embossed
            // look.
            canvas.drawText("DP", -0.5f, this.textBaseline + 1.0f, this.labelPaint);
            this.labelPaint.setColor(-11264216);
            this.labelPaint.setAlpha((int) (255.0f * visible));
            canvas.drawText("DP", -0.5f, this.textBaseline, this.labelPaint);
            canvas.restoreToCount(bowSave);
        }
        canvas.restoreToCount(outerSave);
    }

    public final void setFillShader(Shader shader, float alpha) {
        // An opaque white base colour leaves the shader's colours unchanged while alpha still
        // scales them. The shader is set after the call because setFillColor clears it.
        setFillColor(-1, alpha);
        this.fillPaint.setShader(shader);
    }

    public final void setFillColor(int color, float alpha) {
        this.fillPaint.setShader(null);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(color);
        // Alpha is clamped before scaling, so 0.5 gives 127 and values outside 0..1 cannot wrap
        // around the 0..255 byte range.
        this.fillPaint.setAlpha((int) (Clamp.clamp(alpha, 0.0f, 1.0f) * 255.0f));
    }

    /**
     * Draws the flap hinged at y 143, sliding down up to 85 units and fading out over progress
     * 0.6..0.82. foldScale is its vertical scale: 1 draws it hanging down, 0 collapses it, and
     * negative values mirror it upward.
     */
    public final void drawFold(Canvas canvas, float foldScale) {
        float foldAmount = easeProgress(0.6f, 0.82f);
        // Skipped once fully faded, since its alpha would be 0.
        if (foldAmount >= 1.0f) {
            return;
        }
        int foldSave = canvas.save();
        canvas.translate(32.0f, 85.0f * foldAmount + 143.0f);
        canvas.scale(1.0f, foldScale);
        // The shader is chosen by the sign of foldScale, so the flap's front and back faces are
        // shaded differently.
        setFillShader(foldScale >= 0.0f ? this.foldShaderPositive : this.foldShaderNegative, 1.0f - foldAmount);
        canvas.drawPath(this.foldPath, this.fillPaint);
        canvas.restoreToCount(foldSave);
    }
}
