package unnamed;

import android.app.Dialog;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * One of the add-item choices of the "Metti sul tavolo" chooser: kind 0 a photo, 1 a document (a
 * PDF), 2 a thought. While the chooser is open and the screen is not busy, and the chosen audience
 * still holds, the chooser closes and the table's media import starts for that audience on the
 * table controller; a stale audience is refused with a message.
 */
public final class AddItemAction implements Task {
    public final DraraNexTavoloActivity activity;
    public final Session3 draft;
    public final RegexPattern audience;
    public final RegexPattern pending;
    public final int kind;

    public AddItemAction(DraraNexTavoloActivity activity, Session3 draft, RegexPattern audience, RegexPattern pending, int kind) {
        this.activity = activity;
        this.draft = draft;
        this.audience = audience;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (!draft.isActive() || activity.state.collapsed) {
            return Unit.INSTANCE;
        }
        Object target = audience.pattern;
        if (!activity.seating().isCurrent((AudienceTarget) target)) {
            activity.showMessage("Il tavolo o la presenza della persona scelta \u00e8 cambiato. Chiudi e scegli di nuovo a chi mostrare la cosa.");
            return Unit.INSTANCE;
        }
        Object chooser = pending.pattern;
        if (chooser instanceof Dialog) {
            ((Dialog) chooser).dismiss();
        }
        DocumentType type = kind == 0 ? DocumentType.PHOTO : kind == 1 ? DocumentType.PDF : DocumentType.PAGES;
        activity.getController().scheduleAction(new DispatchTask3(activity, type, target, 18));
        return Unit.INSTANCE;
    }
}
