package unnamed;

/**
 * Posted avatar effects on the recovery screen. Kind 2: a contact's link has just been restored,
 * so the avatar bounces once in the success colour.
 */
public final class ViewTask implements Runnable {
    public final InitialAvatarView view;
    public final int kind;

    public ViewTask(InitialAvatarView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!view.isAttachedToWindow()) {
            return;
        }
        boolean dark = (view.getResources().getConfiguration().uiMode & 0x30) == 32;
        view.bounce(new ThemeColors(dark).successColor);
    }
}
