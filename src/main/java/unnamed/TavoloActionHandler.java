/*
 * A click handler for one ticket button in the table activity. action picks what a click does, and
 * data holds a table snapshot for actions 0 to 2 or an object description otherwise. The ticket
 * id, text view and three patterns are passed on to whichever callback is built.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

public final class TavoloActionHandler
implements Transform {
    public final int action;
    public final DraraNexTavoloActivity activity;
    /**
     * A SocialTableSnapshot for actions 0 to 2 and an ObjectDescription for any other action. A
     * mismatch fails with ClassCastException only when clicked.
     */
    public final Object data;
    public final long ticketId;
    public final TextView view;
    public final RegexPattern first;
    public final RegexPattern second;
    public final RegexPattern third;

    public TavoloActionHandler(DraraNexTavoloActivity draraNexTavoloActivity, Object object, long l, TextView textView, RegexPattern regexPattern, RegexPattern regexPattern2, RegexPattern regexPattern3, int n) {
        this.action = n;
        this.activity = draraNexTavoloActivity;
        this.data = object;
        this.ticketId = l;
        this.view = textView;
        this.first = regexPattern;
        this.second = regexPattern2;
        this.third = regexPattern3;
    }

    /**
     * The argument is the clicked View. getClass() on it throws for null before any work starts,
     * and every branch returns Unit.INSTANCE.
     */
    @Override
    public final Object transform(Object object) {
        int n2 = this.action;
        Unit unit = Unit.INSTANCE;
        Object object2 = this.data;
        switch (n2) {
            case 0: {
                SocialTableSnapshot snapshot = (SocialTableSnapshot)object2;
                View clicked = (View)object;
                int n = DraraNexTavoloActivity.DEFAULT_ZERO;
                clicked.getClass();
                DraraNexTavoloActivity activity = this.activity;
                TableController tableController = activity.getController();
                String id = snapshot.id;
                TavoloRefreshCallback callback = new TavoloRefreshCallback(activity, this.ticketId, this.view, this.first, this.second, this.third, 0);
                tableController.getClass();
                // The snapshot's id goes to command variant 25 through the controller's launch
                // helper. The callback, variant 0, carries the same ticket id, view and patterns.
                TableController.launch(tableController, null, null, new TableCommand(tableController, id, callback, 25), 3);
                return unit;
            }
            case 1: {
                SocialTableSnapshot snapshot = (SocialTableSnapshot)object2;
                View clicked = (View)object;
                int n = DraraNexTavoloActivity.DEFAULT_ZERO;
                clicked.getClass();
                DraraNexTavoloActivity activity = this.activity;
                // Action 1 changes nothing at once. The negative button only closes the dialog,
                // and TicketRetireListener runs only if the positive button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Ritiri il biglietto?").setMessage("Non si potr\u00e0 pi\u00f9 leggere mentre sei assente. La cosa resta sul tavolo, e si vede quando sei seduto.").setNegativeButton("Annulla", null);
                builder.setPositiveButton("Ritira", new TicketRetireListener(activity, snapshot, this.ticketId, this.view, this.first, this.second, this.third)).show();
                return unit;
            }
            case 2: {
                SocialTableSnapshot snapshot = (SocialTableSnapshot)object2;
                View clicked = (View)object;
                int n = DraraNexTavoloActivity.DEFAULT_ZERO;
                clicked.getClass();
                DraraNexTavoloActivity activity = this.activity;
                TableController tableController = activity.getController();
                String id = snapshot.id;
                TavoloRefreshCallback callback = new TavoloRefreshCallback(activity, this.ticketId, this.view, this.first, this.second, this.third, 2);
                tableController.getClass();
                // The same path as action 0, but with command variant 24 and callback variant 2.
                TableController.launch(tableController, null, null, new TableCommand(tableController, id, callback, 24), 3);
                return unit;
            }
            default: {
                ObjectDescription description = (ObjectDescription)object2;
                View clicked = (View)object;
                int n = DraraNexTavoloActivity.DEFAULT_ZERO;
                clicked.getClass();
                DraraNexTavoloActivity activity = this.activity;
                TavoloReplyHandler tavoloReplyHandler = new TavoloReplyHandler(activity, this.ticketId, this.view, this.first, this.second, this.third);
                // The reply handler, which expects a NoteMutation, is passed to the activity as
                // the callback for the leave-ticket offer.
                activity.offerLeaveTicket(description, tavoloReplyHandler);
                return unit;
            }
        }
    }
}
