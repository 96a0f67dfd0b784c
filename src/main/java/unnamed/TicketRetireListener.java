package unnamed;

import android.content.DialogInterface;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * "Ritira" in the dialog that withdraws a table's note: on the controller's worker the table's
 * outbox entry is marked CANCELLED (no longer retried), then the ticket's buttons are redrawn.
 */
public final class TicketRetireListener implements DialogInterface.OnClickListener {
    public final DraraNexTavoloActivity activity;
    public final SocialTableSnapshot table;
    public final long ticketId;
    public final TextView view;
    public final RegexPattern first;
    public final RegexPattern second;
    public final RegexPattern third;

    public TicketRetireListener(DraraNexTavoloActivity activity, SocialTableSnapshot table, long ticketId, TextView view,
            RegexPattern first, RegexPattern second, RegexPattern third) {
        this.activity = activity;
        this.table = table;
        this.ticketId = ticketId;
        this.view = view;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final TableController controller = this.activity.getController();
        final AppSession session = controller.session;
        final String tableId = this.table.id;
        final Transform redraw = new TavoloRefreshCallback(this.activity, this.ticketId, this.view, this.first,
                this.second, this.third, 1);
        controller.submitTableAction(tableId, new TaggedCallback(session, null, 0L, 16),
                new BoundCallback(session, new ValuePair(tableId, redraw), 13));
    }
}
