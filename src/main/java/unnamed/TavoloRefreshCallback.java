package unnamed;

import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Redraws a ticket's status and buttons from the outbox entry a note command reports (mode 0 after
 * a retry, 2 after a check, 1 after a withdrawal; all three draw the same way).
 */
public final class TavoloRefreshCallback implements Transform {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final long ticketId;
    public final TextView view;
    public final RegexPattern first;
    public final RegexPattern second;
    public final RegexPattern third;

    public TavoloRefreshCallback(DraraNexTavoloActivity activity, long ticketId, TextView view, RegexPattern first,
            RegexPattern second, RegexPattern third, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ticketId = ticketId;
        this.view = view;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object transform(Object value) {
        DraraNexTavoloActivity.updateTicketButtons(this.activity, this.ticketId, this.view, this.first, this.second,
                this.third, (SocialNoteOutbox) value);
        return Unit.INSTANCE;
    }
}
