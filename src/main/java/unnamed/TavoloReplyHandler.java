/*
 * A callback that takes a note mutation's outbox and asks the table activity to redraw one
 * ticket's buttons. It uses the ticket id, text view and three patterns captured at construction.
 */
package unnamed;

import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;

public final class TavoloReplyHandler
implements Transform {
    public final DraraNexTavoloActivity activity;
    public final long ticketId;
    public final TextView view;
    public final RegexPattern first;
    public final RegexPattern second;
    public final RegexPattern third;

    public TavoloReplyHandler(DraraNexTavoloActivity draraNexTavoloActivity, long l, TextView textView, RegexPattern regexPattern, RegexPattern regexPattern2, RegexPattern regexPattern3) {
        this.activity = draraNexTavoloActivity;
        this.ticketId = l;
        this.view = textView;
        this.first = regexPattern;
        this.second = regexPattern2;
        this.third = regexPattern3;
    }

    @Override
    public final Object transform(Object object) {
        NoteMutation noteMutation = (NoteMutation)object;
        int n = DraraNexTavoloActivity.DEFAULT_ZERO;
        // A null mutation throws here before the outbox is read, and any other type fails at the
        // cast above.
        noteMutation.getClass();
        SocialNoteOutbox outbox = noteMutation.outbox;
        DraraNexTavoloActivity.updateTicketButtons(this.activity, this.ticketId, this.view, this.first, this.second, this.third, outbox);
        return Unit.INSTANCE;
    }
}
