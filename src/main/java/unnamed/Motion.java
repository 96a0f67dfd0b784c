/*
 * Serves two roles. Its static helpers forward to ViewAnimations so that screens share one set of
 * curves and staggered entrances. Each instance is a value record of one table animation: its
 * kind, start time, duration and an optional origin. equals, hashCode and toString cover all four
 * fields.
 */
package unnamed;

import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.List;

public final class Motion {
    /** The screens' shared curves and entrance animations, as ViewAnimations draws them. */
    public static final PathInterpolator DECELERATE_INTERPOLATOR = ViewAnimations.DECELERATE_INTERPOLATOR;
    /**
     * EASE, easing and standard all refer to this same interpolator object, so the four names give
     * identical motion.
     */
    public static final PathInterpolator EASING = ViewAnimations.EASE_IN_OUT_INTERPOLATOR;
    public static final PathInterpolator EASE = EASING;
    public static final PathInterpolator easing = EASING;
    public static final PathInterpolator standard = EASING;

    public static void popIn(View view, long delay) {
        ViewAnimations.animatePopIn(view, delay);
    }

    /** Views slide up into place one after another. */
    public static void staggerIn(List views, long startDelay, long stagger, int mask) {
        ViewAnimations.animateStaggeredSlideUpDefaults(views, startDelay, stagger, mask);
    }

    /**
     * Makes the same call as staggerIn, so both give the same slide-up.
     */
    public static void cascade(List views, long startDelay, long stagger, int mask) {
        ViewAnimations.animateStaggeredSlideUpDefaults(views, startDelay, stagger, mask);
    }

    /** Avatars grow into place one after another. */
    public static void rise(List views, long startDelay, long stagger, int mask) {
        ViewAnimations.animateStaggeredScaleInDefaults(views, startDelay, stagger, mask);
    }

    /**
     * May be null: equals compares it null-aware, hashCode counts null as 0, and toString prints
     * it under the label "from".
     */
    public final String origin;
    public final long startedAt;
    public final TableAnimationKind kind;
    public final long duration;

    public Motion(final TableAnimationKind kind, final long startedAt, final long duration,
            final String origin) {
        this.kind = kind;
        this.startedAt = startedAt;
        this.duration = duration;
        this.origin = origin;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Motion)) {
            return false;
        }
        final Motion motion = (Motion) o;
        return this.kind == motion.kind && this.startedAt == motion.startedAt
                && this.duration == motion.duration && Objects2.areEqual(this.origin, motion.origin);
    }

    @Override
    public final int hashCode() {
        // Starts from the kind hash times 31 and mixes in startedAt and then duration through
        // HashUtil with 31 each; the origin hash is added last.
        final int hx = HashUtil.hashLong(
                HashUtil.hashLong(this.kind.hashCode() * 31, 31, this.startedAt), 31,
                this.duration);
        final String origin = this.origin;
        return hx + (origin == null ? 0 : origin.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Motion(kind=");
        sb.append(this.kind);
        sb.append(", startedAt=");
        sb.append(this.startedAt);
        HashUtil.appendLongPart(sb, ", duration=", this.duration, ", from=");
        return ResourceUtils.appendTwo(sb, this.origin, ")");
    }
}
