/*
 * Routes clicks on the table activity by a mode fixed at construction: mode 0 goes back, mode 1
 * runs the secondary action, and any other mode opens the note screen. The note screen shows the
 * newest pinned snapshot whose tableId equals the activity's current title. That path writes three
 * activity fields before calling renderScreen, so the draw sees the snapshot, the tapped view's
 * position and the "note" screen name together.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.draranex.app.DraraNexTavoloActivity;

public final class ActivityClickListener3 implements View.OnClickListener {
    /**
     * Chooses the onClick branch; every value other than 0 and 1 takes the note path.
     */
    public final int mode;
    public final DraraNexTavoloActivity activity;

    public ActivityClickListener3(DraraNexTavoloActivity draraNexTavoloActivity, int mode) {
        this.mode = mode;
        this.activity = draraNexTavoloActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
        switch (mode) {
            case 0:
                draraNexTavoloActivity.goBack();
                return;
            case 1:
                draraNexTavoloActivity.handleSecondaryAction();
                return;
            default:
                view.performHapticFeedback(6);
                Iterable snapshots = draraNexTavoloActivity.state.pinned;
                ArrayList matching = new ArrayList<>();
                for (Object item : snapshots) {
                    // A snapshot is kept only when equals on its tableId matches state.title, so
                    // snapshots of other tables never reach the scan below.
                    if (((SocialTableSnapshot) item).tableId.equals(draraNexTavoloActivity.state.title)) {
                        matching.add(item);
                    }
                }
                // Pick the most recent snapshot of the active table.
                Iterator it = matching.iterator();
                SocialTableSnapshot socialTableSnapshot = null;
                // The first match seeds the maximum, and a later one replaces it only when
                // strictly newer. With updatedAt 5, 9, 9 the first 9 wins, and with no match
                // currentTable becomes null.
                if (it.hasNext()) {
                    Object next = it.next();
                    if (it.hasNext()) {
                        long latest = ((SocialTableSnapshot) next).updatedAt;
                        do {
                            Object candidate = it.next();
                            long time = ((SocialTableSnapshot) candidate).updatedAt;
                            if (latest < time) {
                                next = candidate;
                                latest = time;
                            }
                        } while (it.hasNext());
                    }
                    socialTableSnapshot = (SocialTableSnapshot) next;
                }
                // The snapshot, anchor and composer mode are all assigned before the note screen
                // is drawn.
                draraNexTavoloActivity.currentTable = socialTableSnapshot;
                // The anchor is the clicked view's position from positionInFrame, taken from this
                // click and not an earlier one.
                draraNexTavoloActivity.cardMatrix = draraNexTavoloActivity.positionInFrame(view);
                draraNexTavoloActivity.screen = "note";
                draraNexTavoloActivity.renderScreen(null);
                return;
        }
    }
}
