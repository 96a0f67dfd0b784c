/*
 * Handles taps for two kinds of element, chosen by kind. For a navigation bar tab it starts the
 * activity for that tab, unless the bar's filter claims the tab. For a meeting entry it expands
 * the tapped file in the meeting screen. In both cases a true colorInt makes the tap do nothing;
 * otherwise the view gives haptic feedback first.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final KeyEvent.Callback activity;
    public final boolean colorInt;
    public final Object id;
    /** 0 handles a navigation bar tab, any other value a meeting entry. */
    public final int kind;

    public NavigationClickListener(boolean colorInt, KeyEvent.Callback activity, Object id, int kind) {
        this.kind = kind;
        this.colorInt = colorInt;
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                NavBarView navBarView = (NavBarView) this.activity;
                final BarTab barTab = (BarTab) this.id;
                if (!this.colorInt) {
                    view.performHapticFeedback(6);
                    Transform highlightFilter = navBarView.local;
                    // The bar's filter can take over the tap: when it returns true for the tab, no
                    // activity is started.
                    if (highlightFilter == null || !(Boolean) highlightFilter.apply(barTab)) {
                        Activity activity = navBarView.activity;
                        Intent intent;
                        // Tabs map by ordinal. Ordinals 0 and 1 both open DraraNexActivity, with
                        // PLACE "home" and "cose". Ordinal 2 opens DraraNexTavoloActivity. Ordinal
                        // 3 opens DraraNexMeetingActivity with PLACE "people".
                        switch (barTab.ordinal()) {
                            case 0:
                                intent = new Intent(activity, DraraNexActivity.class).putExtra("org.draranex.app.PLACE", "home");
                                break;
                            case 1:
                                intent = new Intent(activity, DraraNexActivity.class).putExtra("org.draranex.app.PLACE", "cose");
                                break;
                            case 2:
                                intent = new Intent(activity, DraraNexTavoloActivity.class);
                                break;
                            case 3:
                                intent = new Intent(activity, DraraNexMeetingActivity.class).putExtra("org.draranex.app.PLACE", "people");
                                break;
                            default:
                                Checks.noWhenBranch();
                                return;
                        }
                        Intent intentAddFlags = intent.addFlags(196608);
                        activity.startActivity(intentAddFlags);
                        // Passing 0 and 0 to overridePendingTransition turns off the switch
                        // animation, so changing tabs looks instant.
                        activity.overridePendingTransition(0, 0);
                    }
                }
                break;
            default:
                final DraraNexMeetingActivity meetingActivity = (DraraNexMeetingActivity) this.activity;
                String str = (String) this.id;
                if (!this.colorInt) {
                    view.performHapticFeedback(6);
                    // The QR state and the expanded check key are cleared before the file id is
                    // set, then renderScreen redraws the screen with the new expansion.
                    meetingActivity.clearQrState();
                    meetingActivity.expandedReaderFileId = str;
                    meetingActivity.expandedCheckKey = null;
                    meetingActivity.renderScreen();
                }
                break;
        }
    }
}
