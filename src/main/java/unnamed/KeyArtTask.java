package unnamed;

import android.view.animation.OvershootInterpolator;

/**
 * Turns the key from its resting -6 degrees to 2 degrees with a small overshoot, then plays the
 * completion (kind 0). Nothing happens once the key art has left the screen. Kind 1 plays the
 * completion itself; kind 2 shows the completion's heading, "TUTTO AL SUO POSTO", fading back in.
 */
public final class KeyArtTask implements Runnable {
    public final KeyArtView keyArt;
    public final KeyTurnAnimation turn;
    public final int kind;

    public KeyArtTask(KeyArtView keyArt, KeyTurnAnimation turn, int kind) {
        this.keyArt = keyArt;
        this.turn = turn;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            turn.play();
            return;
        }
        if (kind == 2) {
            // Upper-cased like the label it replaces.
            turn.heading.setText("TUTTO AL SUO POSTO");
            turn.heading.animate().alpha(1.0F).setDuration(240L).start();
            return;
        }
        if (!keyArt.isAttachedToWindow()) {
            return;
        }
        keyArt.keyView.animate().rotation(2.0F).setStartDelay(0L).setDuration(520L)
                .setInterpolator(new OvershootInterpolator(2.0F)).withEndAction(new KeyArtTask(keyArt, turn, 1)).start();
    }
}
