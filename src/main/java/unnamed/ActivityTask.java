/*
 * Carries one UI action or resource factory for the table activity, chosen by step and run through
 * get(). Screen actions return Unit.INSTANCE whether or not their guard lets them act, while
 * factory steps return the built object, so a caller must know which step it created. Step 7 has
 * no case of its own and falls to the default, which loads the serif italic font.
 */
package unnamed;

import android.content.Intent;

import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;
import org.draranex.app.alpha4.R;

/**
 * step picks the action. Cases 2, 4 to 6 and 8 build helpers or resources for the activity (8 the
 * single-thread import worker), and the rest act on its current screen.
 */
public final class ActivityTask implements Task {
    public final int step;
    public final DraraNexTavoloActivity activity;

    public ActivityTask(DraraNexTavoloActivity draraNexTavoloActivity, int step) {
        this.step = step;
        this.activity = draraNexTavoloActivity;
    }

    @Override
    public Object get() {
        DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
        switch (step) {
            case 0: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                draraNexTavoloActivity.goBack();
                return Unit.INSTANCE;
            }
            case 1:
                // Leaves the detail screen only while the activity is active; the card format and
                // pending work are cleared before switching to the table screen.
                if (draraNexTavoloActivity.active && Objects2.areEqual(draraNexTavoloActivity.screen, "detail")) {
                    draraNexTavoloActivity.cardFormat = null;
                    draraNexTavoloActivity.clearPending();
                    draraNexTavoloActivity.screen = "table";
                    draraNexTavoloActivity.renderScreen(null);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 2: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                return new CancellableRequestHolder(new RequestAction(1, draraNexTavoloActivity), new TavoloHandler(draraNexTavoloActivity, 24));
            }
            case 3:
                // The relays screen opens only when the state is not collapsed and the cards are
                // not built.
                if (!draraNexTavoloActivity.state.collapsed && !draraNexTavoloActivity.cardsBuilt) {
                    draraNexTavoloActivity.startActivity(new Intent(draraNexTavoloActivity, DraraNexRelaysActivity.class));
                }
                return Unit.INSTANCE;
            case 4: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                return new ToneController(draraNexTavoloActivity);
            }
            case 5: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                // uiMode & 48 keeps the night-mode bits; a value of 32 means night mode is on, so
                // ThemeColors gets true.
                return new ThemeColors((draraNexTavoloActivity.getResources().getConfiguration().uiMode & 48) == 32);
            }
            case 6: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                return draraNexTavoloActivity.getResources().getFont(R.font.dm_sans);
            }
            case 8:
                // Each call creates a new executor, and the caller owns its shutdown.
                return java.util.concurrent.Executors.newSingleThreadExecutor();
            default: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                return draraNexTavoloActivity.getResources().getFont(R.font.instrument_serif_italic);
            }
        }
    }
}
