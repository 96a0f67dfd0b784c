/*
 * Slides an avatar horizontally and then, once the slide has had time to finish, posts a refresh
 * task on the given handler.
 */
package unnamed;

import org.draranex.app.DraraNexMeetingActivity;

public final class SlideInRunnable implements Runnable {
    public final InitialAvatarView view;
    public final float offsetFactor;
    public final android.os.Handler handler;
    public final DraraNexMeetingActivity activity;
    public final Task callback;

    public SlideInRunnable(InitialAvatarView view, float offsetFactor, android.os.Handler handler, DraraNexMeetingActivity activity, Task callback) {
        this.view = view;
        this.offsetFactor = offsetFactor;
        this.handler = handler;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        float offset;
        InitialAvatarView view = this.view;
        offset = this.offsetFactor;
        // The offset scales by 44 pixels, so a factor of -1 ends at -44. The 700 ms delay below
        // matches the animation duration, so the refresh follows the slide.
        view.animate().translationX(offset * 44.0f).setDuration(700L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();

        RefreshTask refresh = new RefreshTask(this.activity, this.callback, 1);
        this.handler.postDelayed(refresh, 700L);
    }
}
