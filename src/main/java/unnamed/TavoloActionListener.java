/*
 * One click listener class serves two actions, chosen by kind, and casts its four untyped slots
 * differently for each kind. Kind 0 acts only when the session is open and the activity is not
 * collapsed. It then checks that the chosen presence still exists, closes the session and launches
 * a ChainedTask through the controller. Any other kind stores the chosen person in a
 * RegexPattern's pattern field and refreshes the chooser options.
 */
package unnamed;

import android.view.View;

import java.util.HashMap;

import org.draranex.app.DraraNexTavoloActivity;

public final class TavoloActionListener implements View.OnClickListener {
    public final int kind;
    public final Object session;
    public final Object activity;
    public final Object presence;
    public final Object target;

    /**
     * What each slot means depends on kind; objects that do not match the kind cause
     * ClassCastException in onClick.
     */
    public TavoloActionListener(final Object session, final Object activity, final Object presence, final Object target, final int i) {
        this.kind = i;
        this.session = session;
        this.activity = activity;
        this.presence = presence;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0:
                final Session3 session = (Session3) this.session;
                final DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.activity;
                final Participant presence = (Participant) this.presence;
                final ImageSource2 target = (ImageSource2) this.target;
                final int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                // Does nothing when the session is closed or the activity state is collapsed.
                if (session.isOpen() && !activity.state.collapsed) {
                    // If the person left or the table changed, the user is told to close and
                    // choose again, and nothing is launched.
                    if (!activity.getController().isPresent(presence)) {
                        activity.showMessage("Il tavolo o la presenza della persona scelta \u00e8 cambiato. Chiudi e scegli di nuovo a chi mostrare la cosa.");
                    } else {
                        session.close();
                        view.getClass();
                        view.performHapticFeedback(6);
                        final TableController controller = activity.getController();
                        final String targetId = target.id;
                        controller.getClass();
                        // The ChainedTask is built with kind 2 from the controller's connection,
                        // the target id and the presence, and passed to launch with 3.
                        TableController.launch(controller, null, null, new ChainedTask(controller.connection, controller, targetId, presence, 2), 3);
                    }
                }
                return;
            default:
                final RegexPattern regexPattern = (RegexPattern) this.session;
                final TavoloPerson tavoloPerson = (TavoloPerson) this.activity;
                final HashMap map = (HashMap) this.presence;
                final RegexPattern regexPattern2 = (RegexPattern) this.target;
                final int defaultZero2 = DraraNexTavoloActivity.DEFAULT_ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                // The clicked person is stored before the refresh, so refreshChooserOptions sees
                // the new selection.
                regexPattern.pattern = tavoloPerson;
                DraraNexTavoloActivity.refreshChooserOptions(map, regexPattern, regexPattern2);
        }
    }
}
