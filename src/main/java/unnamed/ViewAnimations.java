/*
 * Provides static Android view animations: bounce, pop, fade, scale, slide, shake and pulse
 * effects, plus two ways to fly a bitmap snapshot of one view toward another inside an overlay
 * container. Most entry points return at once when ValueAnimator.areAnimatorsEnabled() is false.
 * Keyframed effects turn ValuePair lists into PropertyValuesHolders through keyframesOf or
 * toKeyframes and drive one ObjectAnimator, and the uptime variants start through startAtUptime so
 * several views share one clock. In both flights the snapshot ImageView is added to the container,
 * animated, then removed with its bitmap recycled before the completion callback runs.
 */
package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public final class ViewAnimations {

    /**
     * Cubic Bezier control points (x1, y1, x2, y2); a y above 1 makes the curve pass its end value
     * before settling.
     */
    public static final PathInterpolator EASE_IN_OUT_INTERPOLATOR =
            new PathInterpolator(0.65f, 0f, 0.35f, 1f);

    /** The ease-in-out curve under the name some callers read. */
    public static final PathInterpolator EASING = EASE_IN_OUT_INTERPOLATOR;

    /** Gentle deceleration. */
    public static final PathInterpolator DECELERATE_INTERPOLATOR =
            new PathInterpolator(0.2f, 0.8f, 0.2f, 1f);

    /** Overshoot — pop-in scale-up with a small bounce past 1.0. */
    public static final PathInterpolator OVERSHOOT_INTERPOLATOR =
            new PathInterpolator(0.34f, 1.45f, 0.64f, 1f);

    /** Settle — low overshoot. */
    public static final PathInterpolator SETTLE_INTERPOLATOR =
            new PathInterpolator(0.25f, 0.9f, 0.3f, 1.05f);

    /**
     * Compute the center of a view in the root coordinate space, honoring the view's current
     * transform matrix and the accumulated scroll offsets of its ancestors.
     */
    public static float[] getCenterInRoot(View view) {
        // The point begins at the view's local center; each pass maps it through that view's
        // transform, then adds its left/top minus the parent's scroll, and the loop ends at the
        // first ancestor that is not a View. Example: a 100x40 view at left 10, top 20,
        // untransformed, in an unscrolled parent gives (60, 40) in parent coordinates before the
        // next pass.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        float[] center = {cx, cy};
        View current = view;
        while (current != null) {
            Matrix m = current.getMatrix();
            m.mapPoints(center);
            ViewParent p = current.getParent();
            View parent = (p instanceof View) ? (View) p : null;
            int scrollX = parent != null ? parent.getScrollX() : 0;
            int scrollY = parent != null ? parent.getScrollY() : 0;
            center[0] += current.getLeft() - scrollX;
            center[1] += current.getTop() - scrollY;
            current = parent;
        }
        return center;
    }

    /**
     * Flies a snapshot of source across frame to the center of target, moved by (dx, dy) dp,
     * shrinking to endScale and fading out over duration ms after delay ms. The snapshot is
     * removed at the end and onEnd runs; a source not laid out yet is not animated and onEnd runs
     * at once. The mask only marks defaulted arguments.
     */
    public static void flyTo(ViewGroup frame, View source, View target, float dx, float dy, long duration, float endScale, long delay, Supplier onEnd, int mask) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A source with no size yet cannot be drawn into a bitmap, so the flight is skipped and
        // the callback still runs.
        if (width <= 0 || height <= 0) {
            onEnd.invoke();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
        ImageView ghost = new ImageView(frame.getContext());
        ghost.setImageBitmap(bitmap);
        int[] frameLocation = new int[2];
        frame.getLocationInWindow(frameLocation);
        int[] sourceLocation = new int[2];
        source.getLocationInWindow(sourceLocation);
        frame.addView(ghost, new FrameLayout.LayoutParams(width, height));
        // Subtracting the frame's window position turns the source's window position into the
        // frame's coordinates, so the snapshot starts exactly over the source.
        ghost.setX(sourceLocation[0] - frameLocation[0]);
        ghost.setY(sourceLocation[1] - frameLocation[1]);
        float density = frame.getResources().getDisplayMetrics().density;
        // The target may have just been added, so its place is read once the frame is laid out.
        Flight flight = new Flight(0, frame, target, ghost, bitmap, onEnd);
        flight.frameLocation = frameLocation;
        // dx and dy arrive in dp and are stored in pixels; at density 2, dx = 8 becomes 16 px.
        flight.dx = dx * density;
        flight.dy = dy * density;
        flight.endScale = endScale;
        flight.delay = delay;
        flight.duration = duration;
        frame.post(flight);
    }

    /**
     * One step of flyTo's snapshot flight, by mode: 0 starts it toward the target's center once the
     * frame is laid out, 1 takes the snapshot away at the end and runs onEnd.
     */
    public static final class Flight implements Runnable {
        /**
         * 0 runs the start step; any other value runs the teardown step in the default branch.
         */
        public final int mode;
        public final ViewGroup frame;
        public final View target;
        public final ImageView ghost;
        public final Bitmap bitmap;
        public final Supplier onEnd;
        /**
         * Set by flyTo before the mode-0 step is posted; the mode-1 step built at the end does not
         * read them.
         */
        public int[] frameLocation;
        public float dx;
        public float dy;
        public float endScale;
        public long delay;
        public long duration;

        public Flight(int mode, ViewGroup frame, View target, ImageView ghost, Bitmap bitmap, Supplier onEnd) {
            this.mode = mode;
            this.frame = frame;
            this.target = target;
            this.ghost = ghost;
            this.bitmap = bitmap;
            this.onEnd = onEnd;
        }

        @Override
        public void run() {
            switch (mode) {
                case 0: {
                    int[] targetLocation = new int[2];
                    target.getLocationInWindow(targetLocation);
                    // The target's window offset within the frame, plus half the size difference,
                    // centers the snapshot box on the target. Example: target at x 300 with width
                    // 48, frame at x 0, bitmap width 100, dx 0 gives 300 + (48 - 100) / 2 = 274.
                    float endX = targetLocation[0] - frameLocation[0] + (target.getWidth() - bitmap.getWidth()) / 2f + dx;
                    float endY = targetLocation[1] - frameLocation[1] + (target.getHeight() - bitmap.getHeight()) / 2f + dy;
                    ghost.animate().x(endX).y(endY).scaleX(endScale).scaleY(endScale).alpha(0f).setStartDelay(delay)
                            .setDuration(duration).setInterpolator(EASE_IN_OUT_INTERPOLATOR)
                            .withEndAction(new Flight(1, frame, target, ghost, bitmap, onEnd)).start();
                    return;
                }
                default:
                    // The view is removed before the bitmap is recycled so the ImageView is no
                    // longer drawing it when it is freed.
                    frame.removeView(ghost);
                    bitmap.recycle();
                    onEnd.invoke();
            }
        }
    }

    public static void animateBounceIn(View view, long delay, float targetRotation, int mask) {
        // Mask bit 2 means the caller left delay at its default of 0.
        if ((mask & 2) != 0) {
            delay = 0L;
        }
        // Set before the enabled check, so the view ends at the target rotation even when no
        // animation runs.
        view.setRotation(targetRotation);
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // Negative translation starts the view 26 dp above its place; at 70% it dips 2 dp below,
        // then settles at 0, while rotation goes from 6 degrees short to 1 degree past the target
        // and scale from 1.06 to 0.995 to 1.
        float upPx = -26f * density;
        float downPx = 2f * density;

        PropertyValuesHolder translationHolder = PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_Y,
                keyframesOf(
                        new ValuePair(0f, upPx),
                        new ValuePair(0.7f, downPx),
                        new ValuePair(1f, 0f)
                ));

        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                keyframesOf(
                        new ValuePair(0f, targetRotation - 6f),
                        new ValuePair(0.7f, targetRotation + 1f),
                        new ValuePair(1f, targetRotation)
                ));

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                keyframesOf(
                        new ValuePair(0f, 1.06f),
                        new ValuePair(0.7f, 0.995f),
                        new ValuePair(1f, 1f)
                ));

        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                keyframesOf(
                        new ValuePair(0f, 1.06f),
                        new ValuePair(0.7f, 0.995f),
                        new ValuePair(1f, 1f)
                ));

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofKeyframe(
                View.ALPHA,
                keyframesOf(
                        new ValuePair(0f, 0f),
                        new ValuePair(0.7f, 1f),
                        new ValuePair(1f, 1f)
                ));

        // The view is made transparent at once, before any start delay runs, matching the first
        // alpha keyframe.
        view.setAlpha(0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                translationHolder,
                rotationHolder,
                scaleXHolder,
                scaleYHolder,
                alphaHolder
        );
        animator.setDuration(760L);
        animator.setStartDelay(delay);
        animator.setInterpolator(DECELERATE_INTERPOLATOR);
        animator.start();
    }

    /** Bounce-in that starts at an absolute {@link SystemClock#uptimeMillis()} time. */
    public static void animateBounceInAtUptime(View view, long startTime, long duration, int mask) {
        // The current rotation becomes the resting angle that the rotation keyframes are built
        // around.
        float rotation = view.getRotation();
        // Mask bit 8 means the caller left duration at its default of 760 ms.
        if ((mask & 8) != 0) {
            duration = 760L;
        }
        view.setRotation(rotation);
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        // Unlike animateBounceIn, alpha is cleared only after the enabled check, so with animators
        // off the view keeps its alpha.
        view.setAlpha(0f);
        float upPx = -26f * density;
        float downPx = 2f * density;

        PropertyValuesHolder translationHolder = PropertyValuesHolder.ofKeyframe(
                View.TRANSLATION_Y,
                toKeyframes(
                        new ValuePair(0f, upPx),
                        new ValuePair(0.7f, downPx),
                        new ValuePair(1f, 0f)
                ));

        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                toKeyframes(
                        new ValuePair(0f, rotation - 6f),
                        new ValuePair(0.7f, rotation + 1f),
                        new ValuePair(1f, rotation)
                ));

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                toKeyframes(
                        new ValuePair(0f, 1.06f),
                        new ValuePair(0.7f, 0.995f),
                        new ValuePair(1f, 1f)
                ));

        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                toKeyframes(
                        new ValuePair(0f, 1.06f),
                        new ValuePair(0.7f, 0.995f),
                        new ValuePair(1f, 1f)
                ));

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofKeyframe(
                View.ALPHA,
                toKeyframes(
                        new ValuePair(0f, 0f),
                        new ValuePair(0.7f, 1f),
                        new ValuePair(1f, 1f)
                ));

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                translationHolder,
                rotationHolder,
                scaleXHolder,
                scaleYHolder,
                alphaHolder
        );
        animator.setDuration(duration);
        animator.setInterpolator(DECELERATE_INTERPOLATOR);
        startAtUptime(animator, startTime);
    }

    /** Builds float keyframes from (fraction, value) pairs. */
    public static final Keyframe[] keyframesOf(ValuePair... values) {
        ArrayList<Keyframe> result = new ArrayList<>(values.length);
        for (ValuePair value : values) {
            // Each pair's first and second must be Numbers; the first is the fraction and the
            // second the value, and any other type throws ClassCastException.
            result.add(Keyframe.ofFloat(((Number) value.first).floatValue(), ((Number) value.second).floatValue()));
        }
        return result.toArray(new Keyframe[0]);
    }

    public static void fadeIn(View view, long delay, long duration) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        // With animators disabled the method returns before this line, leaving the view's alpha
        // unchanged.
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .setStartDelay(delay)
                .setDuration(duration)
                .start();
    }

    /**
     * Fly a snapshot bitmap of a {@code View} from its center to the center of another view.
     * The caller supplies the FrameLayout to use as the overlay parent.
     */
    public static void animateFlyToView(
            FrameLayout revealContainer,
            View animatedView,
            View targetView,
            float tiltStart,
            float tiltEnd,
            long duration,
            float defaultEndScale,
            long delay,
            Task onComplete,
            int mask) {
        // Mask bit 128 picks the default end scale 0.18 and bit 256 the default delay 0.
        float endScale = (mask & 128) != 0 ? 0.18f : defaultEndScale;
        if ((mask & 256) != 0) {
            delay = 0L;
        }
        Task cleanup = onComplete;
        // When no flight can run, the callback still fires at once so callers always get
        // completion.
        if (!ValueAnimator.areAnimatorsEnabled() || targetView == null || animatedView.getWidth() == 0 || animatedView.getHeight() == 0) {
            cleanup.invoke();
            return;
        }

        // The snapshot copies the view's current rotation so it starts at the same tilt the view
        // shows.
        float contentTiltEnd = animatedView.getRotation();

        Bitmap bitmap = Bitmap.createBitmap(animatedView.getWidth(), animatedView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        animatedView.draw(canvas);

        ImageView snapshotView = new ImageView(animatedView.getContext());
        snapshotView.setImageBitmap(bitmap);
        snapshotView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The 20 dp elevation raises the snapshot above siblings drawn at lower elevation in the
        // container.
        snapshotView.setElevation(20f * snapshotView.getResources().getDisplayMetrics().density);

        int[] containerCoords = new int[2];
        revealContainer.getLocationInWindow(containerCoords);
        float[] startCenter = getCenterInRoot(animatedView);
        float[] endCenter = getCenterInRoot(targetView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(animatedView.getWidth(), animatedView.getHeight());
        // startCenter minus the container's window position minus half the size gives the
        // snapshot's top-left in the container. Example: center (200, 500), container at (0, 80),
        // size 100x60 gives margins 150 and 390.
        params.leftMargin = (int) (startCenter[0] - containerCoords[0] - animatedView.getWidth() / 2f);
        params.topMargin = (int) (startCenter[1] - containerCoords[1] - animatedView.getHeight() / 2f);
        revealContainer.addView(snapshotView, params);

        ImageView snapshotRef = snapshotView;
        snapshotView.setRotation(contentTiltEnd);
        snapshotView.setScaleX(animatedView.getScaleX());
        snapshotView.setScaleY(animatedView.getScaleY());

        // The real view fades out over 200 ms after the same delay while its snapshot takes its
        // place.
        animatedView.animate().alpha(0f).setStartDelay(delay).setDuration(200L).start();

        // The offset from the source center to the target center, handed with tilt, density and
        // scale values to RevealAnimator on each frame.
        float deltaX = endCenter[0] - startCenter[0];
        float deltaY = endCenter[1] - startCenter[1];
        float density = animatedView.getResources().getDisplayMetrics().density;
        float contentScaleStart = animatedView.getScaleX();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.setInterpolator(EASE_IN_OUT_INTERPOLATOR);
        animator.addUpdateListener(new RevealAnimator(
                snapshotRef,
                deltaX,
                deltaY,
                tiltStart,
                density,
                contentTiltEnd,
                tiltEnd,
                contentScaleStart,
                endScale));
        // One flag instance goes to both the detach listener and the end listener, so they share a
        // single finished state.
        BooleanHolder flightCancelled = new BooleanHolder();
        snapshotRef.addOnAttachStateChangeListener(new AnimatedViewDetachListener(
                flightCancelled,
                animator,
                animatedView,
                snapshotRef,
                revealContainer,
                bitmap,
                cleanup));
        animator.addListener(new TransitionEndListener(
                flightCancelled,
                animator,
                animatedView,
                snapshotRef,
                revealContainer,
                bitmap,
                cleanup));
        animator.start();
    }

    public static final float lerp(float fraction, float start, float end) {
        // fraction 0 gives start and 1 gives end; lerp(0.25, 10, 30) is 5 + 10 = 15.
        return (end - start) * fraction + start;
    }

    /** Tears down a snapshot flight once; later calls do nothing. */
    public static final void finishFlight(BooleanHolder finished, ValueAnimator animator, View animatedView,
            ImageView snapshotView, ViewGroup container, Bitmap bitmap, Task onComplete) {
        if (finished.flag) {
            return;
        }
        // The flag is set before any teardown step, so a call that re-enters through a listener
        // returns at the guard.
        finished.flag = true;
        // Listeners are removed before cancel(), because cancel notifies the animator's listeners
        // and they would otherwise run again.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.cancel();
        animatedView.animate().cancel();
        // The image is cleared before the bitmap is recycled so the ImageView keeps no reference
        // to the freed bitmap; onComplete runs last, after all cleanup.
        snapshotView.setImageDrawable(null);
        container.removeView(snapshotView);
        bitmap.recycle();
        onComplete.invoke();
    }

    /** Starts the animator as if it had begun at the given uptime, skipping ahead when that time has passed. */
    public static void startAtUptime(ObjectAnimator animator, long startTime) {
        long now = SystemClock.uptimeMillis();
        // A future start time becomes a start delay. A past one starts at once and seeks forward:
        // startTime 300 ms ago with a 760 ms duration resumes 300 ms in.
        if (startTime >= now) {
            animator.setStartDelay(startTime - now);
            animator.start();
            return;
        }
        animator.setStartDelay(0L);
        animator.start();
        animator.setCurrentPlayTime(now - startTime);
    }

    public static void popIn(View view, long delay) {
        animatePopIn(view, delay);
    }

    public static void animatePopIn(View view, long delay) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        view.setAlpha(0f);
        // Starts transparent at 30% scale and grows to full size over 520 ms with the overshoot
        // curve.
        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(delay)
                .setDuration(520L)
                .setInterpolator(OVERSHOOT_INTERPOLATOR)
                .start();
    }

    public static void animateStaggeredSlideUp(List<? extends View> views, long startDelay,
            long stagger, float offsetDp) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        int index = 0;
        for (View view : views) {
            view.setAlpha(0f);
            // The offset is in dp and converted per view; a positive value starts the view below
            // its place.
            view.setTranslationY(offsetDp * view.getResources().getDisplayMetrics().density);
            view.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(startDelay + index * stagger)
                    .setDuration(520L)
                    .setInterpolator(DECELERATE_INTERPOLATOR)
                    .start();
            index++;
        }
    }

    public static void animateStaggeredScaleIn(List<? extends View> views, long startDelay,
            long stagger, long duration) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        // One base time is read before the loop, so each view's start is fixed on the same clock
        // however long the loop takes.
        long startTime = SystemClock.uptimeMillis();
        int index = 0;
        for (View view : views) {
            long scheduledStart = startTime + startDelay + index * stagger;
            animateScaleIn(view, scheduledStart, duration);
            index++;
        }
    }

    public static void animateScaleIn(View view, long startTime, long duration) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        float finalScale = 1f;
        // An InitialAvatarView reports its own rest scale, which all scale keyframes are
        // multiplied by.
        if (view instanceof InitialAvatarView) {
            finalScale = ((InitialAvatarView) view).getRestScale();
        }
        view.setAlpha(0f);

        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                toKeyframes(
                        new ValuePair(0f, finalScale * 0.3f),
                        new ValuePair(0.6f, finalScale * 1.1f),
                        new ValuePair(1f, finalScale)
                ));
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                toKeyframes(
                        new ValuePair(0f, finalScale * 0.3f),
                        new ValuePair(0.6f, finalScale * 1.1f),
                        new ValuePair(1f, finalScale)
                ));
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofKeyframe(
                View.ALPHA,
                toKeyframes(
                        new ValuePair(0f, 0f),
                        new ValuePair(0.6f, 1f),
                        new ValuePair(1f, 1f)
                ));

        // The view is shrunk now to the first keyframe's scale, so it does not show at full size
        // before a delayed start.
        view.setScaleX(finalScale * 0.3f);
        view.setScaleY(finalScale * 0.3f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                scaleXHolder,
                scaleYHolder,
                alphaHolder
        );
        animator.setDuration(duration);
        animator.setInterpolator(DECELERATE_INTERPOLATOR);
        startAtUptime(animator, startTime);
    }

    public static void animateStaggeredScaleInDefaults(List<? extends View> views, long startDelay,
            long stagger, int mask) {
        // Bit 2 gives delay 0 and bit 4 gives stagger 80 ms; the duration always comes from bit 8,
        // 560 ms when set and 520 ms otherwise.
        animateStaggeredScaleIn(views,
                (mask & 2) != 0 ? 0L : startDelay,
                (mask & 4) != 0 ? 80L : stagger,
                (mask & 8) != 0 ? 560L : 520L);
    }

    public static void animateStaggeredSlideUpDefaults(List<? extends View> views, long startDelay,
            long stagger, int mask) {
        // Only bit 2 is read here; stagger is passed through and the offset is always 14 dp.
        animateStaggeredSlideUp(views,
                (mask & 2) != 0 ? 0L : startDelay,
                stagger,
                14f);
    }

    public static void animatePulseRing(ViewGroup pulseContainer, View targetView, int ringColor, long startDelay) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        float density = targetView.getResources().getDisplayMetrics().density;

        View pulseRing = new View(targetView.getContext());
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // The stroke width is truncated to whole pixels: 1.5 dp is 3 px at density 2 but 1 px at
        // density 1.
        background.setStroke((int) (1.5f * density), ringColor);
        pulseRing.setBackground(background);
        pulseRing.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pulseRing.setAlpha(0f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetView.getWidth(), targetView.getHeight());
        // The margins copy the target's position within its own parent, so the ring lines up only
        // when pulseContainer uses that parent's coordinates.
        params.leftMargin = targetView.getLeft();
        params.topMargin = targetView.getTop();
        pulseContainer.addView(pulseRing, params);

        View pulseRingRef = pulseRing;
        // A 1 ms animation makes the ring appear at 55% alpha right after the delay; the end
        // action then hands the ring and container to FadeOutRunnable.
        pulseRing.animate()
                .alpha(0.55f)
                .setStartDelay(startDelay)
                .setDuration(1L)
                .withEndAction(new FadeOutRunnable(pulseRingRef, pulseContainer))
                .start();
    }

    public static void shakeHorizontally(View view) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        float d = 6f * density;
        float d2 = 4f * density;
        // Five equal segments over 360 ms, 72 ms each, swing 6 dp left and right, then 4 dp, and
        // end back at translation 0.
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -d, d, -d2, d2, 0f)
                .setDuration(360L)
                .start();
    }

    public static void animatePopWithWobble(GiftRevealView giftRevealView, long delay) {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        // Starts at 2.6x scale, tilted -30 degrees and transparent, shrinks to 0.82x at 62% while
        // swinging to 6 degrees and reaching full alpha, then 1.06x and -2 degrees at 82% before
        // settling at 1x and 0.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                toKeyframes(
                        new ValuePair(0f, 2.6f),
                        new ValuePair(0.62f, 0.82f),
                        new ValuePair(0.82f, 1.06f),
                        new ValuePair(1f, 1f)
                ));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                toKeyframes(
                        new ValuePair(0f, 2.6f),
                        new ValuePair(0.62f, 0.82f),
                        new ValuePair(0.82f, 1.06f),
                        new ValuePair(1f, 1f)
                ));
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                toKeyframes(
                        new ValuePair(0f, -30f),
                        new ValuePair(0.62f, 6f),
                        new ValuePair(0.82f, -2f),
                        new ValuePair(1f, 0f)
                ));
        PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe(
                View.ALPHA,
                toKeyframes(
                        new ValuePair(0f, 0f),
                        new ValuePair(0.62f, 1f),
                        new ValuePair(1f, 1f)
                ));
        giftRevealView.setAlpha(0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                giftRevealView,
                scaleX,
                scaleY,
                rotation,
                alpha
        );
        animator.setDuration(720L);
        animator.setStartDelay(delay);
        animator.setInterpolator(DECELERATE_INTERPOLATOR);
        animator.start();
    }

    /** Builds float keyframes from (fraction, value) pairs. */
    public static Keyframe[] toKeyframes(ValuePair... values) {
        ArrayList<Keyframe> result = new ArrayList<>(values.length);
        for (ValuePair value : values) {
            // Same conversion as keyframesOf: first is the fraction, second the value, both cast
            // to Number.
            float fractionValue = ((Number) value.first).floatValue();
            Object rawValue = value.second;
            result.add(Keyframe.ofFloat(fractionValue, ((Number) rawValue).floatValue()));
        }
        return result.toArray(new Keyframe[0]);
    }
}
